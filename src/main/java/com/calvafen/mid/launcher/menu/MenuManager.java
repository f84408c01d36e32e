/*
 * Builds and runs a tabbed popup menu for the launcher. Four item lists are each wrapped in an
 * adapter, one per page of a TabMenu. Title clicks switch pages, and item clicks dispatch on the
 * item's numeric id to an action before closing the menu. A bit in menuFlag decides whether
 * displayMenu may show it. The sort and hide dialogs change the shared all-apps list and rebind
 * it, and hide changes are also written to the classifieds provider on a background thread.
 */
package com.calvafen.mid.launcher.menu;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calvafen.launcher.common.RContentHelper;
import com.calvafen.launcher.common.RLauncherSettings;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.AppToDockAdapter;
import com.calvafen.mid.launcher.Channel;
import com.calvafen.mid.launcher.DesktopChangeActivity;
import com.calvafen.mid.launcher.Feedback;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherApplication;
import com.calvafen.mid.launcher.LauncherModel;
import com.calvafen.mid.launcher.RuiSetting;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.appstore.AppStoreHome;
import com.calvafen.mid.launcher.assign.BackupAndRestore;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.layoutdesktop.LayoutDesktopUtil;
import com.calvafen.mid.launcher.standard.AllAppsList;
import com.calvafen.mid.launcher.theme.RuiThemeChooseActivity;
import com.calvafen.mid.launcher.thumbnail.ScreenEditManager;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.Collections;

public class MenuManager {
	static final int DIALOG_CREATE_SHORTCUT = 1;  //创建快捷方式框
    static final int DIALOG_RENAME_FOLDER = 2;    //文件夹重命名
    static final int DIALOG_FORRUI = 3;           //关于RUI桌面框
    /**
     * Created once in the constructor through init(), so later calls such as showOutside use it
     * without a null check.
     */
    private TabMenu tabMenu;
    private MenuTitleAdapter titleAdapter;
    /**
     * One adapter per menu page; the index order 0 to 3 (commList, ruiList, insideCommList,
     * insideRuiList) is the page order handed to TabMenu.
     */
    private MenuItemAdapter[] menuItemAdapterArray = new MenuItemAdapter[4];
    private Launcher launcher;
    /**
     * Bit field; only the MENU_DISPLAY bit is used, and displayMenu does nothing while it is
     * clear.
     */
    private int menuFlag;
    private ArrayList<MenuItemInfo> commList = new ArrayList<MenuItemInfo>();
    private ArrayList<MenuItemInfo> ruiList = new ArrayList<MenuItemInfo>();
    private ArrayList<MenuItemInfo> insideRuiList = new ArrayList<MenuItemInfo>();
    private ArrayList<MenuItemInfo> insideCommList = new ArrayList<MenuItemInfo>();
    private ScreenEditManager screenEditManager;

    /**
     * MENU_DISPLAY and its mask share the same single bit, so setting, clearing and testing all
     * touch only that bit.
     */
    private static final int MENU_DISPLAY = 0x0010;
    private static final int MENU_DISPLAY_MASK = 0x0010;
    public static final String WHICH_SORT = "whichSort";

    public MenuManager(Launcher launcher, ScreenEditManager screenEditManager){
        this.launcher = launcher;
        this.screenEditManager = screenEditManager;
        init();
    }

    /**
     * The order matters: the lists must be filled before the adapters wrap them, and the adapters
     * must exist before initTabMenu passes them to TabMenu. The display bit is set last, so the
     * menu is enabled once it is built.
     */
    private void init(){
        initMenuItemList();
        initAdapter();
        initTabMenu();
        this.menuFlag |= MENU_DISPLAY;
    }

