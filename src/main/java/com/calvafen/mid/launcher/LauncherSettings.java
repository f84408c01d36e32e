package com.calvafen.mid.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Settings related utilities.
 *
 */
public class LauncherSettings {
	/**
	 * 快捷设置表
	 *
	 */
    public interface BaseLauncherColumns extends BaseColumns {
    	/**
         * The title of the item
         *
         */
        public static final String TITLE = "title";

        /**
         * 项类型
         *
         */
        public static final String ITEM_TYPE = "itemType";

        /**
         * The general type of the item.
         * 
         */
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;

    	/**
         * 资源类型：ICON_TYPE_RESOURCE, ICON_TYPE_BITMAP.
         *
         */
        public static final String ICON_TYPE = "iconType";

        /**
         * The type of icon stored in ICON_TYPE.
         *
         */
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;

        /**
         * The icon of the item.
         *
         */
        public static final String ICON = "icon";
        /**
         * The icon package name, if icon type is ICON_TYPE_RESOURCE.
         *
         */
        public static final String ICON_PACKAGE = "iconPackage";

        /**
         * The icon resource name, if icon type is ICON_TYPE_RESOURCE.
         *
         */
        public static final String ICON_RESOURCE = "iconResource";

    	/**
         * The Intent object
         *
         */
        public static final String INTENT = "intent";
    }

    /**
     * 桌面数据表
     * 
     */
    public static final class Favorites implements BaseLauncherColumns {
        /**
         * The content:// style URL for this table
         *
         */
        static final Uri CONTENT_URI = Uri.parse("content://"
	            + "com.android.launcher.dorletec.settings"
	            + "/"
	            + "favorites"
	            +"?notify=true");

        /**
         * The content:// style URL for this table. When this Uri is used, no
         * notification is sent if the content changes.
         *
         */
        static final Uri CONTENT_URI_NO_NOTIFICATION= Uri.parse("content://"
	            + "com.android.launcher.dorletec.settings"
	            + "/"
	            + "favorites"
	            +"?notify=false");

        /**
         * The content:// style URL for a given row, identified by its id.
         * 
         */
        public static Uri getContentUri(long id, boolean notify) {
	        return Uri.parse("content://"
		            + "com.android.launcher.dorletec.settings"
		            + "/"
		            + "favorites"
		            + "/"
		            + id
		            +"?notify="
		            +notify);
        }
        
        public static Uri getContentUri() {
	        return Uri.parse("content://"
		            + "com.android.launcher.dorletec.settings"
		            + "/"
		            + "favorites"
		            +"?notify=false");
        }

        /**
         * The container holding the favorite
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String CONTAINER = "container";

        /**
         * The value of {@link #CONTAINER} for the favorite is the desktop
         * 
         */
        public static final int CONTAINER_DESKTOP = -100;

        /**
         * The value of {@link #CONTAINER} for the favorite is the dock
         *
         */
        static final int CONTAINER_DOCK = -101; 

        /**
         * The screen holding the favorite (if container is CONTAINER_DESKTOP)
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String SCREEN = "screen";

        /**
         * The X coordinate of the cell holding the favorite (if container is
         * CONTAINER_DESKTOP)
         * <P>
         * Type: INTEGER
         * </P>
         * 
         */
        static final String CELLX = "cellX";

        /**
         * The Y coordinate of the cell holding the favorite (if container is
         * CONTAINER_DESKTOP)
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String CELLY = "cellY";

        /**
         * The X span of the cell holding the favorite
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String SPANX = "spanX";

        /**
         * The Y span of the cell holding the favorite
         * <P>
         * Type: INTEGER
         * </P>
         * 
         */
        static final String SPANY = "spanY";

        /**
         * The favorite is a user folder
         *
         */
        static final int ITEM_TYPE_USER_FOLDER = 2;

        /**
         * The favorite is an application widget
         *
         */
        static final int ITEM_TYPE_APPWIDGET = 4;
        
        /**自定义widget类型*/
        static final int ITEM_TYPE_WIDGET_WEATHER = 1011;
        
        static final int ITEM_TYPE_WIDGET_SWITHCER = 1012;
        
        static final int ITEM_TYPE_WIDGET_CLEANER = 1013;

        static final int ITEM_TYPE_WIDGET_RECENTTASK = 1014;
        
        static final int ITEM_TYPE_WIDGET_RECENTAPPS = 1015;
        
        // 最新应用
        static final int ITEM_TYPE_WIDGET_DOWNLOADAPPS = 1016;
     
        /**闹钟 */
        static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
        
        /**搜索百度 */
        static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
        
        /**相框 */
        static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;
        
        
        /**The favorite is a live folder */
        static final int ITEM_TYPE_LIVE_FOLDER = 3;
        
        /**
         * The download URL (displayMode for recommended favorite)
         * <P>
         * Type: TEXT
         * <P>
         */
        static final String DOWNLOADURL = "downloadurl";

