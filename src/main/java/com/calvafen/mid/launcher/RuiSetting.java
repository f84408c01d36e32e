/*
 * Runs the launcher's settings screen, made of checkbox-style rows that a shared onClick
 * dispatches on by view id. The rows open a share chooser, a feedback page, an update request, the
 * backup and restore screen, or an about dialog. The backup row's summary is read from the
 * backup_time preferences in onCreate and again in onResume. The write-cleaner row opens a dialog
 * listing every app with a tick box, and confirming it saves the ticked package names through
 * CleanerUtilise.
 */
package com.calvafen.mid.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.mid.launcher.assign.BackupAndRestore;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.setting.RuiSettingCheckBox;
import com.calvafen.mid.launcher.widget.taskcleaner.CleanerUtilise;
import com.calvafen.mid.launcher.widget.taskcleaner.WriteClearnAdapter;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuiSetting extends Activity implements View.OnClickListener {
	private RuiSettingCheckBox shareSoftware;

	private RuiSettingCheckBox feedback;

	private RuiSettingCheckBox updateRui;

	private RuiSettingCheckBox backupRestore;

	private RuiSettingCheckBox aboutRui;

	private RuiSettingCheckBox writeCleanerView;

	/**
	 * Shown underlined in the about dialog and opened in the browser when tapped.
	 */
	private static final String RUI_ADDRESS = "http://www.launcher.example/";

	private static final int SHARE_POSITION = 0;

	private static final int FEEDBACK_POSITION = 1;

	private static final int UPDATE_POSITION = 2;

	private static final int BACKUP_AND_RESTORE_POSITION = 3;

	private static final int ABOUT_POSITION = 4;

	public static final int TYPE_CHECK_BOX = 1;

	private ListView listview;

	private ListViewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rui_setting);

		writeCleanerView = (RuiSettingCheckBox) findViewById(R.id.write_cleaner);
		shareSoftware = (RuiSettingCheckBox) findViewById(R.id.share_software);
		feedback = (RuiSettingCheckBox) findViewById(R.id.feedback);
		updateRui = (RuiSettingCheckBox) findViewById(R.id.update_rui);
		backupRestore = (RuiSettingCheckBox) findViewById(R.id.backup_and_restore);
		aboutRui = (RuiSettingCheckBox) findViewById(R.id.about_rui);

		// The write-cleaner row has its own listener and does not go through the id switch in
		// onClick.
		writeCleanerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWirteCleanerDialog();
			}
		});
		shareSoftware.setOnClickListener(this);
		feedback.setOnClickListener(this);
		updateRui.setOnClickListener(this);
		backupRestore.setOnClickListener(this);
		aboutRui.setOnClickListener(this);

		// The summary is the label followed by the stored backup time, or by the default text when
		// nothing has been stored yet.
		backupRestore.setSummary(getString(R.string.last_backup_time)
				+ getSharedPreferences("backup_time",
						MODE_PRIVATE).getString("backup_time",
						getString(R.string.backup_time_default)));

	}

	public void onClick(View v) {
		// One intent object serves every branch; the about branch reuses it later inside the
		// website click listener.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.share_software:
			intent.setAction(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_info));
			startActivity(Intent
					.createChooser(intent, getString(R.string.share)));
			break;

		case R.id.feedback:
			// Builds from this channel are sent to the market details page of the app's package
			// id; all other builds open the in-app Feedback activity.
			if (Channel.getChanel(this).equals("r-play.google.com")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.dorletec.mid.launcher"));
				startActivity(browserIntent);
			} else {
				intent.setClass(this, Feedback.class);
				startActivity(intent);
			}
			break;

		case R.id.update_rui:
			LauncherApplication.requestRUIUpdate(this, false);
			break;

		case R.id.backup_and_restore:
			intent.setClass(this, BackupAndRestore.class);
			startActivity(intent);
			break;
		case R.id.about_rui:

			LayoutInflater inflater = this.getLayoutInflater();
			final View layout = inflater.inflate(R.layout.about_rui, null);
			TextView version = (TextView) layout.findViewById(R.id.version);
			version.setText(getString(R.string.rui_version) + ":"
					+ getAppVersionName(this));
			TextView website = (TextView) layout.findViewById(R.id.website);
			// Wrapping the address in u tags and passing it through Html.fromHtml shows it
			// underlined, like a link.
			website.setText(Html.fromHtml("<u>" + RUI_ADDRESS + "</u>"));
			website.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(RUI_ADDRESS);
						intent.setData(uri);
						// Pins the stock browser component; if it cannot be started, the empty
						// catch block means the tap simply does nothing.
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});

			AlertDialog.Builder build = new RuiAlertDialog.Builder(this);
			build.setTitle(getBaseContext().getString(R.string.about_rui));
			build.setView(layout);
			// The empty listener still closes the dialog, because an AlertDialog button dismisses
			// the dialog by default.
			build.setNegativeButton(getString(R.string.button_ok),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			build.show();
			break;
		}
	}

	/**
	 * Builds one title and info map per row, in the order share, feedback, update, backup, about,
	 * which matches position constants 0 to 4; the backup entry carries the same summary text as
	 * the checkbox row.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.share_software));
		map.put("info", getString(R.string.share_to_friends));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.feedback));
		map.put("info", getString(R.string.feedback_to_us));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.update_rui));
		map.put("info", getString(R.string.update_rui_info));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.backup_and_restore));
		map.put("info", getString(R.string.last_backup_time)
				+ getSharedPreferences("backup_time",
						MODE_PRIVATE).getString("backup_time",
						getString(R.string.backup_time_default)));
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getString(R.string.about_rui));
		map.put("info", getString(R.string.about_us));
		list.add(map);

		return list;
	}

	/**
	 * Reads this package's versionName from the PackageManager; returns an empty string when the
	 * name is null or empty, or when any exception is thrown, which is logged.
	 */
	public static String getAppVersionName(Context context) {  
        String versionName = "";  
        try {  
            // ---get the package info---  
            PackageManager pm = context.getPackageManager();  
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
            if (versionName == null || versionName.length() <= 0) {  
                return "";  
            }  
        } catch (Exception e) {  
            Log.e("VersionInfo", "Exception", e);  
        }  
        return versionName;  
    }  
	

	@Override
	protected void onResume() {
		
		super.onResume();
		// Read again on every resume, so the summary shows the stored value after returning from
		// another screen.
		backupRestore.setSummary(getString(R.string.last_backup_time)
				+ getSharedPreferences("backup_time",
						MODE_PRIVATE).getString("backup_time",
						getString(R.string.backup_time_default)));
	}

	private void showWirteCleanerDialog() {
		final LauncherApplication mLauncherApplication = (LauncherApplication) this
				.getApplication();
		// A new list is made so clearing it on cancel leaves the model's list intact. The AppInfo
		// objects are the model's own, so their flags are reset from the saved list below.
		final ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>(
				mLauncherApplication.mModel.getAllAppsList().data);

		final int size = appInfoList.size();
		// With no apps in the model, no dialog is shown.
		if (size == 0)
			return;
		final ArrayList<String> writeCleanerList = CleanerUtilise.getWriteCleanerList(RuiSetting.this);
		// Ticks exactly the apps whose package is in the saved list.
		for (int i = 0; i < size; i++) {
			// 设置每个item打钩状态
			AppInfo item = appInfoList.get(i);
			item.isWriteClearn = writeCleanerList.contains(item.componentName
					.getPackageName());
		}
		// The adapter works on the same copied list that the OK button reads back afterwards.
		WriteClearnAdapter writeCleanerAdapter = new WriteClearnAdapter(this,
				appInfoList, true);

		new RuiAlertDialog.Builder(this)
				.setTitle(R.string.write_cleaner_dialog).setAdapter(
						writeCleanerAdapter, null).setNegativeButton(
						R.string.button_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling only empties the copy; the stored package list is
								// left unchanged.
								appInfoList.clear();
							}
						}).setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Collects the package name of every app still marked
								// isWriteClearn; for example, two ticked apps save a list of two
								// names.
								final int size = appInfoList.size();
								ArrayList<String> packageNameList = new ArrayList<String>();
								for (int i = 0; i < size; i++) {
									AppInfo info = appInfoList.get(i);
									if (info.isWriteClearn) {
										packageNameList.add(info.componentName
												.getPackageName());
									}
								}
								CleanerUtilise.setWriteCleanerPackageName(RuiSetting.this,
										packageNameList);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Dismissing with back or a touch outside takes the same path as the Cancel
					// button.
					public void onCancel(DialogInterface dialog) {
						appInfoList.clear();
					}
				}).show();

	}
}
