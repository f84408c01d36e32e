/*
 * Builds the launcher's status-bar notifications and short toasts from one lazily made singleton
 * that holds the application context and the system NotificationManager. Each show method picks an
 * icon, ticker and text from its input state, passes them through builder(), and posts under a
 * fixed id, so a later state of the same job replaces the earlier notification in place. Update
 * checks use ID_RUI_UPDATE or ID_REC_UPDATE, classification uses ID_CLASSIFY, the no-network
 * prompt uses ID_NETWORK, and each download uses its own info.id. The two static helpers fetch the
 * singleton themselves and reach its private fields directly.
 */
package com.calvafen.launcher.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.launcher.common.services.ClassifyClient;
import com.calvafen.launcher.common.services.RUIUpdateCheckExecutor;

/**
 * Status-bar notifications and toasts of the common library. Call it on the main thread.
 */
public class NotiManager {
	/**
	 * Posting again with one of these ids replaces the notification already shown under it instead
	 * of adding a second one.
	 */
	public static final int ID_RUI_UPDATE = 2010;
	public static final int ID_REC_UPDATE = 2011;
	public static final int ID_CLASSIFY = 2020;
	public static final int ID_NETWORK = 2030;

	/**
	 * These Message.what values share the switch in showUpdateNotification with the
	 * RUIUpdateCheckExecutor states, so they must differ from all of those states or the duplicate
	 * case labels will not compile.
	 */
	public static final int MSG_REC_UPDATE_DONE = 1306;
	public static final int MSG_REC_UPDATE_FAIL = 1308;

	private static final String CHANNEL_ID = "rui";
	/**
	 * These are frames chosen by download progress as DOWNLOADING_ICONS[progress % 6], so 47%
	 * shows frame 5 and 48% shows frame 0, and the icon changes as the percentage grows.
	 */
	private static final int[] DOWNLOADING_ICONS = { R.drawable.stat_downloading_0, R.drawable.stat_downloading_1,
			R.drawable.stat_downloading_2, R.drawable.stat_downloading_3, R.drawable.stat_downloading_4,
			R.drawable.stat_downloading_5 };

	private static NotiManager sInstance;
	private Context mContext;
	private NotificationManager mNm;