        /**
         * The save path (displayMode for recommended favorite)
         *
         */
        static final String SAVEPATH = "savepath";

        /**
         * The versionNum (displayMode for recommended favorite)
         *
         */
        static final String VERSIONNUM = "versionNum";

        /**
         * The isinstall (displayMode for recommended favorite)
         *
         */
        static final String ISINSTALL = "isinstall";

        /**
         * The isdownload (displayMode for recommended favorite)
         *
         */
        static final String ISDOWNLOAD = "isdownload";

        /**
         * The display mode if the item is a live folder.
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String DISPLAY_MODE = "displayMode";

        /**
         * The uri id for live folder if the item is a live folder.
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String URI = "uri";

        /**
         * The app widget id if the item is a widget.
         * <P>
         * Type: INTEGER
         * </P>
         *
         */
        static final String APPWIDGET_ID = "appWidgetId";
        
        /**
		 * If true, denotes that the container's shortcut is a favorite live
		 * folder that can be sync'd with that folder's contents on SD. If false,
		 * the live folder is a default live folder instead.
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
        @Deprecated
        static final String IS_SHORTCUT = "isShortcut";

    }

    public static final class RuiTheme implements BaseColumns {    	

        public static final String THEMEFLAG = "flag";
        

        public static final String THEMEPACKAGENAME = "package_name";
        
        public static final String THEMEDATE = "date";
        
        public static final Uri CONTENT_URI = 
        	Uri.parse("content://" + "com.android.launcher.dorletec.settings" + "/" + "rui_theme"+"?notify=true");
        
        public static final Uri CONTENT_URI_NO_NOTIFICATION = 
            Uri.parse("content://" + "com.android.launcher.dorletec.settings" + "/" + "rui_theme" + "?notify=false");
        
        public static Uri getContentUri(long id, boolean notify) {
        return Uri.parse("content://" + "com.android.launcher.dorletec.settings" + "/" +
                "rui_theme" + "/" + id + "?notify=" +notify);
        }
        
    }

    /**
     * recorded apk load info for dw
     *
     */
    public static final class RuiThemeApk implements BaseColumns {    	
        public static final String PACKAGENAME = "package_name";
        public static final String CLASSNAME = "class_name";
        /**
         * The state of apk load .
         * 
         */
        public static final String APKLOADSTATE = "apk_load_state";
        
        public static final String NETWORKID = "network_id";
        
        public static final String THEMELOAD = "download_url";
        
        public static final String THEMENAME = "theme_name";
        
        public static final String THEMEIMAGEURL = "image_url";
        
        public static final Uri CONTENT_URI = 
        	Uri.parse("content://" + "com.android.launcher.dorletec.settings" + "/" + "rui_theme_apk"+"?notify=true");
        
        public static final Uri CONTENT_URI_NO_NOTIFICATION = 
            Uri.parse("content://" + "com.android.launcher.dorletec.settings" + "/" + "rui_theme_apk" + "?notify=false");
        
        public static Uri getContentUri(long id, boolean notify) {
        return Uri.parse("content://" + "com.android.launcher.dorletec.settings" + "/" +
                "rui_theme_apk" + "/" + id + "?notify=" +notify);
        }
    }

    /**
     * recommend apps info for DW 
     *
     */
    public static final class RuiRecommend implements BaseColumns {       	

        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String DATE_TIME = "dateTime";
        public static final String ICON = "icon";
        public static final String ICON_LOAD_STATE = "iconLoadState";
        public static final String ICON_NAME = "iconName";
        public static final String DOWNLOAD_URL = "downloadURL";
        public static final String PROPERTIES = "properties";
        public static final String VERSION_CODE = "versionCode";
        public static final String LATELY_UPDATE_TIME = "latelyUpdateTime";
        public static final String CLASSIFY_INDEX = "classify_index";
        public static final String APK_LOAD_STATE = "apkLoadState";
        public static final String PACKAGE_NAME = "packageName";
        public static final String CLASS_NAME = "className";
        public static final String DOWNLOAD_URL_TWO = "downloadURLTwo";
        public static final String TABLE_HOTLIFE = "hotlife";
        public static final String TABLE_HOTMEDIA = "hotmedia";
        public static final String TABLE_HOTGAME = "hotgame";
        public static final String TABLE_HOTSOCIAL = "hotsocial";
        public static final String TABLE_HOTTOOL = "hottool";
        public static final String TABLE_NECAPP = "necapp";
        public static final String TABLE_NECGAME = "necgame";

        public static Uri getContentUri(String tableName, int id, boolean notify) {
            return Uri.parse("content://" + "com.android.launcher.dorletec.settings"
                    + "/" + tableName + "/" + id + "?notify=" +notify);
        }
        public static Uri getContentUri(String tableName, boolean notify) {
        return Uri.parse("content://" + "com.android.launcher.dorletec.settings"
                + "/" + tableName + "?notify=" +notify);
        }
        
    }
}