    /**
     * The first number of each MenuItemInfo is the id that MenuItemClick switches on, so a new
     * item needs a matching case there. Some objects, such as menuApp or menuAppCategory, are
     * shared by two lists, so changing one changes both pages.
     */
    private void initMenuItemList(){
        MenuItemInfo menuApp = new MenuItemInfo(100, R.drawable.menu_app_manage, R.string.menu_manage_app);
        MenuItemInfo menuSetting = new MenuItemInfo(101, R.drawable.menu_settings, R.string.menu_settings);
        MenuItemInfo menuWallpaper = new MenuItemInfo(102, R.drawable.menu_wallpaper, R.string.menu_wallpaper);
        MenuItemInfo menuTheme = new MenuItemInfo(103, R.drawable.menu_theme, R.string.menu_theme);
        MenuItemInfo menuAdd = new MenuItemInfo(104, R.drawable.menu_add, R.string.menu_add);
        MenuItemInfo menuWidget = new MenuItemInfo(204, R.drawable.menu_rui_widget, R.string.menu_rui_widget);
        MenuItemInfo menuScreenEdit = new MenuItemInfo(105, R.drawable.menu_screen_edit, R.string.menu_screen_edit);
        // 305 and 304 share the same icon and label; only the id differs, and it selects whether
        // DesktopLayoutChange gets true or false.
        MenuItemInfo menuRow = new MenuItemInfo(305, R.drawable.menu_set_rowcol, R.string.menu_desktop_layout);
        MenuItemInfo menuRowIn = new MenuItemInfo(304, R.drawable.menu_set_rowcol, R.string.menu_desktop_layout);

        commList.add(menuApp);
        commList.add(menuSetting);
        commList.add(menuWallpaper);
        commList.add(menuTheme);
        commList.add(menuAdd);
        commList.add(menuScreenEdit);
        commList.add(menuRow);

        MenuItemInfo menuAppCategory = new MenuItemInfo(200, R.drawable.menu_app_classify, R.string.menu_app_classify);
        MenuItemInfo menuRuiStore = new MenuItemInfo(205, R.drawable.menu_rui_boutique, R.string.menu_rui_boutique);
        MenuItemInfo menuLayoutDesk = new MenuItemInfo(201, R.drawable.menu_layout, R.string.introductions_05);
        MenuItemInfo menuBackup = new MenuItemInfo(202, R.drawable.menu_backup, R.string.menu_backup);
        MenuItemInfo menuRuiUpadteDesk = new MenuItemInfo(203, R.drawable.menu_rui_update, R.string.menu_rui_update);
        MenuItemInfo menuFeedback = new MenuItemInfo(300, R.drawable.menu_feedback, R.string.menu_feedback);
        MenuItemInfo menuRuiSetting = new MenuItemInfo(303, R.drawable.menu_about, R.string.rui_settings);

        ruiList.add(menuAppCategory);
        ruiList.add(menuRuiStore);
        ruiList.add(menuLayoutDesk);
        ruiList.add(menuWidget);
        ruiList.add(menuBackup);
        ruiList.add(menuRuiUpadteDesk);
        ruiList.add(menuFeedback);
        ruiList.add(menuRuiSetting);

        MenuItemInfo menuRui = new MenuItemInfo(302, R.drawable.menu_copyright, R.string.menu_copyright);
        insideCommList.add(menuApp);
        insideCommList.add(menuSetting);
        insideCommList.add(menuWallpaper);
        insideCommList.add(menuTheme);
        insideCommList.add(menuRui);
        insideCommList.add(menuRowIn);

        MenuItemInfo menuSort = new MenuItemInfo(206, R.drawable.menu_sort, R.string.menu_app_sort);
        MenuItemInfo menuHide = new MenuItemInfo(207, R.drawable.menu_hide, R.string.menu_hide_app);
        insideRuiList.add(menuAppCategory);
        insideRuiList.add(menuRuiStore);
        insideRuiList.add(menuFeedback);
        insideRuiList.add(menuSort);
        insideRuiList.add(menuHide);
    }

    private void initAdapter(){
        // The title strings come from R.array.menu_title; each title position is used as a page
        // index by MenuTitleClick, so the array should line up with menuItemAdapterArray.
        titleAdapter = new MenuTitleAdapter(launcher, launcher.getResources().getStringArray(R.array.menu_title));
        menuItemAdapterArray[0] = new MenuItemAdapter(launcher, commList);
        menuItemAdapterArray[1] = new MenuItemAdapter(launcher, ruiList);
        menuItemAdapterArray[2] = new MenuItemAdapter(launcher, insideCommList);
        menuItemAdapterArray[3] = new MenuItemAdapter(launcher, insideRuiList);

    }

