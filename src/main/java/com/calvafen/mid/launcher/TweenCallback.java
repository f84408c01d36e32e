/*
 * Callbacks for a tween: start, each value change with its delta, and finish.
 */
package com.calvafen.mid.launcher;

public interface TweenCallback {
	public void onTweenValueChanged(float value, float delta);

	public void onTweenStarted();

	public void onTweenFinished();
}
