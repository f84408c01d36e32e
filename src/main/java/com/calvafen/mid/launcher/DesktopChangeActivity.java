/*
 * Lets the user pick a rows x columns grid for either the desktop or the app drawer, from preset
 * strings or from a custom seek bar dialog. UtiliesDimension stores grids as long-axis and
 * short-axis counts, so toRowCol and applyLayout convert between those counts and rows/columns
 * according to the current orientation. onCreate builds the choices list from the presets, adding
 * the default grid at the front and the grid in use at the end when the presets lack them.
 * ChoiceAdapter shows these choices plus one last row that opens the dialog. Both paths end in
 * applyLayout, which stores the grid, broadcasts the change and finishes.
 */
package com.calvafen.mid.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * Picks rows x columns for the desktop grid (extra "isOut" true) or the drawer grid (false). The
 * rows run along the long side of the screen in portrait. The choice is saved in
 * UtiliesDimension and the home screen is rebuilt (DesktopChangeTool).
 */
public class DesktopChangeActivity extends Activity {
	/**
	 * Smallest count allowed on either axis in the custom dialog; seek bar progress 0 stands for
	 * MIN_CELLS.
	 */
	private static final int MIN_CELLS = 2;
	private boolean isOut;
	private UtiliesDimension dimension;
	/**
	 * Each entry is {rows, cols}; the list view shows one row more than this list holds.
	 */
	private final ArrayList<int[]> choices = new ArrayList<int[]>();
	/**
	 * Default grid for this mode as rows/cols; its list entry gets the recommend label.
	 */
	private int[] original;
	/**
	 * Grid in use when the activity opened; its entry is shown checked, and it sets the starting
	 * positions of the dialog's bars.
	 */
	private int[] current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desktop_layout_size);
		// Without the extra, the desktop grid is edited.
		isOut = getIntent().getBooleanExtra("isOut", true);
		dimension = UtiliesDimension.getInstance(this);
		int[] origLongShort = dimension.getOriginalLayout(isOut);
		original = toRowCol(origLongShort[0], origLongShort[1]);
		current = isOut ? toRowCol(dimension.getLongAxisCells(), dimension.getShortAxisCells())
				: toRowCol(dimension.getAppLongAxisCells(), dimension.getAppShortAxisCells());
		String[] items = getResources().getStringArray(
				isOut ? R.array.row_col_array_outSide : R.array.row_col_array_inSide);
		for (String item : items) {
			// Splits on runs of non-digits, so an entry such as "4 x 5" gives {"4","5"} and only
			// the first two numbers are used; an entry must start with a digit, because a leading
			// non-digit gives an empty first part that parseInt rejects.
			String[] parts = item.split("[^0-9]+");
			choices.add(new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) });
		}
		// Putting the default grid first whenever the presets lack it means the recommended entry
		// is always offered.
		if (indexOf(original) < 0) {
			choices.add(0, original);
		}
		// This runs after the default grid may have been added, so a current grid equal to the
		// default is not listed twice.
		if (indexOf(current) < 0) {
			choices.add(current);
		}
		TextView title = (TextView) findViewById(R.id.layout_size_title);
		title.setText(isOut ? R.string.main_desktop_setTitle : R.string.app_desktop_setTitle);
		ListView listView = (ListView) findViewById(R.id.layout_size_listview);
		listView.setAdapter(new ChoiceAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position choices.size() is the extra last row that ChoiceAdapter adds for the
				// custom entry.
				if (position < choices.size()) {
					applyLayout(choices.get(position)[0], choices.get(position)[1]);
				} else {
					showCustomDialog();
				}
			}
		});
	}

	/**
	 * Linear search that compares both numbers; returns -1 when absent.
	 */
	private int indexOf(int[] rowCol) {
		for (int i = 0; i < choices.size(); i++) {
			if (choices.get(i)[0] == rowCol[0] && choices.get(i)[1] == rowCol[1]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * In landscape the long axis holds the columns, so the pair is swapped: long 5 and short 4
	 * give {5,4} in portrait and {4,5} in landscape.
	 */
	private int[] toRowCol(int longCells, int shortCells) {
		return dimension.isPortrait() ? new int[] { longCells, shortCells }
				: new int[] { shortCells, longCells };
	}

	/**
	 * Saves the grid, marks it changed unless it is the default one, and rebuilds the home screen.
	 */
	public void applyLayout(int rows, int cols) {
		// Inverse of toRowCol, turning the chosen rows/cols back into long and short axis counts.
		int longCells = dimension.isPortrait() ? rows : cols;
		int shortCells = dimension.isPortrait() ? cols : rows;
		if (isOut) {
			dimension.setLongAxisCells(longCells);
			dimension.setShortAxisCells(shortCells);
		} else {
			dimension.setAppLongAxisCells(longCells);
			dimension.setAppShortAxisCells(shortCells);
		}
		// The change flag is false when the chosen grid equals the default for this mode, and true
		// otherwise.
		dimension.setChangeTag(this, isOut, !dimension.isOrigalLayout(isOut, longCells, shortCells));
		Intent intent = new Intent(DesktopChangeTool.ACTION_DESKTOP_CHANGE);
		// Limits delivery to this package, where DesktopChangeTool's receiver reloads the
		// dimensions and recreates the launcher.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}

	private void showCustomDialog() {
		// The desktop is capped at MAX_SHORT_CELLS on both axes, the drawer's long axis at MAX_LONG_CELLS.
		final int maxLong = isOut ? dimension.MAX_SHORT_CELLS : dimension.MAX_LONG_CELLS;
		// Rows follow the long-axis limit in portrait and the short-axis limit in landscape;
		// columns take the other limit.
		final int maxRows = dimension.isPortrait() ? maxLong : dimension.MAX_SHORT_CELLS;
		final int maxCols = dimension.isPortrait() ? dimension.MAX_SHORT_CELLS : maxLong;
		View view = LayoutInflater.from(this).inflate(R.layout.set_row_col, null);
		final SeekBar rowBar = (SeekBar) view.findViewById(R.id.setRowSeekBar);
		final SeekBar colBar = (SeekBar) view.findViewById(R.id.setColSeekBar);
		final TextView rowResult = (TextView) view.findViewById(R.id.rowResult);
		final TextView colResult = (TextView) view.findViewById(R.id.colResult);
		// Bars start at 0, so their maximum is offset: a limit of 6 rows gives setMax(4), and
		// progress 4 is shown as 6.
		rowBar.setMax(maxRows - MIN_CELLS);
		colBar.setMax(maxCols - MIN_CELLS);
		// The current grid is clamped to the limit, so a grid larger than the dialog allows starts
		// at the maximum.
		rowBar.setProgress(Math.min(maxRows, current[0]) - MIN_CELLS);
		colBar.setProgress(Math.min(maxCols, current[1]) - MIN_CELLS);
		// Labels are read back from the bars after setProgress, so they show the clamped values.
		rowResult.setText(String.valueOf(rowBar.getProgress() + MIN_CELLS));
		colResult.setText(String.valueOf(colBar.getProgress() + MIN_CELLS));
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// One listener serves both bars and picks the label to update by comparing the
				// bar's identity.
				TextView result = seekBar == rowBar ? rowResult : colResult;
				result.setText(String.valueOf(progress + MIN_CELLS));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		rowBar.setOnSeekBarChangeListener(listener);
		colBar.setOnSeekBarChangeListener(listener);
		new RuiAlertDialog.Builder(this).setTitle(R.string.set_row_col_title).setView(view)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(DesktopChangeActivity.this, R.string.custom_set_rowcol_toast,
								Toast.LENGTH_SHORT).show();
						// The bars are read when OK is pressed; Cancel leaves the stored grid
						// unchanged.
						applyLayout(rowBar.getProgress() + MIN_CELLS, colBar.getProgress() + MIN_CELLS);
					}
				}).setNegativeButton(R.string.button_cancel, null).show();
	}

	private class ChoiceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row for the custom entry.
			return choices.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < choices.size() ? choices.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets both the text and the check state to
			// leave no stale values on a reused view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.desktop_layout_size_item, parent, false);
			}
			RadioButton radio = (RadioButton) convertView.findViewById(R.id.desktop_change_item_radionButton);
			TextView text = (TextView) convertView.findViewById(R.id.desktop_change_item_text);
			if (position < choices.size()) {
				int[] rowCol = choices.get(position);
				String label = rowCol[0] + " x " + rowCol[1];
				if (rowCol[0] == original[0] && rowCol[1] == original[1]) {
					label += " " + getString(R.string.row_col_recommend);
				}
				text.setText(label);
				// Only the grid in use when the activity opened is checked; the custom row never
				// is.
				radio.setChecked(rowCol[0] == current[0] && rowCol[1] == current[1]);
			} else {
				text.setText(R.string.set_row_col_title);
				radio.setChecked(false);
			}
			return convertView;
		}
	}
}
