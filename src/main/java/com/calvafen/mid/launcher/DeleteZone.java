/*
 * Drop zone that appears while a drag is in progress and removes whatever item is dropped on it.
 * onDragStart fades and slides the zone in, and onDragEnd slides it out again; mTrashMode pairs
 * the two, so an end with no matching start does nothing. While the dragged view is over the zone,
 * onDragEnter tints it with the delete color and onDragExit clears the tint. On drop, widgets and
 * folders get extra cleanup, and then every item goes through the launcher's
 * removeAndUpdateInDesktop.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mid.launcher.layoutdesktop.AllAppsToFoldersTools;
import com.dorletec.mid.launcher.R;

/**
 * Drop zone shown during a drag; an item dropped on it is removed from the desktop, the dock or
 * its folder.
 */
public class DeleteZone extends DropZone {
	/**
	 * Default for the direction attribute; with 1, slide() moves the zone along y (entering from
	 * the top), and any other value moves it along x.
	 */
	private static final int ORIENTATION_HORIZONTAL = 1;
	/**
	 * Length in milliseconds of both the in and the out animation sets.
	 */
	private static final int ANIMATION_DURATION = 200;

	/**
	 * True from a drag start with non-null info until the next onDragEnd; it keeps onDragEnd from
	 * playing the out animation when the zone was never shown.
	 */
	protected boolean mTrashMode;
	/**
	 * Built lazily by createAnimations and then reused for every later drag.
	 */
	protected AnimationSet mInAnimation;
	protected AnimationSet mOutAnimation;
	protected final int[] mLocation = new int[2];
	protected final RectF mRegion = new RectF();

	private final int mOrientation;
	private final Paint mTrashPaint = new Paint();
	private TextView mText;

	public DeleteZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeleteZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int color = context.getResources().getColor(R.color.delete_color_filter);
		// SRC_ATOP paints the dragged view's opaque pixels in the delete color and keeps its
		// transparent areas transparent.
		mTrashPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		// The direction is read once; mOrientation is final, so the slide axis cannot change after
		// construction.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeleteZone, defStyle, 0);
		mOrientation = a.getInt(R.styleable.DeleteZone_direction, ORIENTATION_HORIZONTAL);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ImageView icon = (ImageView) findViewById(R.id.delete_zone_icon);
		if (icon != null) {
			// With no icon view in the layout, no transition source is set from here, and
			// onDragStart checks mTransition for null before resetting it.
			setTransitionFrom(icon.getDrawable());
		}
		mText = (TextView) findViewById(R.id.delete_text);
	}

	/**
	 * Does nothing when the layout has no delete_text view.
	 */
	public void setText(int resId) {
		if (mText != null) {
			mText.setText(resId);
		}
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Items whose container is -1 are refused; the cast requires every dragged object to be an
		// ItemInfo, and anything else throws ClassCastException.
		return ((ItemInfo) dragInfo).container != -1;
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		ItemInfo item = (ItemInfo) dragInfo;
		// A widget is removed from the launcher, and its id is also deleted from the app widget
		// host.
		if (item instanceof LauncherAppWidgetInfo) {
			LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) item;
			mLauncher.removeAppWidget(widget);
			mLauncher.getAppWidgetHost().deleteAppWidgetId(widget.appWidgetId);
		} else if (item instanceof UserFolderInfo) {
			mLauncher.removeFolder((UserFolderInfo) item);
			AllAppsToFoldersTools.getInstance(mLauncher).updateFolderInfoHashMap((UserFolderInfo) item);
		}
		// Runs for every item type, including widgets and folders after their extra cleanup above.
		mLauncher.removeAndUpdateInDesktop(item);
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		super.onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
		// The tint lasts only while the drag is over this zone; onDragExit passes null to restore
		// normal drawing.
		dragView.setPaint(mTrashPaint);
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		super.onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
		dragView.setPaint(null);
	}

	public void onDragStart(DragSource source, Object info, int dragAction) {
		if (info != null) {
			mTrashMode = true;
			createAnimations();
			if (mTransition != null) {
				mTransition.resetTransition();
			}
			startAnimation(mInAnimation);
			setVisibility(VISIBLE);
		}
	}

	public void onDragEnd() {
		if (mTrashMode) {
			mTrashMode = false;
			startAnimation(mOutAnimation);
			setVisibility(GONE);
		}
	}

	/** Slides the zone in from the top (or the left) and out again. */
	protected void createAnimations() {
		if (mInAnimation == null) {
			mInAnimation = new AnimationSet(true);
			mInAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			// RELATIVE_TO_SELF values are fractions of the view's own size, so -1 starts the zone
			// one full height (or width) before its final place.
			mInAnimation.addAnimation(slide(-1.0f, 0.0f));
			mInAnimation.setDuration(ANIMATION_DURATION);
		}
		if (mOutAnimation == null) {
			mOutAnimation = new AnimationSet(true);
			mOutAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
			mOutAnimation.addAnimation(slide(0.0f, -1.0f));
			mOutAnimation.setDuration(ANIMATION_DURATION);
		}
	}

	private Animation slide(float from, float to) {
		if (mOrientation == ORIENTATION_HORIZONTAL) {
			// Horizontal zones move on y; on a 60 px tall zone, from -1 gives a start offset of
			// -60 px, so the zone drops in from the top.
			return new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		}
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF,
				to, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
	}
}
