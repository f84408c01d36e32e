package com.calvafen.mid.launcher;

/**
 * Pages a view while a drag rests at its left or right edge.
 */
public interface DragScroller {
	void scrollLeft();

	void scrollRight();
}