    private void initTabMenu(){
        this.tabMenu = new TabMenu(this.launcher, new MenuTitleClick(), new MenuItemClick(), this.titleAdapter);
        // Page 0 is selected at start, so the menu opens on commList.
        this.tabMenu.update();
        this.tabMenu.setTitleSelect(0);
        this.tabMenu.setMenuAdapter(menuItemAdapterArray);

        View menuView = this.tabMenu.getContentView();
        // The content view must take focus in touch mode to receive key events, or the menu key
        // below would not reach this listener while the popup is open.
        menuView.setFocusableInTouchMode(true);
        menuView.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                switch(keyCode){
                    case KeyEvent.KEYCODE_MENU:
                        // Only a menu key press while the popup is showing is consumed; every
                        // other key returns false so normal handling goes on.
                        if(tabMenu.isShowing()){
                            tabMenu.dismiss();
                            handled = true;
                        }
                        break;
                }
                return handled;
            }

        });
    }

    /**
     * Toggles the popup: a second call while it is showing closes it. Nothing happens if the
     * display bit was cleared by setMenuDisplay(false). The popup is anchored at the bottom of the
     * launcher root view with no offset.
     */
    public void displayMenu(){
        if((this.menuFlag & MENU_DISPLAY_MASK) != 0 && this.tabMenu != null){
            if(this.tabMenu.isShowing()){
                this.tabMenu.dismiss();
            }else{
                this.tabMenu.showAtLocation((View) this.launcher.findViewById(R.id.launcherRootView),Gravity.BOTTOM, 0, 0);
            }
        }
    }

    public void dismissMenu(){
        if(this.tabMenu != null && this.tabMenu.isShowing()){
            this.tabMenu.dismiss();
        }
    }

    public boolean isMenuShowing(){
        if(this.tabMenu != null){
            return this.tabMenu.isShowing();
        }
        return false;
    }

    /**
     * A title tap both marks the title selected and scrolls the page area to the same index,
     * keeping the two in step.
     */
    class MenuTitleClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            tabMenu.setTitleSelect(position);
            tabMenu.snapToScreen(position);
        }

    }

    /**
     * The clicked view's tag must hold the item id as text, because it is parsed with
     * Integer.parseInt. A tag that is not a number throws NumberFormatException, and a null tag
     * throws NullPointerException before the switch runs.
     */
    class MenuItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            int menuId = Integer.parseInt(view.getTag().toString());
            // An id with no case does nothing here, but the menu is still closed below.
            switch(menuId){
                case 105:
                    showScreenEdit();
                    break;
                case 100:
                    manageApps();
                    break;
                case 102:
                    launcher.startWallpaper();
                    break;
                case 101:
                    startSettings();
                    break;
                case 200:
                    LauncherApplication.requestClassify(launcher, false, null);
                    break;
                case 104:
                    launcher.addItems();
                    break;
                case 202:
                    startBackup();
                    break;
                case 300:
                    startFeedback();
                    break;
                case 301:
                    startShare();
                    break;
                case 303:
                    startAbout();
                    break;
                case 201:
                    // The desktop layout dialog opens only once apps have been classified;
                    // otherwise a long toast is shown and nothing else happens.
                    if (RContentHelper.isClassified(launcher)) {
                        LayoutDesktopUtil.dialogShow(launcher);
                    } else {
                        Toast.makeText(launcher, launcher.getString(R.string.not_classfiy),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 103:
                	Intent intent = new Intent(launcher, RuiThemeChooseActivity.class);
                    // REORDER_TO_FRONT brings an existing theme chooser to the top instead of
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    launcher.startActivity(intent);
                    break;
                case 302:
                    startCopyright();
                    break;
                case 204:
                    launcher.showRuiDialog();
                    break;
                case 203:
                    LauncherApplication.requestRUIUpdate(launcher,false);
                    break;
                case 205:
                    startRUIStore();
                    break;
                case 206:
                    showSortDialog();
                    break;
                case 207:
                    showHideDialog();
                    break;
                case 305:
                    DesktopLayoutChange(true);
                    break;
                case 304:
                    DesktopLayoutChange(false);
                    break;
            }

            // Every item click closes the popup after its action starts, so actions that open
            // dialogs show them without the menu on top.
            if(tabMenu != null && tabMenu.isShowing()){
                tabMenu.dismiss();
            }
        }

    }

    public void showScreenEdit() {
        // The drag layer is hidden before the thumbnail view opens; the current
        // configuration-change state from the launcher is passed on to it.
        screenEditManager.setDraglayerIsVisible(false);
        screenEditManager.showThumbView(launcher.getConfigChange());
    }

    /**
     * Targets the system settings app's ManageApplications activity explicitly. If it cannot be
     * started, the exception is printed and the tap has no effect.
     */
    private void manageApps() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            ComponentName cn = new ComponentName("com.android.settings","com.android.settings.ManageApplications");
            intent.setComponent(cn);
            // NEW_TASK with RESET_TASK_IF_NEEDED starts the settings screen in its own task rather
            // than on top of the launcher's.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcher.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSettings(){
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcher.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the backup and restore activity with no extras or flags.
     */
    private void startBackup() {
        Intent intent = new Intent(launcher, BackupAndRestore.class);
        launcher.startActivity(intent);
    }

    private void startFeedback() {
        // When the channel string equals this exact value, the app's market details page is
        // opened. Any other channel opens the in-app Feedback activity, and a null channel would
        // throw on equals.
        if (Channel.getChanel(launcher).equals("r-play.google.com")) {
            Intent intent = new Intent(
                    android.content.Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.dorletec.mid.launcher"));
            launcher.startActivity(intent);
        } else {
            Intent intent = new Intent(launcher, Feedback.class);
            launcher.startActivity(intent);
        }
    }
    
    private void startShare() {
		// Sends a fixed text share through a chooser, so the user picks the receiving app. The
		// chooser title comes from R.string.share.
		Intent intent = new Intent();
		  intent.setAction(Intent.ACTION_SEND);
		  intent.setType("text/plain");
		  intent.putExtra(Intent.EXTRA_TEXT, "#RUI桌面（睿桌面）#我正在使用RUI桌面（睿桌面）手机版，它是一款适用于android手机的UI，" +
		  		" 简洁、 易用、 流畅。具有软件自动分类、必备软件导航、图标智能布局、双桌面设计和实用插件等“睿”不可挡的特色功能。" +
		  		"聪明的桌面，让手机更智能。赶紧去下载体验吧，http://www.launcher-vendor.example/home.php");
		  launcher.startActivity(Intent.createChooser(intent, launcher.getString(R.string.share)));
	}

    /**
     * Opens a fixed web address with a plain VIEW intent, so whichever browser handles it is used.
     */
    private void startCopyright() {
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse("http://www.launcher-vendor.example/");
        i.setData(uri);
        launcher.startActivity(i);
    }

    private void startAbout(){
        Intent intent = new Intent();
        intent.setClass(launcher, RuiSetting.class);
        launcher.startActivity(intent);
    }

    /**
     * NEW_TASK puts the store activity in a task of its own.
     */
    private void startRUIStore(){
        Intent intent = new Intent(launcher, AppStoreHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);
    }

    /**
     * The stored sort index defaults to 0 when nothing has been saved yet, and it is shown as the
     * checked choice.
     */
    private void showSortDialog() {
        final int whichSort = UtiliesDimension.getsPreferences(launcher).getInt(WHICH_SORT, 0);
        new RuiAlertDialog.Builder(launcher).setTitle(R.string.menu_app_sort).setSingleChoiceItems(
                launcher.getResources().getStringArray(R.array.app_sort_array), whichSort,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Work is done only when the choice changes; picking the current entry
                        // just closes the dialog.
                        if (whichSort != which) {
                            UtiliesDimension.getsPreferences(launcher).edit().putInt(WHICH_SORT,
                                    which).commit();
                            // Index 0 sorts by name and 1 by sub-category; any other index is
                            // saved but leaves the comparator as it was. The list is then rebound
                            // with its current classified state, so the new order shows at once.
                            switch (which) {
                                case 0:
                                    LauncherModel.setComparatorManager(LauncherModel
                                            .APP_NAME_COMPARATOR);
                                    break;
                                case 1:
                                    LauncherModel.setComparatorManager(LauncherModel
                                            .APP_SUB_GAYTEGORY_COMPARATOR);
                                    break;
                            }
                            launcher.bindAllApplications(launcher.getLauncherModel()
                                    .getAllAppsList().data, launcher.getLauncherModel()
                                    .getAllAppsList().isClassified());
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.button_cancel, null).show();
    }

    private void showHideDialog() {
        // Each AppInfo is copied, so toggles made in the dialog do not touch the live list until
        // OK is pressed. Cancel or back just discards the copies.
        final ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>(launcher.getLauncherModel()
                .getAllAppsList().data.size());
        for (AppInfo appInfo : launcher.getLauncherModel().getAllAppsList().data) {
            appInfoList.add(new AppInfo(appInfo));
        }
        // With no apps, no dialog is shown at all.
        if (appInfoList.size() != 0) {
            AppToDockAdapter appToDockAdapter = new AppToDockAdapter(launcher, appInfoList, true);
            new RuiAlertDialog.Builder(launcher).setTitle(R.string.menu_hide_app).setAdapter(
                    appToDockAdapter, null)
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appInfoList.clear();
                        }
                    }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final AllAppsList allAppsList = launcher.getLauncherModel()
                                    .getAllAppsList();
                            // The live list is sorted with the same hide comparator before
                            // pairing, because copy and live entries are matched by index i. That
                            // pairing holds only if appInfoList is in the same order as
                            // allAppsList.data after this sort.
                            Collections.sort(allAppsList.data, AppToDockAdapter.APP_HIDE_COMPARATOR);
                            final ArrayList<AppInfo> changeInfoList = new ArrayList<AppInfo>();
                            for (int i = 0; i < appInfoList.size(); i++) {
                                // For example, if copy 2 has isHide true and live entry 2 has
                                // false, the live entry becomes true and is queued for the
                                // database. Unchanged entries are not written.
                                if (appInfoList.get(i).isHide != allAppsList.data.get(i).isHide) {
                                    allAppsList.data.get(i).isHide = appInfoList.get(i).isHide;
                                    changeInfoList.add(allAppsList.data.get(i));
                                }
                            }
                            // The UI is rebound before the database write starts, so the change
                            // shows even if the later write fails.
                            launcher.bindAllApplications(allAppsList.data, allAppsList
                                    .isClassified());
                            appInfoList.clear();
                            updateDB(changeInfoList);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            appInfoList.clear();
                        }
                    }).show();
        }
    }

    /**
     * Runs on a new thread so the provider calls stay off the UI thread; the caller gets no result
     * or callback. Each app is updated by its flattened component name and inserted only if no row
     * matched. One exception stops the rest of the list and is only printed.
     */
    public void updateDB(final ArrayList<AppInfo> changeInfoList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = launcher.getContentResolver();
                try {
                    for (AppInfo info:changeInfoList) {
                        ContentValues values = buildContentValues(info);
                        String where = "component=?";
                        int updateRows = cr.update(RLauncherSettings.Classifieds.CONTENT_URI,
                                values, where, new String[] { values.getAsString("component") });
                        // For example, an app hidden for the first time with no classifieds row
                        // gets 0 updated rows and is inserted with all five columns.
                        if (updateRows == 0) {
                            cr.insert(RLauncherSettings.Classifieds.CONTENT_URI, values);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The keys here must match the classifieds column names; component is also used by updateDB as
     * the update key.
     */
    private ContentValues buildContentValues(AppInfo info) {
        ContentValues values = new ContentValues();
        values.put("title", info.title.toString());
        values.put("component", info.componentName.flattenToString());
        values.put("categoryCode", info.category);
        values.put("flags", info.getFlag());
        // hideFlag is stored inverted: a hidden app (isHide true) is written as 0 and a visible
        // one as 1.
        values.put("hideFlag",info.isHide?0:1);
        return values;
    }

    public void showOutside(boolean outside) {
        tabMenu.showOutside(outside);
    }

    /**
     * Same guarded dismiss as dismissMenu; it is safe to call when the menu is already closed.
     */
    public void closeMenu() {
        if (tabMenu != null && tabMenu.isShowing()) {
            tabMenu.dismiss();
        }
    }
    /**
     * For example, menuFlag 0x0010 becomes 0x0010 & ~0x0010 = 0, after which displayMenu no longer
     * opens the menu. Closing the menu is not affected by this bit.
     */
    public void setMenuDisplay(boolean display) {
        if (display) {
            this.menuFlag |= MENU_DISPLAY;
        } else {
            this.menuFlag &= ~MENU_DISPLAY;
        }
    }
    
    /**
     * 桌面布局转换
     * */
    public void DesktopLayoutChange(boolean isOut){
    	// isOut comes from the menu item: true for 305 in commList, false for 304 in
    	// insideCommList. It reaches the activity as the "isOut" extra.
    	Intent intent = new Intent();
    	intent.putExtra("isOut", isOut);
    	// The activity is started from the launcher with no intent flags, so it opens in the
    	// launcher's task.
    	intent.setClass(launcher, DesktopChangeActivity.class);
    	launcher.startActivity(intent);
    }
}
