package com.calvafen.mid.launcher.thumbnail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvafen.mid.launcher.Launcher;

/**
 * Holder of the screen-edit grid, shown instead of the drag layer (Back is handled by Launcher).
 */
public class ThumbParentGroup extends FrameLayout {
	private Launcher mLauncher;
	private ScreenEditManager mScreenEditManager;

	public ThumbParentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Launcher launcher) {
		mLauncher = launcher;
	}

	public void setScreenEditManager(ScreenEditManager manager) {
		mScreenEditManager = manager;
	}
}
