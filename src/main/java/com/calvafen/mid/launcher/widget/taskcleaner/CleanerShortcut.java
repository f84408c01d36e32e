package com.calvafen.mid.launcher.widget.taskcleaner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.calvafen.mid.launcher.widget.WidgetShortcut;
import com.dorletec.mid.launcher.R;

/**
 * The task cleaner widget: an icon over the share of memory in use. A tap kills the background
 * processes off the white list and tells how much memory that freed.
 */
public class CleanerShortcut extends WidgetShortcut {

	public CleanerShortcut(Context context, AttributeSet attrs) {
		super(context, attrs, R.drawable.cleaner_bg);
		long[] memory = CleanerUtilise.getMemory(context);
		updateMemory(memory[0], memory[1]);
	}

	public void setViewDrawable(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
	}

	public void updateMemory(long avail, long total) {
		if (total > 0) {
			setText((total - avail) * 100 / total + "%");
		}
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		long before = CleanerUtilise.getMemory(context)[0];
		CleanerUtilise.clean(context);
		long[] after = CleanerUtilise.getMemory(context);
		long freedMb = (after[0] - before) / (1024 * 1024);
		if (freedMb > 0) {
			Toast.makeText(context, context.getString(R.string.taskCleaner_saveMemory, freedMb),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.taskCleaner_notsaveMemory, Toast.LENGTH_SHORT).show();
		}
		CleanerUtilise.sendState(context);
	}
}
