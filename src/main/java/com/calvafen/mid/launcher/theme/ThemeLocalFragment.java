/*
 * Fragment that shows the installed themes in a grid backed by localList. The first time it is
 * ever created, as recorded in SharedPreferences, it scans launcher activities for packages with
 * the theme prefix and inserts a row into the theme table for each one missing. It then reads
 * every row into localList, resolves each theme name from that package's own context, and sorts
 * the list. Between onCreate and onDestroy it is registered with ThemePackageObserverable, and it
 * adds or removes list entries as theme packages are installed or removed.
 */
package com.calvafen.mid.launcher.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calvafen.mid.launcher.LauncherSettings;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeLocalFragment extends Fragment implements ThemePackageObserver{
	/**
	 * Shared by reference with localAdapter, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ThemeLocalData> localList;
	private RuiThemeLocalAdapter localAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localList = new ArrayList<ThemeLocalData>();
		localAdapter = new RuiThemeLocalAdapter(getActivity(), R.layout.rui_theme_chooseitem,localList);
		SharedPreferences sp = getActivity().getSharedPreferences("RuiThemeChooseActivity", 0);
		// The flag lives in preferences named "RuiThemeChooseActivity" and is committed as false
		// before the scan, so the scan runs only once per app data.
		boolean firstLoadTheme = sp.getBoolean("firstLoadTheme", true);
		if (firstLoadTheme) {
			sp.edit().putBoolean("firstLoadTheme", false).commit();
			insertLoadedTheme();
		}
		// Runs after the first-run insert so that newly inserted rows are included in the list.
		loadLocalData();
		try {
			ThemePackageObserverable.getInstance().registerOnThemePackageObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list and adapter are created in onCreate, so a recreated view shows the same data.
		GridView localThemeView = (GridView) inflater.inflate(R.layout.theme_grid, null);
		localThemeView.setAdapter(localAdapter);	
		return localThemeView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		try {
			ThemePackageObserverable.getInstance().unRegisterOnThemePackageObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onThemePackageAdd(String packageName) {
		// If the package context cannot be created, the entry keeps the name from the factory. New
		// entries go to the end of the list and are not re-sorted.
		ThemeLocalData data = ThemeLocalDataFactory.createLocalData(getActivity(), packageName);
		Context context;
		try {
			context = getActivity().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			data.setThemeName(ThemeXmlParse.getThemeName(context));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		localList.add(data);
		localAdapter.notifyDataSetChanged();
	}

	@Override
	public void onThemePackageRemover(String packageName) {
		// Removes only the first entry whose package name matches; nothing changes if none
		// matches.
		int size = localList.size();
		for (int i = 0; i < size; i++) {
			if (packageName.equals(localList.get(i).getPackageName())) {
				localList.remove(i);
				localAdapter.notifyDataSetChanged();
				return ;
			}
		}
	}
	


	private void loadLocalData() {
		ContentResolver resolver = getActivity().getContentResolver();
		// No selection is given, so every theme row is read.
		Cursor cursor = resolver.query(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, null, null, null, null);
		if (cursor.moveToFirst()) {
			int dateIndex = cursor.getColumnIndex("date");
			int flageIndex = cursor.getColumnIndex("flag");
			int packageNameIndex = cursor.getColumnIndex("package_name");
			do {
				ThemeLocalData data = new ThemeLocalData();
				data.setDate(cursor.getString(dateIndex));
				data.setFlag(cursor.getInt(flageIndex));
				String packageName = cursor.getString(packageNameIndex);
				data.setPackageName(packageName);
				Context context;
				try {
					context = getActivity().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
					data.setThemeName(ThemeXmlParse.getThemeName(context));
				} catch (PackageManager.NameNotFoundException e) {
					// A lookup failure leaves the theme name unset, but the entry is still added.
					e.printStackTrace();
				}
				localList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Orders entries by ThemeLocalData's natural ordering.
		Collections.sort(localList);
	}

	private void insertLoadedTheme(){
		PackageManager manager = getActivity().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		ContentResolver cr = getActivity().getContentResolver();
		for (ResolveInfo resolveInfo : apps) {
			String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			// Only packages whose name starts with this prefix are treated as themes.
			if(packageName != null&& packageName.startsWith("com.dorletec.mid.launcher.theme")){
				Cursor c = null;
				try{
					c = cr.query(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, null,
							"package_name=?", new String[]{packageName}, null);
					// A row is inserted only when none exists for the package. A package with
					// several launcher activities is therefore inserted once, because later
					// queries find the earlier row.
					if(!c.moveToFirst()){
						ContentValues cv = new ContentValues();
						cv.put("date", ThemeLocalDataFactory.createThemeData(getActivity()));
						cv.put("flag", 0);
						// The stored name comes from activityInfo.packageName, while the existence
						// check above uses applicationInfo.packageName.
						cv.put("package_name", resolveInfo.activityInfo.packageName);
						cr.insert(LauncherSettings.RuiTheme.CONTENT_URI_NO_NOTIFICATION, cv);
					}
				}finally{
					if(c != null){
						c.close();
					}
				}
			}
		}
	}
}
