/*
 * Shows a diagnostic screen about the device's display and platform. It lists the pixel size,
 * density and densityDpi, the API level and release name, and the value of one string resource
 * chosen by the current configuration. On API 13 and later it also lists the configuration's
 * width, height and smallest width in dp.
 */
package com.calvafen.mid.launcher;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

public class RuiHelperActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rui_helper);
		TextView screenSizeTextView = (TextView) findViewById(R.id.screenSize);
		TextView densityTextView = (TextView) findViewById(R.id.density);
		TextView densityDpiTextView = (TextView) findViewById(R.id.screenDensity);
		TextView densityXYDpiTextView = (TextView) findViewById(R.id.screenxyDensity);
		TextView androidVersionTextView = (TextView) findViewById(R.id.android_version);
		TextView screenTest = (TextView) findViewById(R.id.screen_test);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// 获得屏幕宽和高
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// The size above is in raw pixels; these metrics come from the same default display. For
		// example, a density of 2.0 goes with a densityDpi of 320.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(localDisplayMetrics);
		float density = localDisplayMetrics.density;
		float densityDpi = localDisplayMetrics.densityDpi;
		screenSizeTextView.setText(screenWidth + "*" + screenHeight);
		densityTextView.setText("设备density=" + density);
		densityDpiTextView.setText("设备densityDpi=" + densityDpi);
		androidVersionTextView.setText("API level=" + Build.VERSION.SDK_INT
				+ "  Android 版本 =" + Build.VERSION.RELEASE);
		// This string is looked up through the active configuration, so its value comes from
		// whichever qualified resource folder Android picks for this device; the label presents it
		// as the matched folder.
		String des = getResources().getString(R.string.yyf_test);
		screenTest.setText("匹配的资源文件夹：" + des);
		// The dp fields of Configuration appeared in API 13; on older devices this text view keeps
		// whatever text the layout gives it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Configuration localConfiguration = getResources().getConfiguration();
			densityXYDpiTextView.setText("smallestScreenWidthDp="
					+ localConfiguration.smallestScreenWidthDp
					+ " screenWidthDp="
					+ localConfiguration.screenWidthDp
					+ "  screenHeightDp="
					+ localConfiguration.screenHeightDp);
		}

	}

}
