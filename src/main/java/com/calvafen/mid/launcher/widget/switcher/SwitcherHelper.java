/*
 * Reads, flips and draws the quick-settings switches of a launcher widget: Wi-Fi, airplane mode,
 * auto-rotate, brightness, mobile data, ringer, GPS, Bluetooth, auto-sync, flashlight and screen
 * timeout. Each switch has an integer type from 0 to 11. getSwitcherBitmap, getSwitchState,
 * toogleSwitcher, getSwitcherTest and getSwitcherAction all use that same numbering, so adding or
 * reordering a switch means changing all five together. Toggles read the current state and write
 * the next one through system services, Settings.System or a helper activity. Icon getters read
 * the same state and pick a drawable, which createBitmap scales to the workspace cell size. The
 * screen-timeout switch keeps the last finite timeout in preferences so it can restore it later.
 */
package com.calvafen.mid.launcher.widget.switcher;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.iphone.icon.ImageTool;
import com.dorletec.mid.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SwitcherHelper {

	/**
	 * Tri-state result of getWifiState and getBluetoothState, compared by the Wi-Fi and Bluetooth
	 * icon getters; STATE_INTERMEDIATE covers transitions and unknown states.
	 */
	public static final int STATE_DISABLED = 0;

	public static final int STATE_ENABLED = 1;

	public static final int STATE_INTERMEDIATE = 2;

	public static final String TAG = "SwitcherHelper";
	static TextView log_tv;

	public static int getWifiState(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The enabling, disabling and unknown Wi-Fi states all collapse to STATE_INTERMEDIATE, so
		// callers only see enabled, disabled or in between.
		switch (wifiManager.getWifiState()) {
		case WifiManager.WIFI_STATE_ENABLED:
			return STATE_ENABLED;
		case WifiManager.WIFI_STATE_DISABLED:
			return STATE_DISABLED;
		default:
			return STATE_INTERMEDIATE;
		}
	}

	public static void toggleWifi(Context context) {
		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// While Wi-Fi is in transition (STATE_INTERMEDIATE), nothing is written, so a tap during a
		// switch is ignored.
		int wifiState = getWifiState(context);
		if (wifiState == STATE_ENABLED) {
			wifiManager.setWifiEnabled(false);
		} else if (wifiState == STATE_DISABLED) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public static int getBluetoothState(Context context) {
		final BluetoothAdapter mAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A device without a Bluetooth adapter reports STATE_INTERMEDIATE, which
		// getBluetoothBitmap draws as off.
		if (mAdapter == null) {
			return STATE_INTERMEDIATE;
		}
			// The adapter is only asked isEnabled, so the state is reduced to on or off before it
			// is mapped to the tri-state constants.
			int state = mAdapter.isEnabled() ? BluetoothAdapter.STATE_ON
					: BluetoothAdapter.STATE_OFF;
		if (state == BluetoothAdapter.STATE_OFF) {
			return STATE_DISABLED;
		} else if (state == BluetoothAdapter.STATE_ON) {
			return STATE_ENABLED;
		} else {
			return STATE_INTERMEDIATE;
		}
	}

	/**
	 * 开启、 关闭切换 android 版本已经提供接口
	 * 
	 * @param context
	 */
	public static void toggleBluetooth(Context context) {
		final BluetoothAdapter mAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// With no adapter the toggle does nothing; otherwise enable or disable is requested,
		// depending on the current isEnabled value.
		if (mAdapter != null) {
			int state = mAdapter.isEnabled() ? BluetoothAdapter.STATE_ON
					: BluetoothAdapter.STATE_OFF;
			if (state == BluetoothAdapter.STATE_OFF) {
				mAdapter.enable();
			} else if (state == BluetoothAdapter.STATE_ON) {
				mAdapter.disable();
			}
		}
	}

	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
		boolean automicBrightness = false;
		try {
			// A missing brightness-mode setting is logged and treated as manual mode, so the
			// result is false.
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/**
	 * 自动亮度时返回 -1
	 * 
	 * @param context
	 * @return
	 */
	public static int getBrightness(Context context) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		if (isAutoBrightness(resolver)) {
			return -1;
		} else {
			// If reading the manual level fails, the initial 0 is returned rather than an error.
			try {
				nowBrightnessValue = android.provider.Settings.System
						.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nowBrightnessValue;
	}

	public static void setBrightnessForAct(Context context, int value) {
		// Starts BrightActivity in a new task with the level in the brightness extra;
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
		Intent intent = new Intent();
		intent.setClass(context, BrightActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("brightness", value);
		context.startActivity(intent);
	}
	/**
	 * 关闭自动背光
	 * @param context
	 */
	public static void stopAutoBrightness(Context context) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}
	/**
	 * 启动自动背光
	 * @param context
	 */
	public static void startAutoBrightness(Context context) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}
	/**
	 * 设置背光值
	 * @param resolver
	 * @param brightness
	 */
	public static void setBrightness(ContentResolver resolver, int brightness) {
		Uri uri = Settings.System.getUriFor("screen_brightness");
		Settings.System.putInt(resolver, "screen_brightness",
				brightness);
		// Observers of the brightness setting's URI are notified after the write so they pick up
		// the new level.
		resolver.notifyChange(uri, null);
	}

	/**
	 * 按 自动 -> 20 -> 120 -> 255 -> 自动 的顺序切换亮度
	 * 
	 * @param context
	 */
	public static void toggleBrightness(Context context) {
		final ContentResolver resolver = context
				.getContentResolver();
		int nowBrightnessValue = getBrightness(context);
		// The auto check comes first; nowBrightnessValue is -1 in auto mode, so only manual levels
		// reach the later branches. Example: manual 20 goes to 120, 120 goes to 255, and 255 or
		// any other level such as 80 switches back to auto without changing the stored level.
		if (isAutoBrightness(resolver)) {
			// Auto mode is left first, then 20 is both passed to BrightActivity and written to the
			// system setting.
			stopAutoBrightness(context);
			setBrightnessForAct(context, 20);
			setBrightness(resolver, 20);
		} else if (nowBrightnessValue == 20) {
			setBrightnessForAct(context, 120);
			setBrightness(resolver, 120);
		} else if (nowBrightnessValue == 120) {
			setBrightnessForAct(context, 255);
			setBrightness(resolver, 255);
		} else if (nowBrightnessValue == 255) {
			startAutoBrightness(context);
		} else {
			startAutoBrightness(context);
		}
		}

	// 获取铃声模式
	public static int getRingerMode(Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getRingerMode();
	}

	public static void setRingerMode(Context context, int value) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setRingerMode(value);
	}

	// 按 响铃 -> 震动 -> 静音 -> 响铃 的顺序切换
	public static void toggleRingerMode(Context context) {
		int ringerMode = getRingerMode(context);
		// A ringer mode outside the three AudioManager constants matches no case and is left
		// unchanged.
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
			break;
		}
	}

	/**
	 * 切换飞行模式
	 * 
	 * @param context
	 */
	public static void toggleFlightMode(Context context) {
		int flightMode = getFlightModeState(context);
		// getFlightModeState returns -1 when the setting cannot be read; that value matches
		// neither case, so nothing happens.
		switch (flightMode) {
		case 0:
			setFlightModeState(context, 1);
			break;
		case 1:
			setFlightModeState(context, 0);
			break;
		}
	}

	// 因为Android版本不一致，可以操作的范围有些出入.
	public static void setFlightModeState(Context aContext, int aFlightModeValue) {
		// On API 17 and later the requested value is not used: only the airplane-mode settings
		// screen is opened for the user, and a failure to start it is logged. Older versions write
		// AIRPLANE_MODE_ON directly and broadcast the airplane-mode action, with the state extra
		// true for 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// 4.2以上
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			try {
				aContext.startActivity(intent);
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		} else {
			Settings.System.putInt(aContext.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, aFlightModeValue);
			Intent localIntent = new Intent("android.intent.action.AIRPLANE_MODE");
			localIntent.putExtra("state", aFlightModeValue == 1);
			aContext.sendBroadcast(localIntent);
		}
	}

	public static int getFlightModeState(Context context) {
		// -1 signals that the setting could not be read; otherwise the stored value is returned, 0
		// for off and 1 for on.
		int airplane_mode = -1;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			 airplane_mode = Settings.System.getInt(contentResolver,
					Settings.System.AIRPLANE_MODE_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return airplane_mode;
	}

	private static boolean getBackgroundDataState(Context context) {
		final ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connManager.getBackgroundDataSetting();
	}

	public static boolean getSync(Context context) {

		// Reads the global master auto-sync flag from ContentResolver.
		return ContentResolver.getMasterSyncAutomatically();
	}

	// Toggle auto-sync
	public static void toggleSync(Context context) {
		boolean bMobileDataOpen = getBackgroundDataState(context);
		boolean sync = false;
		sync = ContentResolver.getMasterSyncAutomatically();
		// 如果背景数据没有开启，提示用户
		if (!bMobileDataOpen) {
			Toast.makeText(context, "请先开启背景数据", Toast.LENGTH_LONG).show();
		}

		if (bMobileDataOpen && !sync) {
			ContentResolver.setMasterSyncAutomatically(true);
		}
		if (bMobileDataOpen && sync) {
			ContentResolver.setMasterSyncAutomatically(false);
		}
	}

	public static int getRotateState(Context context) {
		// A missing ACCELEROMETER_ROTATION setting reads as 0, the same as rotation locked.
		return Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION,
				0);
	}

	public static void toggleRotateState(Context context) {
		int screenRotate = getRotateState(context);
		// Only 0 and 1 are flipped; any other stored value is left alone.
		switch (screenRotate) {
		case 0:
			setRotateState(context, 1);
			break;
		case 1:
			setRotateState(context, 0);
			break;
		}
	}

	public static void setRotateState(Context aContext, int value) {
		Uri localUri = Settings.System
				.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
		Settings.System.putInt(aContext.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION,
				value);
		// The setting's URI is notified after the write so observers of auto-rotate react to the
		// change.
		aContext.getContentResolver().notifyChange(localUri, null);
	}

	// 判断GPS是否已开启
	public static boolean getGPSState(Context context) {
		// True when the GPS provider is enabled in the secure location settings.
		return Settings.Secure
				.isLocationProviderEnabled(context.getContentResolver(),
						LocationManager.GPS_PROVIDER);
	}

	public static void toggleGps(Context context) {
		Intent gpsIntent = new Intent();
			// Fires a broadcast at the system settings widget provider through an immutable
			// PendingIntent, with the ALTERNATIVE category and the custom:3 data URI; a cancelled
			// intent is only logged.
			gpsIntent
					.setClassName("com.android.settings",
							"com.android.settings.widget.SettingsAppWidgetProvider");
			gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
			gpsIntent.setData(Uri.parse("custom:3"));
			try {
				PendingIntent.getBroadcast(context, 0, gpsIntent, PendingIntent.FLAG_IMMUTABLE).send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		// The location settings screen is opened afterwards whether or not the broadcast was
		// delivered, in a new task because the context need not be an activity.
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getSimCardState(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the raw TelephonyManager SIM state constant.
		return mTelephonyManager.getSimState();
	}

	public static Boolean getGPRSState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile data is read by calling getMobileDataEnabled through reflection with no
		// arguments. Any lookup or invocation failure is logged and false is returned, so the icon
		// then shows data as off.
		Class<? extends ConnectivityManager> cmClass = cm.getClass();
		Class[] argClasses = null;
		Object[] argObject = null;
		Boolean bRet = false;
		if (cmClass == null) {
			return bRet;
		}
		try {
			Method method = cmClass.getMethod("getMobileDataEnabled",
					argClasses);
			if (method != null) {
				bRet = (Boolean) method.invoke(cm, argObject);
			}
		} catch (SecurityException localSecurityException) {
			localSecurityException.printStackTrace();
		} catch (NoSuchMethodException localNoSuchMethodException) {
			localNoSuchMethodException.printStackTrace();
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		} catch (IllegalAccessException localIllegalAccessException) {
			localIllegalAccessException.printStackTrace();
		} catch (InvocationTargetException localInvocationTargetException) {
			localInvocationTargetException.printStackTrace();
		}
		return bRet;
	}

	public static void setGPRSState(Context context, boolean b) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<? extends ConnectivityManager> cmClass = cm.getClass();
		// The setter is looked up with one primitive boolean parameter; lookup or invocation
		// failures are logged and the state stays unchanged.
		Class[] argClasses = new Class[1];
		argClasses[0] = Boolean.TYPE;
		if (cmClass == null) {
			return;
		}
		try {
			Method method = cmClass.getMethod("setMobileDataEnabled",
					argClasses);
			if (method != null) {
				method.invoke(cm, b);
			}
		} catch (SecurityException localSecurityException) {
			localSecurityException.printStackTrace();
		} catch (NoSuchMethodException localNoSuchMethodException) {
			localNoSuchMethodException.printStackTrace();
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		} catch (IllegalAccessException localIllegalAccessException) {
			localIllegalAccessException.printStackTrace();
		} catch (InvocationTargetException localInvocationTargetException) {
			localInvocationTargetException.printStackTrace();
		}
	}

	public static void toggleGPRS(Context context) {
		// The reflected mobile-data flag is flipped first, then the data-roaming settings screen
		// is opened; a failure to open it is ignored silently.
		boolean isOpen = getGPRSState(context);// 先获取当前的状况
		if (!isOpen) {
			setGPRSState(context, true);
		} else {
			setGPRSState(context, false);
		}
		try {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception localException) {
		}
	}

	public static boolean hasFlash(Context context) {
		boolean hasFlashLight = false;
		PackageManager pm = context.getPackageManager();
		Camera camera = null;
		// A flash is reported only when the camera can be opened and the device declares
		// FEATURE_CAMERA_FLASH, so a busy or absent camera gives false; the camera is released
		// right after the check.
		try {
			camera = Camera.open();
		} catch (Exception e) {

		}
		if (camera != null) {
			hasFlashLight = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			camera.release();
		}
		return hasFlashLight;
	}

	/**
	 * 通过启动 EmptyLight 来切换手电筒
	 * 
	 * @param context
	 */
	public static void toggleLight(Context context) {
		Intent intent = new Intent();
		// Started in a new task because the context may not be an activity; the icon and state
		// code later read the light back through EmptyLight.isLightOn.
		intent.setClass(context, EmptyLight.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 根据开关编号返回当前状态的图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getSwitcherBitmap(Context context,	int nType) {
		Bitmap bitmap = null;
		// Type 9 picks its icon from EmptyLight.isLightOn directly and type 11 is a fixed "more"
		// icon; any type outside 0 to 11 returns null.
		switch (nType) {
		case 0:
			bitmap = SwitcherHelper.getWifiBitmap(context);
			break;
		case 1:
			bitmap = SwitcherHelper.getFlightBitmap(context);
			break;
		case 2:
			bitmap = SwitcherHelper.getRotateBitmap(context);
			break;
		case 3:
			bitmap = SwitcherHelper.getBrightBitmap(context);
			break;
		case 4:
			bitmap = SwitcherHelper.getGPRSBitmap(context);
			break;
		case 5:
			bitmap = SwitcherHelper.getRingBitmap(context);
			break;
		case 6:
			bitmap = SwitcherHelper.getGPSBitmap(context);
			break;
		case 7:
			bitmap = SwitcherHelper.getBluetoothBitmap(context);
			break;
		case 8:
			bitmap = SwitcherHelper.getSyncBitmap(context);
			break;
		case 9:
			bitmap = createBitmap(context,EmptyLight.isLightOn() ? R.drawable.ic_appwidget_settings_light_on
					: R.drawable.ic_appwidget_settings_light_off);
			break;
		case 10:
			bitmap = getScreenOnBitmap(context);
			break;
		case 11:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_more);
			break;
		}
		return bitmap;
	}

	public static int getSwitchState(Context context,int nType) {
		int nSwichState = 0;
		// The meaning of the result depends on the type. Wi-Fi and Bluetooth give the STATE_
		// constants, airplane mode 0, 1 or -1, rotation 0 or 1, brightness -1 for auto or else the
		// level, ringer the AudioManager mode, and light and screen-on 1 when on. For mobile data,
		// GPS and sync the mapping is reversed: enabled gives 0 and disabled gives 1. Unlisted
		// types return 0.
		switch (nType) {
		case 0:
			nSwichState = SwitcherHelper.getWifiState(context);
			break;
		case 1:
			nSwichState = SwitcherHelper.getFlightModeState(context);
			break;
		case 2:
			nSwichState = SwitcherHelper.getRotateState(context);
			break;
		case 3:
			nSwichState = SwitcherHelper.getBrightness(context);
			break;
		case 4:
			nSwichState = SwitcherHelper.getGPRSState(context) == true ? 0	: 1;
			break;
		case 5:
			nSwichState = (SwitcherHelper.getRingerMode(context));
			break;
		case 6:
			nSwichState = SwitcherHelper.getGPSState(context) == true ? 0 : 1;
			break;
		case 7:
			nSwichState = SwitcherHelper.getBluetoothState(context);
			break;
		case 8:
			nSwichState = SwitcherHelper.getSync(context) == true ? 0 : 1;
			break;
		case 9:
			nSwichState = EmptyLight.isLightOn() ? 1 : 0;
			break;
		// Type 11 has no readable state, so it returns 0.
		case 10:
			nSwichState = getScreenOnState(context);
			break;
		}
		return nSwichState;
	}

	/**
	 * 调用系统设置的各项开关
	 * 
	 * @param context
	 * @param nType
	 */
	@SuppressWarnings("deprecation")
	public static void toogleSwitcher(Context context, int nType) {
		// Negative types and types 11 and above do nothing; type 11 only has an icon in
		// getSwitcherBitmap.
		switch (nType) {
		case 0:
			SwitcherHelper.toggleWifi(context);
			break;
		case 1:
			SwitcherHelper.toggleFlightMode(context);
			break;
		case 2:
			SwitcherHelper.toggleRotateState(context);
			break;
		case 3:
			SwitcherHelper.toggleBrightness(context);
			break;
		case 4:
			SwitcherHelper.toggleGPRS(context);
			break;
		case 5:
			SwitcherHelper.toggleRingerMode(context);
			break;
		case 6:
			SwitcherHelper.toggleGps(context);
			break;
		case 7:
			SwitcherHelper.toggleBluetooth(context);
			break;
		case 8:
			SwitcherHelper.toggleSync(context);
			break;
		case 9:
			SwitcherHelper.toggleLight(context);
			break;
		case 10:
			SwitcherHelper.toggleScreenOn(context);
			break;
		}
	}

	private static void toggleScreenOn(Context context) {
		// Flips between the always-on timeout and the saved timeout; getScreenOnState saves the
		// current finite timeout on the way, and that saved value is what setScreenOnState
		// restores for 0.
		int screenOn = getScreenOnState(context);
		switch (screenOn) {
		case 0:
			setScreenOnState(context, 1);
			break;
		case 1:
			setScreenOnState(context, 0);
			break;
		}
	}

	/**
	 * 0 恢复保存的超时时间，其他值设为常亮(-1)
	 * 
	 * @param context
	 * @param value
	 */
	private static void setScreenOnState(Context context, int value) {
		// Example: value 0 with a saved screen_on_time of 30000 writes 30000; with none saved it
		// writes 15000. A write failure is logged and the setting is left as it was.
		int timeout = value == 0 ? UtiliesDimension.getsPreferences(context).getInt(
				"screen_on_time", 15000) : -1;
		try {
			Settings.System.putInt(context.getContentResolver(),
					"screen_off_timeout", timeout);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private static int getScreenOnState(Context context) {
		int state = 0;
		try {
			// A timeout of -1 counts as screen always on (1). Any other timeout is saved to
			// screen_on_time on every read, so the icon getter and getSwitchState also refresh the
			// saved value. A missing setting leaves the state 0 without saving anything.
			int timeout = Settings.System.getInt(context.getContentResolver(),
					"screen_off_timeout");
			if (timeout == -1){
				state = 1;
			}else{
				UtiliesDimension.getsPreferences(context).edit()
				.putInt("screen_on_time", timeout).commit();
			}
		} catch (Exception e) {
		}
		return state;
	}

	public static int getSwitcherTest(int nType) {
		// Returns a string resource id for the switch label; types without a label, including 11,
		// fall back to R.string.app_name.
		int nName = R.string.app_name;
		switch (nType) {
		case 0:
			nName=(R.string.wifi_name);
			break;
		case 1:
			nName=(R.string.flight_name);
			break;
		case 2:
			nName=(R.string.rotate_name);
			break;
		case 3:
			nName=(R.string.bright_name);
			break;
		case 4:
			nName=(R.string.gprs_name);
			break;
		case 5:
			nName=(R.string.sound_name);
			break;
		case 6:
			nName=(R.string.gps_name);
			break;
		case 7:
			nName=(R.string.bluetooth_name);
			break;
		case 8:
			nName=(R.string.account_name);
			break;
		case 9:
			nName=(R.string.light_name);
			break;
		case 10:
			nName=(R.string.screen_on_name);
			break;
		}
		return nName;
	}

	public static String getSwitcherAction(int nType) {
		// Returns the settings-screen action for a type, or null for type 9, type 11 and any
		// unlisted type; rotation, brightness and screen timeout share the display settings
		// screen.
		String strName = null;
		switch (nType) {
		case 0:
			strName=Settings.ACTION_WIFI_SETTINGS;
			break;
		case 1:
			strName=Settings.ACTION_AIRPLANE_MODE_SETTINGS;
			break;
		case 2:
			strName=Settings.ACTION_DISPLAY_SETTINGS;
			break;
		case 3:
			strName=Settings.ACTION_DISPLAY_SETTINGS;
			break;
		case 4:
			strName=Settings.ACTION_DATA_ROAMING_SETTINGS;
			break;
		case 5:
			strName=Settings.ACTION_SOUND_SETTINGS;
			break;
		case 6:
			strName=Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			break;
		case 7:
			strName=Settings.ACTION_BLUETOOTH_SETTINGS;
			break;
		case 8:
			strName=Settings.ACTION_SYNC_SETTINGS;
			break;
		case 10:
			strName=Settings.ACTION_DISPLAY_SETTINGS;
			break;
		}
		return strName;
	}

	/**
	 * 获取wifi图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getWifiBitmap(Context context) {
		Bitmap bitmap;
		int stats = getWifiState(context);
		// Intermediate and any unexpected state both use the mid icon.
		switch (stats) {
		case STATE_ENABLED:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_wifi_on_nor);
			break;
		case STATE_DISABLED:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_wifi_off_nor);
			break;
		case STATE_INTERMEDIATE:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_wifi_mid);
			break;
		default:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_wifi_mid);
			break;
		}
		return bitmap;

	}

	/**
	 * 飞行模式图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getFlightBitmap(Context context) {
		Bitmap bitmap;
		int stats = getFlightModeState(context);
		// The off icon is drawn for 0 and also for -1, when the setting could not be read.
		if (stats == 1) {
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_airplane_on_nor);
		} else {
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_airplane_off_nor);
		}
		return bitmap;
	}

	/**
	 * 屏幕旋转图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getRotateBitmap(Context context) {
		Bitmap bitmap;
		int stats = getRotateState(context);
		// Any value other than 0, including 1, draws the rotation-on icon.
		switch (stats) {
		case 0:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_gravity_off_nor);
			break;
		case 1:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_gravity_on_nor);
			break;
		default:
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_gravity_on_nor);
			break;
		}

		return bitmap;
	}

	/**
	 * 自动亮度图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getBrightBitmap(Context context) {
		Bitmap bitmap;
		int stats = getBrightness(context);

		// Example: manual level 80 matches no case and draws the auto icon, the same as real auto
		// mode; only 20, 120 and 255, the steps of toggleBrightness, have their own icons.
		if (isAutoBrightness(context.getContentResolver())) {
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_brightness_auto_nor);
		} else {
			switch (stats) {
			case 20:
				bitmap = createBitmap(context,
						R.drawable.ic_appwidget_settings_brightness_off_nor);
				break;
			case 120:
				bitmap = createBitmap(context,
						R.drawable.ic_appwidget_settings_brightness_mid_nor);
				break;
			case 255:
				bitmap = createBitmap(context,
						R.drawable.ic_appwidget_settings_brightness_on_nor);
				break;
			default:
				bitmap = createBitmap(context,
						R.drawable.ic_appwidget_settings_brightness_auto_nor);
				break;
			}
		}
		return bitmap;
	}

	/**
	 * 获取自动同步的状态
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getSyncBitmap(Context context) {
		Bitmap bitmap;
		boolean stats = getSync(context);
		// The on or off icon comes straight from the master auto-sync flag.
		if (stats) {
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_sync_on_nor);
		} else {
			bitmap = createBitmap(context,R.drawable.ic_appwidget_settings_sync_off_nor);
		}
		return bitmap;
	}

	/**
	 * 获取铃声的状态
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getRingBitmap(Context context) {
		Bitmap bitmap;
		int stats = getRingerMode(context);
		// Unknown ringer modes draw the normal ring icon.
		switch (stats) {
		case AudioManager.RINGER_MODE_NORMAL:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_rightone_on_nor);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_rightone_off_nor);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_rightone_vibrate_nor);
			break;
		default:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_rightone_on_nor);
			break;
		}
		return bitmap;
	}

	/**
	 * 获取GPRS信号状态
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getGPRSBitmap(Context context) {
		Bitmap bitmap;
		Boolean stats = getGPRSState(context);
		// The reflective read yields false on failure, which draws the off icon.
		if (stats) {
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_gprs_on_nor);
		} else {
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_gprs_off_nor);
		}
		return bitmap;
	}

	/**
	 * gps 图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getGPSBitmap(Context context) {
		Bitmap bitmap;
		boolean stats = getGPSState(context);
		// The icon follows the GPS provider-enabled flag from getGPSState.
		if (stats) {
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_gps_on_nor);
		} else {
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_gps_off_nor);
		}
		return bitmap;
	}
	/**
	 * 蓝牙 图标
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getBluetoothBitmap(Context context) {
		Bitmap bitmap;
		int stats = getBluetoothState(context);
		// STATE_INTERMEDIATE, which includes a device with no adapter, draws the off icon.
		switch (stats) {
		case SwitcherHelper.STATE_ENABLED:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_bluetooth_on_nor);
			break;
		case SwitcherHelper.STATE_DISABLED:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_bluetooth_off_nor);
			break;
		default:
			bitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_bluetooth_off_nor);
			break;
		}
		return bitmap;
	}

	/**
	 * 返回亮屏的bitmap 对象
	 * 
	 * @param context
	 * @return
	 */
	public static Bitmap getScreenOnBitmap(Context context) {
		Bitmap localBitmap;
		// Calling getScreenOnState here also saves the current finite timeout to preferences.
		int state = getScreenOnState(context);
		if (state == 0) {
			localBitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_screen_off);
		} else {
			localBitmap = createBitmap(context,
					R.drawable.ic_appwidget_settings_screen_on);
		}
		return localBitmap;
	}

	/**
	 * 根据传入的资源编号 返回缩放后的图片
	 * 
	 * @param context
	 * @param nResID
	 * @return
	 */

	public static Bitmap createBitmap(Context context, int nResID) {
		Resources resources = context.getResources();
		// Width and height are both read from workspace_cell_width, so every icon is scaled to a
		// square one cell wide.
		int iw = (int) resources
				.getDimension(R.dimen.workspace_cell_width);
		int ih = (int) resources
				.getDimension(R.dimen.workspace_cell_width);

		// The raw resource is decoded at its own size and the stream is closed, with a close
		// failure ignored.
		InputStream is = context.getResources().openRawResource(nResID);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
		}
		// The decoded source is recycled after scaling, so only the bitmap returned by
		// ImageTool.createBitmapBySize is handed back and bmp must not be used afterwards.
		Bitmap newbmp = ImageTool.createBitmapBySize(bmp, iw, ih);
		bmp.recycle();
		return newbmp;
	}

	public static boolean hasGPSDevice(Context context) {
		// False when there is no location service or provider list; otherwise true only if the GPS
		// provider is in the list of all providers, enabled or not.
		LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (mgr == null)
			return false;
		final List<String> providers = mgr.getAllProviders();
		if (providers == null)
			return false;
		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	public static boolean hasBlueTooth() {
		// True whenever a default Bluetooth adapter exists, whether or not it is switched on.
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			return false;
		} else {
			return true;
		}
	}

	public static void sendRefreshBroadcast(Context context) {
		// Broadcasts the android.app.action.SWITCHER action with no extras and no target package.
		Intent intent = new Intent();
		intent.setAction("android.app.action.SWITCHER");
		context.sendBroadcast(intent);
	}
}
