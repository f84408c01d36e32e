package com.calvafen.mid.launcher;

import android.graphics.Rect;

/**
 * A view that can take a dragged item. x and y are screen coordinates of the finger.
 */
public interface DropTarget {
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo);

	boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo);

	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo, Rect recycle);

	// Implemented by View
	void getLocationOnScreen(int[] loc);

	int getWidth();

	int getHeight();

	boolean isShown();
}
