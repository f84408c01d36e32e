package com.calvafen.mid.launcher;

import android.view.View;

/**
 * A view a drag can start from.
 */
public interface DragSource {
	void setDragController(DragController dragger);

	void onDropCompleted(View target, boolean success);
}
