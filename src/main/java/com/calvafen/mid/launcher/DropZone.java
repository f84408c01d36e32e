package com.calvafen.mid.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A drop zone shown during a drag (the delete and the information zones): its icon's transition
 * runs while a drag is over it and is reset when the drag leaves.
 */
public abstract class DropZone extends LinearLayout implements DropTarget, DragController.DragListener {
	protected static final int TRANSITION_DURATION = 250;

	protected Launcher mLauncher;
	protected DragController mDragController;
	protected TransitionDrawable mTransition;

	public DropZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DropZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Takes the icon's drawable as the transition when it is one. */
	protected void setTransitionFrom(Drawable d) {
		if (d instanceof TransitionDrawable) {
			mTransition = (TransitionDrawable) d;
		}
	}

	public void setLauncher(Launcher launcher) {
		mLauncher = launcher;
	}

	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (mTransition != null) {
			mTransition.startTransition(TRANSITION_DURATION);
		}
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		if (mTransition != null) {
			mTransition.resetTransition();
		}
	}
}
