/*
 * Lets the user pick a city for one weather widget and saves that choice. In a Chinese ("zh")
 * locale it shows a grid of popular cities from a local SQLite table and matches typed text
 * against a city table. In other locales it shows a fixed list of world cities and searches an
 * online service for typed text. Every click path ends in configComplete, which writes the place
 * to the widget's provider row, asks the forecast service to update, and finishes. The database
 * helper and the cursors are opened lazily and are closed in onDestroy.
 */
package com.calvafen.mid.launcher.widget.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.mid.launcher.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity extends Activity implements View.OnClickListener {

    private static String TAG = "ConfigActivity";

    /**
     * configComplete stores this value under the "updateMilis" column of the widget row.
     */
    public static final long UPDATE_HOURS = 3;
    /**
     * Created on the first onResume or showHotCitys call. While it is null, showMatchs does
     * nothing.
     */
    private RegionDBHelper mDbHelper;
    private ListView mQueryResultList;
    /**
     * Adapter for local search matches. Its cursor is closed whenever showMatchs replaces it, and
     * again in onDestroy.
     */
    private CursorAdapter mQueryResultAdapter;
    private EditText mQueryText;
    private CursorAdapter mHotCityAdapter;
    private GridView mHotCities;
    private View mQueryTip;
    private View mHotContainer;
    /**
     * Stays -1 until onCreate reads the "weatherID" extra. It is used as the provider row id, in
     * the activity result and in the location broadcast.
     */
    private Long widgetId = -1L;
    private View mSearchOnline;
    private TextView mTitle;
    private ProgressDialog mProgressDialog;
    /**
     * Parallel to hotWorldCityCode: the name at index i belongs to the code at index i.
     */
    private String[] hotWorldCityName;
    private String[] hotWorldCityCode;
    private View mPopularLocations;
    private InputMethodManager mInputManager;
    /**
     * Created on the main thread with the activity, so the runnables posted from the search thread
     * run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_weather_config);
        // Must run before setupViews, because outside the zh locale setupViews calls getData and
        // getHotWorldCity, which read these arrays.
        initHotWorldCity();
        setupViews();
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputManager.hideSoftInputFromWindow(mQueryText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // The id is read after the views are built. It is only needed later, when a click
        // completes the configuration.
        widgetId = getIntent().getLongExtra("weatherID", -1);
    }

    private void setupViews() {
        TextView title = (TextView) findViewById(R.id.top_bar_title_txt);
        title.setText(R.string.config_title);

        View autoLocate = findViewById(R.id.auto_location_txt);
        autoLocate.setClickable(true);
        autoLocate.setVisibility(View.VISIBLE);

        EditText queryText = (EditText) findViewById(R.id.queryCityText);
        mQueryText = queryText;
        View clearQuery = findViewById(R.id.queryCityClear);
        ListView queryResult = (ListView) findViewById(R.id.cityList);
        mQueryResultList = queryResult;
        View queryTip = findViewById(R.id.noCityText);

        mQueryTip = queryTip;

        // Outside the zh locale the result list starts out showing the fixed world cities, built
        // from the parallel name and code arrays.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            PlaceSimpleAdapter psa = new PlaceSimpleAdapter(this.getBaseContext(), getData(),
                    R.layout.hot_world_city_item, new String[]{
                    "title"}, new int[]{R.id.title},
                    getHotWorldCity());

            mQueryResultList.setAdapter(psa);
            mQueryResultList.setVisibility(View.VISIBLE);
        }

        mSearchOnline = (RelativeLayout) findViewById(R.id.search_online);
        mTitle = (TextView) findViewById(R.id.title);

        mPopularLocations = findViewById(R.id.popular_locations);

        View hotarea = findViewById(R.id.hot_city_container);
        mHotContainer = hotarea;
        GridView hotCities = (GridView) findViewById(R.id.hotCityGrid);
        mHotCities = hotCities;

        // Outside the zh locale the hot-city grid is never used, so the grid container is hidden
        // and the "popular locations" label is shown.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            mHotContainer.setVisibility(View.GONE);
            mPopularLocations.setVisibility(View.VISIBLE);
        }

        autoLocate.setOnClickListener(this);

        queryText.clearFocus();
        queryText.addTextChangedListener(mWatcher);
        queryText.setOnClickListener(this);
        clearQuery.setOnClickListener(this);
        queryResult.setScrollbarFadingEnabled(true);
        queryResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapters store a PlaceInfo as each row's tag in bindView or getView. The
                // tag, not the position, identifies the chosen city.
                PlaceInfo config = (PlaceInfo) view.getTag();
                configComplete(String.valueOf(config.code), config.placename);
            }
        });

        hotCities.setNumColumns(4);
        hotCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlaceInfo config = (PlaceInfo) view.getTag();
                configComplete(String.valueOf(config.code), config.placename);
            }
        });

        mSearchOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the UI thread, and the network lookup then runs on its
                // own thread. Results come back through setListAdapter, which posts to the
                // handler.
                mProgressDialog = ProgressDialog.show(ConfigActivity.this, getBaseContext()
                        .getString(R.string.search_city), getBaseContext().getString(R.string.searching));
                new Thread() {
                    @Override
                    public void run() {
                        String city_searched = mQueryText.getText().toString();
                        ArrayList<PlaceInfo> list = getSearchCities(city_searched);
                        // An empty list covers three cases: no matches, a failed request or
                        // unparseable JSON. In each case the dialog is dismissed and the "no city"
                        // tip is shown.
                        if (list.size() > 0) {
                            setListAdapter(list);
                        } else {
                            mProgressDialog.dismiss();
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mQueryTip.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creating the helper here lets text typed after resume find matches, because showMatchs
        // returns early while the helper is null.
        if (mDbHelper == null) {
            mDbHelper = new RegionDBHelper(this);
        }

        // The hot-city grid is shown only when the interface language is Chinese.
        if (Locale.getDefault().getLanguage().equals("zh")) { //只在中文语言下显示热门城市
            showHotCitys();
        }
    }

    private void showHotCitys() {
        Cursor c;
        // An existing, non-empty adapter is reused. Otherwise the hotcity table is queried without
        // a WHERE clause, and that cursor stays open until onDestroy.
        if (mHotCityAdapter == null || mHotCityAdapter.isEmpty()) {
            if (mDbHelper == null) {
                mDbHelper = new RegionDBHelper(this);
            }
            c = mDbHelper.getReadableDb().rawQuery(buildSqlSentence(false, null),
                    new String[]{});
            mHotCityAdapter = new PlaceCursorAdapter(this, c, false);
        }
        mHotCities.setAdapter(mHotCityAdapter);
        showOrHideHot(true);

        // Clearing the text fires mWatcher.afterTextChanged. In the zh locale this hides the
        // online-search row and keeps the hot grid shown.
        mQueryText.setText("");
        mInputManager.hideSoftInputFromWindow(mQueryText.getWindowToken(),
                0);
    }

    /**
     * The hot grid and the result list are mutually exclusive. The "no city" tip is always hidden
     * here.
     */
    private void showOrHideHot(boolean hot) {
        mHotContainer.setVisibility(hot ? View.VISIBLE : View.GONE);
        mQueryResultList.setVisibility(hot ? View.GONE : View.VISIBLE);
        mQueryTip.setVisibility(View.GONE);
    }

    /**
     * The row must already exist, because it is updated rather than inserted. The URI is the
     * widgets content URI with widgetId appended. The row is written before the service is asked
     * to update.
     */
    private void configComplete(String code, CharSequence placename) {
        ContentValues values = new ContentValues();
        values.put("_id", widgetId);
        values.put("palceCode", code);
        // placename must be a String at runtime. Each caller passes the String placename field of
        // a PlaceInfo.
        values.put("city", (String) placename);
        values.put("updateMilis", UPDATE_HOURS);
        values.put("lastUpdateTime", -1);
        values.put("isConfigured", 1);

        ContentResolver resolver = this.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ForecastProvider.WeatherWidgets.CONTENT_URI,
                widgetId);
        resolver.update(uri, values, null, null);
        Log.e(TAG, "weather start Service!");
        ForecastService.requestUpdate(widgetId);
        Intent scvIntent = new Intent(ConfigActivity.this, ForecastService.class);
        startService(scvIntent);//first request update
        // The result is set before finish() so that the caller receives RESULT_OK together with
        // the widget id.
        setConfigureResult(Activity.RESULT_OK);
        finish();
    }

    public void setConfigureResult(int result) {
        Intent data = new Intent();
        // The extra is put as a long, because widgetId is a Long.
        data.putExtra("appWidgetId", widgetId);
        setResult(result, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key moves focus to the query field and consumes the event. Every other key
        // goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                mQueryText.setFocusable(true);
                mQueryText.requestFocus();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The adapters' cursors are closed before the helper that produced them, and
        // super.onDestroy runs last.
        if (mHotCityAdapter != null) {
            ((PlaceCursorAdapter) mHotCityAdapter).close();
        }
        if (mQueryResultAdapter != null) {
            ((PlaceCursorAdapter) mQueryResultAdapter).close();
        }
        if (mDbHelper != null) {
            mDbHelper.close();
        }
        super.onDestroy();
    }

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // The online-search row always echoes the current text. Typing "par", for example,
            // shows the search_online string followed by " 'par'".
            mTitle.setText((getBaseContext().getString(R.string.search_online) + " '" + mQueryText.getText().toString() + "'"));
            if (Locale.getDefault().getLanguage().equals("zh")) {
                // In the zh locale, empty text brings back the hot grid, and any other text is
                // matched against the local city table.
                if (mQueryText.getText().toString().equals("") || mQueryText.getText().toString() == null) {
                    mSearchOnline.setVisibility(View.GONE);
                    showOrHideHot(true);
                } else {
                    showMatchs();
                }
            } else {
                if (mQueryText.getText().toString().equals("") || mQueryText.getText().toString() == null) {
                    mSearchOnline.setVisibility(View.GONE);
                    mPopularLocations.setVisibility(View.VISIBLE);
                    // Each time the text becomes empty, a new adapter over the fixed world-city
                    // list is built and set.
                    PlaceSimpleAdapter psa = new PlaceSimpleAdapter(ConfigActivity.this.getBaseContext(), getData(),
                            R.layout.hot_world_city_item, new String[]{
                            "title"}, new int[]{R.id.title},
                            getHotWorldCity());

                    mQueryResultList.setAdapter(psa);
                    mQueryResultList.setVisibility(View.VISIBLE);
                } else {
                    // Outside the zh locale, typed text is never matched locally. Only the
                    // online-search row is offered.
                    mQueryTip.setVisibility(View.GONE);
                    mQueryResultList.setVisibility(View.GONE);
                    mSearchOnline.setVisibility(View.VISIBLE);
                    mPopularLocations.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Matching uses the lowercased text. Nothing happens if the helper is missing or the text is
     * empty.
     */
    private void showMatchs() {
        if (mDbHelper != null) {
            String region = mQueryText.getText().toString().toLowerCase();
            if (region == null || region.length() == 0) {
                return;
            }
            Cursor c = null;
            // The result list is made visible before the query runs. If the query throws, the
            // method returns with the list visible and its previous adapter still in place.
            showOrHideHot(false);
            try {
                c = mDbHelper.getReadableDb().rawQuery(
                        buildSqlSentence(true, region), new String[]{});
            } catch (Exception e) {
                return;
            }
            if (c.getCount() > 0) {
                // The old adapter's cursor is closed before the new adapter takes over, so only
                // one query cursor is open at a time.
                if (mQueryResultAdapter != null) {
                    ((PlaceCursorAdapter) mQueryResultAdapter).close();
                }
                mQueryResultAdapter = new PlaceCursorAdapter(this, c, true);
                mQueryResultList.setAdapter(mQueryResultAdapter);
            } else {
                // With no local match, the cursor is closed at once and the user is offered the
                // online search instead.
                c.close();
                mQueryResultList.setVisibility(View.GONE);
                mSearchOnline.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.auto_location_txt:
                    // Sets the static flag, broadcasts the location request carrying widget_id,
                    // and finishes without calling setConfigureResult.
                    ForecastUtil.manual_get_location = true;
                    Intent intent = new Intent();
                    intent.setAction("com.dorletec.mid.launcher.weather.getlocation");
                    intent.putExtra("widget_id", widgetId);
                    sendBroadcast(intent);
                    finish();
                    break;
                case R.id.queryCityText:
                    mInputManager.showSoftInput(mQueryText,
                            InputMethodManager.SHOW_IMPLICIT);
                    break;
                case R.id.queryCityClear:
                    mQueryText.setText("");
                    mInputManager.hideSoftInputFromWindow(
                            mQueryText.getWindowToken(),
                            0);
                    // In the zh locale this shows the hot grid. Elsewhere it hides the grid and
                    // shows the result list, which the watcher has just reset to the world cities.
                    showOrHideHot(Locale.getDefault().getLanguage().equals("zh"));
                    break;
            }
        }
    }

    /**
     * For hot cities this returns "SELECT code AS _id, code, name FROM hotcity". For a query it
     * adds province and a WHERE clause on the city table. The _id alias is needed because
     * CursorAdapter requires an _id column.
     */
    private String buildSqlSentence(boolean query, String place) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ").append("code").append(" AS _id, ");
        sb.append("code").append(", ");
        sb.append("name");
        if (query) {
            sb.append(", ");
            sb.append("province");
        }
        sb.append(" FROM ");
        if (!query) {
            sb.append("hotcity");
        } else {
            sb.append("city");
            sb.append(" WHERE ");
            // Single quotes are doubled inside the SQL literal. For "xi'an" the clause becomes
            // name LIKE 'xi''an%'. Name and province match as a prefix, and fullpinyin matches
            // anywhere in the value.
            sb.append(" name LIKE '" + place.replace("'", "''") + "%'");
            sb.append(" OR ");
            sb.append(" province LIKE '" + place.replace("'", "''") + "%'");
            sb.append(" OR ");
            sb.append(" fullpinyin LIKE '%" + place.replace("'", "''")
                    + "%'");
        }
        return sb.toString();
    }

    private ArrayList<PlaceInfo> getSearchCities(String citySearched) {

        // The language and the country are joined with an underscore, for example "en_US" in a US
        // English locale.
        String lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        String license = RUtilities.getLicense(this);
        String url = "http://weather-search.example/client/search.html?k=" + URLEncoder.encode(citySearched) +
                "&lang=" + lang + "&license=" + URLEncoder.encode(license);
        String result = null;
        ArrayList<PlaceInfo> piList = new ArrayList<PlaceInfo>();
        try {
            // If queryApi throws SourceParseException, result stays null and the method returns an
            // empty list.
            result = WebServiceHelper.queryApi(url);
        } catch (WebServiceHelper.SourceParseException e) {
            e.printStackTrace();
        }
        if (result != null) {
            try {
                // The response must be an object with a "cities" array. Each entry needs cityId,
                // city, state and country.
                JSONObject jo = new JSONObject(result);
                JSONArray cities = jo.getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    String cityId = cities.getJSONObject(i).getString("cityId");
                    String city = cities.getJSONObject(i).getString("city");
                    String state = cities.getJSONObject(i).getString("state");
                    String country = cities.getJSONObject(i).getString("country");
                    piList.add(new PlaceInfo(cityId, city, state, country));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return piList;
    }

    /**
     * Called from the search thread. Setting the adapter and dismissing the dialog are posted so
     * that they run on the UI thread.
     */
    public void setListAdapter(ArrayList<PlaceInfo> list) {
        final ArrayList<PlaceInfo> thislist = list;
        handler.post(new Runnable() {

            @Override
            public void run() {
                PlaceBaseAdapter adapter = new PlaceBaseAdapter(ConfigActivity.this, thislist);
                mQueryResultList.setAdapter(adapter);
                mQueryResultList.setVisibility(View.VISIBLE);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * In query mode it inflates list rows that show the city and province. In hot mode it inflates
     * grid cells that show only the name.
     */
    private class PlaceCursorAdapter extends CursorAdapter {
        private Cursor mCursor;
        private LayoutInflater mInflater;
        private boolean mQuery;

        public PlaceCursorAdapter(Context context, Cursor cursor, boolean query) {
            // The query flag is also passed as the base constructor's third argument.
            super(context, cursor, query);
            mCursor = cursor;
            mInflater = LayoutInflater.from(context);
            mQuery = query;
        }

        /**
         * Closes only the cursor given at construction. A cursor swapped in later through the base
         * class would not be closed here.
         */
        public void close() {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View child = mInflater.inflate(
                    mQuery ? R.layout.text_list_item : R.layout.text_grid_item,
                    parent, false);
            return child;
        }

        public void bindView(View view, Context context, Cursor cursor) {
            // The province column exists only in the query SELECT. Reading it for hot rows would
            // request column index -1, so it is guarded by mQuery.
            PlaceInfo info = new PlaceInfo(cursor.getString(cursor
                    .getColumnIndex("code")), cursor.getString(cursor
                    .getColumnIndex("name")));
            if (mQuery) {
                info.province = cursor.getString(cursor.getColumnIndex("province"));
            }
            view.setTag(info);

            if (mQuery) {
                TextView city = (TextView) view.findViewById(R.id.radioText1);
                TextView tv = (TextView) view.findViewById(R.id.radioText2);
                TextView province = (TextView) view.findViewById(R.id.radioText3);
                city.setText(info.placename);
                city.setTextColor(Color.WHITE);
                tv.setText("-");
                tv.setTextColor(getResources().getColor(R.color.clockweather_city_choose));
                province.setText(info.province);
                province.setTextColor(getResources().getColor(R.color.clockweather_city_choose));
            } else {
                TextView v = (TextView) view.findViewById(R.id.hotCityName);
                v.setText(info.placename);
            }

        }
    }

    /**
     * The maps from getData only set the row count. getView ignores the from/to binding and reads
     * mList by position, so both lists must have the same length.
     */
    private class PlaceSimpleAdapter extends SimpleAdapter {

        private LayoutInflater mInflater;
        ArrayList<PlaceInfo> mList;

        public PlaceSimpleAdapter(Context context,
                                  List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to, ArrayList<PlaceInfo> list) {
            super(context, data, resource, from, to);
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.text_grid_item, parent,
                        false);
            }
            TextView v = (TextView) convertView.findViewById(R.id.hotCityName);
            v.setText(mList.get(position).placename);
            convertView.setTag(mList.get(position));
            return convertView;

        }
    }

    /**
     * Shows online search results as "city-state-country" cells.
     */
    private class PlaceBaseAdapter extends BaseAdapter {

        private ArrayList<PlaceInfo> mList;
        private LayoutInflater mInflater;

        public PlaceBaseAdapter(Context context, ArrayList<PlaceInfo> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so the click listeners take the PlaceInfo from the view tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.text_grid_item, parent,
                        false);
            }
            TextView v = (TextView) convertView.findViewById(R.id.hotCityName);
            v.setText(mList.get(position).placename + "-" + mList.get(position).province + "-" + mList.get(position).country);
            convertView.setTag(mList.get(position));
            return convertView;
        }
    }

    /**
     * Builds one map per hot world city, each holding only a "title" entry. The map created before
     * the loop is replaced on the first pass.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < hotWorldCityName.length; i++) {
            map = new HashMap<String, Object>();
            map.put("title", hotWorldCityName[i]);
            list.add(map);
        }

        return list;
    }

    /**
     * Pairs the code and the name at each index. Both arrays hold 27 entries and must stay
     * aligned.
     */
    private ArrayList<PlaceInfo> getHotWorldCity() {
        ArrayList<PlaceInfo> list = new ArrayList<PlaceInfo>();
        for (int i = 0; i < hotWorldCityCode.length; i++) {
            list.add(new PlaceInfo(hotWorldCityCode[i], hotWorldCityName[i]));
        }
        return list;
    }

    private void initHotWorldCity() {
        // The order of these codes must match the order of hotWorldCityName entry for entry.
        hotWorldCityCode = new String[]{"go1005030", "go1005264", "go1004225", "go1004490", "go1004318", "go1003589",
                "go1023922", "go1143417", "go1001023", "go1002276", "go1002216", "go1001202", "go1002723",
                "go1000852", "go1009685", "go1001501", "go1002364", "go1143420", "go1143424", "go1143418",
                "go1143559", "go1143473", "go1143674", "go1008213", "go1008296", "go1006082", "go1005632"};

        // The names come from string resources, so they follow the device language, while the
        // codes stay fixed.
        hotWorldCityName = new String[]{getString(R.string.beijing), getString(R.string.shanghai), getString(R.string.hongkong), getString(R.string.tokyo), getString(R.string.seoul),
                getString(R.string.dubai), getString(R.string.bangkok), getString(R.string.london), getString(R.string.paris),
                getString(R.string.rome), getString(R.string.milan), getString(R.string.madrid), getString(R.string.moscow),
                getString(R.string.amsterdam), getString(R.string.berlin), getString(R.string.frankfurt), getString(R.string.athens),
                getString(R.string.newyork), getString(R.string.losangeles), getString(R.string.washington), getString(R.string.sanfrancisco),
                getString(R.string.hawail), getString(R.string.vancouver), getString(R.string.sydney), getString(R.string.melbourne),
                getString(R.string.johannesburg), getString(R.string.cairo)};
    }
}
