/*
 * The recent tasks widget asks the activity manager for up to twelve recent tasks, keeps those
 * that name a component outside the launcher and turns each into an intent that brings its task
 * forward. showAppsDialog is shared with the recent apps widget: it resolves each intent to a
 * label and icon, shows them in a list dialog with a cancel button and starts the intent of the
 * row picked.
 */
package com.calvafen.mid.launcher.widget.recenttask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.calvafen.mid.launcher.widget.WidgetShortcut;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent tasks widget: a tap lists the recently used tasks, and a row brings its task back.
 */
public class RecentTaskShortcut extends WidgetShortcut {
	/**
	 * Passed to getRecentTasks before filtering, so fewer rows can result once the launcher's own
	 * task and tasks without a component are skipped.
	 */
	private static final int MAX_TASKS = 12;

	public RecentTaskShortcut(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.widget_recenttask_icon);
		setText(R.string.recentTask_logo);
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(MAX_TASKS,
				ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		ArrayList<Intent> intents = new ArrayList<Intent>();
		for (ActivityManager.RecentTaskInfo task : tasks) {
			// A copy, so the flags below do not change the task's own baseIntent.
			Intent intent = new Intent(task.baseIntent);
			// A task whose base intent has no component cannot be started by name.
			if (intent.getComponent() == null
					|| intent.getComponent().getPackageName().equals(context.getPackageName())) {
				continue;
			}
			// Clearing RESET_TASK_IF_NEEDED and adding LAUNCHED_FROM_HISTORY with NEW_TASK makes
			// the start resume the existing task as it was left, the way the recents screen does,
			// instead of resetting it.
			intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
					| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.add(intent);
		}
		showAppsDialog(context, R.string.recentTask_content_title, intents);
	}

	/** A list dialog of the apps the intents start; a row starts its intent. */
	public static void showAppsDialog(final Context context, int titleRes, final List<Intent> intents) {
		// shown, labels and icons are filled together and only for intents that resolve, so index
		// i in each refers to the same app and the dialog's which index can be used on shown
		// directly.
		final PackageManager pm = context.getPackageManager();
		final ArrayList<Intent> shown = new ArrayList<Intent>();
		final ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
		final ArrayList<Drawable> icons = new ArrayList<Drawable>();
		for (Intent intent : intents) {
			ResolveInfo info = pm.resolveActivity(intent, 0);
			// An intent whose activity has been removed is dropped here rather than shown as an
			// empty row.
			if (info == null) {
				continue;
			}
			shown.add(intent);
			labels.add(info.loadLabel(pm));
			icons.add(info.loadIcon(pm));
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.select_dialog_item, android.R.id.text1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base ArrayAdapter fills text1 with the label; the icon is added on the left
				// of the same TextView.
				TextView row = (TextView) super.getView(position, convertView, parent);
				Drawable icon = icons.get(position);
				// 40 dp in pixels; at density 2.0 this is 80 px, and the padding below is 20 px.
				int size = (int) (40 * context.getResources().getDisplayMetrics().density);
				// setCompoundDrawables draws with the drawable's current bounds, so they must be
				// set first or the icon may not appear.
				icon.setBounds(0, 0, size, size);
				row.setCompoundDrawables(icon, null, null, null);
				row.setCompoundDrawablePadding(size / 4);
				return row;
			}
		};
		new RuiAlertDialog.Builder(context).setTitle(titleRes)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							context.startActivity(shown.get(which));
						} catch (Exception e) {
							// Any failure to start, not only a missing activity, ends in the same
							// short toast.
							Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}
}
