/*
 * Shows three rows (back up, restore the backup, restore the first layout), asks for confirmation
 * on a tap and then runs the chosen action through BackupAndRestoreTools. The list position of a
 * row picks the action, so the row order built in getData must match the three position constants.
 * Results come back as toasts, except a successful restore, which closes the screen.
 */
package com.calvafen.mid.launcher.assign;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvafen.mid.launcher.ListViewAdapter;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The backup screen: back up the desktop, restore the backup, or restore the first layout.
 */
public class BackupAndRestore extends Activity {
	/**
	 * Positions of the rows in the list; they follow the order of the rows array in getData.
	 */
	private static final int BACKUP_POSITION = 0;
	private static final int RESTORE_POSITION = 1;
	private static final int RESTORE_FIRST_POSITION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_and_restore);
		ListView listView = (ListView) findViewById(R.id.cornerList);
		listView.setAdapter(new ListViewAdapter(this, getData(), R.layout.rui_setting_item,
				new String[] { "title", "info" }, new int[] { R.id.title, R.id.info }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case BACKUP_POSITION:
					confirm(R.string.backup, getString(R.string.make_sure_backup), position);
					break;
				case RESTORE_POSITION:
					confirm(R.string.restore, getString(R.string.make_sure_restore), position);
					break;
				case RESTORE_FIRST_POSITION:
					confirm(R.string.restore_first, getString(R.string.restore_first_message), position);
					break;
				}
			}
		});
	}

	private ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int[][] rows = { { R.string.backup, R.string.backup_info },
				{ R.string.restore, R.string.restore_info },
				{ R.string.restore_first, R.string.restore_first_info } };
		for (int[] row : rows) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(row[0]));
			map.put("info", getString(row[1]));
			list.add(map);
		}
		return list;
	}

	/**
	 * Builds a confirm dialog whose OK button runs the action for position; Cancel gets no
	 * listener, so it only closes the dialog.
	 */
	private void confirm(int title, String message, final int position) {
		new RuiAlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						run(position);
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}

	/**
	 * Backup always writes the user's backup file (first is false); the two restore rows differ
	 * only in which file restore reads, which also picks the failure message.
	 */
	private void run(int position) {
		if (position == BACKUP_POSITION) {
			boolean ok = BackupAndRestoreTools.backup(this, false);
			Toast.makeText(this, ok ? R.string.backup_success : R.string.backup_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean first = position == RESTORE_FIRST_POSITION;
		int result = BackupAndRestoreTools.restore(this, first);
		if (result == BackupAndRestoreTools.RESTORE_OK) {
			// Back on the desktop, Launcher.onResume reloads the restored layout.
			finish();
		} else if (result == BackupAndRestoreTools.RESTORE_NO_FILE) {
			// RESTORE_NO_FILE means no backup file of that kind exists yet; any other non-OK
			// result, such as RESTORE_FAILED, gets the generic message.
			Toast.makeText(this, first ? R.string.a_key_restore_failed_nofile
					: R.string.restore_failed_nofile, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, first ? R.string.a_key_restore_failed : R.string.restore_failed,
					Toast.LENGTH_SHORT).show();
		}
	}
}