	private NotiManager(Context context) {
		// The application context lives as long as the process, so the singleton never holds on to
		// a shorter-lived context passed in by a caller.
		mContext = context.getApplicationContext();
		mNm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8.0 every notification must name a channel; the channel is created once
		// here with low importance, and builder() attaches its id on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.rui_prompt),
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * The first caller's context builds the instance, and the context argument of every later call
	 * is ignored.
	 */
	public static synchronized NotiManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NotiManager(context);
		}
		return sInstance;
	}

	/**
	 * This is the shared base of every notification: its time is set to now, and the channel id is
	 * added only where the platform has channels.
	 */
	private Notification.Builder builder(int icon, CharSequence ticker, CharSequence title, CharSequence text) {
		Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext,
				CHANNEL_ID) : new Notification.Builder(mContext);
		return b.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis());
	}

	/**
	 * The launcher update check: msg.what is one of RUIUpdateCheckExecutor's states, or 1306/1308
	 * for the update of the recommended apps.
	 */
	public void showUpdateNotification(Message msg, PendingIntent contentIntent) {
		int id = ID_RUI_UPDATE;
		int icon = R.drawable.stat_rui;
		int ticker;
		int text;
		boolean ongoing = false;
		// Picks the id, icon and strings from msg.what; any other value returns without posting
		// anything.
		switch (msg.what) {
		case RUIUpdateCheckExecutor.STATE_CHECKING:
			ticker = text = R.string.rui_update_check_ticker;
			// Only the checking state is ongoing, so it cannot be swiped away and is not
			// auto-cancelled until the result state, posted under the same id, replaces it.
			ongoing = true;
			break;
		case RUIUpdateCheckExecutor.STATE_NO_UPDATE:
			ticker = text = R.string.rui_no_update;
			break;
		case RUIUpdateCheckExecutor.STATE_NEW_VERSION:
			ticker = R.string.rui_update_new_ticker;
			text = R.string.rui_update_new_content;
			break;
		case RUIUpdateCheckExecutor.STATE_NETWORK_ERROR:
			icon = R.drawable.stat_error;
			ticker = text = R.string.rui_network_erro;
			break;
		case RUIUpdateCheckExecutor.STATE_SERVER_ERROR:
			icon = R.drawable.stat_error;
			ticker = text = R.string.rec_server_running;
			break;
		case MSG_REC_UPDATE_DONE:
			// Recommended-app results use their own id, so they do not replace a launcher update
			// notification shown at the same time.
			id = ID_REC_UPDATE;
			ticker = text = R.string.rec_update_done_ticker;
			break;
		case MSG_REC_UPDATE_FAIL:
			id = ID_REC_UPDATE;
			icon = R.drawable.stat_error;
			ticker = text = R.string.rec_update_fail_ticker;
			break;
		default:
			return;
		}
		Notification.Builder b = builder(icon, mContext.getString(ticker), mContext.getString(R.string.rui_prompt),
				mContext.getString(text)).setContentIntent(contentIntent).setOngoing(ongoing).setAutoCancel(!ongoing);
		mNm.notify(id, b.build());
	}

	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId, String arg) {
		Toast.makeText(mContext, mContext.getString(resId, arg), Toast.LENGTH_SHORT).show();
	}

	public void cancel(int id) {
		mNm.cancel(id);
	}

	/**
	 * One notification per download (id = info.id), updated for each state
	 * (DownloadManager.STAT_DOWNLOAD_*). While it waits or runs, a tap cancels it; when it is done,
	 * a tap installs the file.
	 */
	public void showDownloadNotification(int stat, DownloadInfo info) {
		String name = info.name;
		Notification.Builder b;
		// The request code info.id keeps each download's cancel PendingIntent apart; intents that
		// differ only in extras count as equal, so without it every download would share one
		// PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the first download's info.
		PendingIntent cancel = PendingIntent.getService(mContext, info.id,
				DownloadService.getCancelIntent(mContext, info), PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		switch (stat) {
		case DownloadManager.STAT_DOWNLOAD_WAITING:
			b = builder(R.drawable.stat_waiting, mContext.getString(R.string.rui_download_waiting_ticker, name), name,
					mContext.getString(R.string.rui_download_waiting_content)).setOngoing(true).setContentIntent(cancel);
			break;
		case DownloadManager.STAT_DOWNLOAD_START:
			b = builder(R.drawable.stat_download, mContext.getString(R.string.rui_download_start_ticker, name), name,
					mContext.getString(R.string.rui_download_progress, 0)).setProgress(100, 0, false).setOngoing(true)
					.setContentIntent(cancel);
			break;
		case DownloadManager.STAT_DOWNLOAD_ING:
			// There is no ticker and setOnlyAlertOnce is set because this state is posted at every
			// progress step and should update quietly; progress is a 0-100 value on a maximum of
			// 100.
			b = builder(DOWNLOADING_ICONS[info.progress % DOWNLOADING_ICONS.length], null, name,
					mContext.getString(R.string.rui_download_progress, info.progress))
					.setProgress(100, info.progress, false).setOngoing(true).setOnlyAlertOnce(true)
					.setContentIntent(cancel);
			break;
		case DownloadManager.STAT_DOWNLOAD_DONE:
			// The install activity gets the info and the notification id; replace is false here,
			// while DownloadService sends true when it finds an already finished file.
			Intent install = new Intent("com.dorletec.mid.launcher.action.INSTALL");
			install.setPackage(mContext.getPackageName());
			install.putExtra("downloadInfo", info);
			install.putExtra("notiId", info.id);
			install.putExtra("replace", false);
			b = builder(R.drawable.stat_download_complete, mContext.getString(R.string.rui_download_done_ticker, name),
					name, mContext.getString(R.string.rui_download_done_content)).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(mContext, info.id, install,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			break;
		case DownloadManager.STAT_DOWNLOAD_FAIL:
			b = builder(R.drawable.stat_error, mContext.getString(R.string.rui_download_fail_ticker, name), name,
					mContext.getString(R.string.rui_download_fail_content)).setAutoCancel(true);
			break;
		case DownloadManager.STAT_DOWNLOAD_CANCEL:
			// Cancelling removes the notification and shows a toast instead of posting a new
			// notification.
			mNm.cancel(info.id);
			showToast(R.string.rui_download_cancel, name);
			return;
		default:
			return;
		}
		mNm.notify(info.id, b.build());
	}

	/**
	 * CLASSIFY_START / CLASSIFY_DONE / CLASSIFY_FAIL with the state ClassifyClient sent.
	 */
	public static void showClassifyNotifaction(Context context, String action, int state) {
		NotiManager nm = getInstance(context);
		int icon = R.drawable.stat_rui;
		int text;
		boolean ongoing = false;
		// The final else covers CLASSIFY_FAIL, a CLASSIFY_DONE with any other state, and any
		// unknown action, and shows all of them as a failure.
		if (RuiIntent.ACTION_CLASSIFY_START.equals(action)) {
			text = R.string.classify_start;
			ongoing = true;
		} else if (RuiIntent.ACTION_CLASSIFY_DONE.equals(action)
				&& state == ClassifyClient.STATE_DONE) {
			text = R.string.classify_done;
		} else if (RuiIntent.ACTION_CLASSIFY_DONE.equals(action)
				&& state == ClassifyClient.STATE_UNNECESSARY) {
			text = R.string.classify_unnecessary;
		} else {
			icon = R.drawable.stat_error;
			text = R.string.classify_failed;
		}
		// One string serves as both the ticker and the text.
		String s = nm.mContext.getString(text);
		Notification.Builder b = nm.builder(icon, s, nm.mContext.getString(R.string.rui_prompt), s)
				.setOngoing(ongoing).setAutoCancel(!ongoing);
		nm.mNm.notify(ID_CLASSIFY, b.build());
	}

	/**
	 * Tells that there is no network: a toast, or a notification whose tap opens the network
	 * settings.
	 */
	public static void showInvalidNetwork(Context context, boolean toastOnly) {
		NotiManager nm = getInstance(context);
		if (toastOnly) {
			nm.showToast(R.string.no_network);
			return;
		}
		// A tap opens the wireless settings; NEW_TASK lets that activity start from the
		// notification outside any task of this app.
		Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The ticker and the title are both no_network, and the text is set_no_network;
		// auto-cancel removes the notification once it is tapped.
		Notification.Builder b = nm.builder(R.drawable.stat_error, nm.mContext.getString(R.string.no_network),
				nm.mContext.getString(R.string.no_network), nm.mContext.getString(R.string.set_no_network))
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(nm.mContext, ID_NETWORK, settings,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.mNm.notify(ID_NETWORK, b.build());
	}
}
