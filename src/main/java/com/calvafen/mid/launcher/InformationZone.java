/*
 * Fades itself in when a drag of an IconItemInfo starts and hides when that drag ends. A dropped
 * item's package, taken from its intent's component or else its own componentName, opens the
 * system's app details screen; an item with no package is refused with a message. The icon
 * transition on enter and exit comes from DropZone.
 */
package com.calvafen.mid.launcher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.mid.launcher.R;

/**
 * Drop zone shown while an app or shortcut is dragged; dropping opens the system details screen
 * of its package.
 */
public class InformationZone extends DropZone {
	private TextView mText;
	private boolean mShowing;

	public InformationZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ImageView image = (ImageView) findViewById(R.id.info_zone_image);
		setTransitionFrom(image.getDrawable());
		mText = (TextView) findViewById(R.id.info_zone_text);
	}

	public void setText(int resId) {
		mText.setText(resId);
	}

	private static String packageOf(Object dragInfo) {
		if (dragInfo instanceof IconItemInfo) {
			Intent intent = ((IconItemInfo) dragInfo).getIntent();
			// When an intent exists its component is used even if null; componentName is read only
			// when there is no intent.
			ComponentName name = intent != null ? intent.getComponent()
					: ((IconItemInfo) dragInfo).componentName;
			if (name != null) {
				return name.getPackageName();
			}
		}
		return null;
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// Anything that is not an IconItemInfo, or has no component, is refused here, so onDrop
		// always has a package.
		if (packageOf(dragInfo) == null) {
			Toast.makeText(mLauncher, R.string.can_not_open_detail, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageOf(dragInfo), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mLauncher.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mLauncher, R.string.no_detail_setting, Toast.LENGTH_SHORT).show();
		}
	}

	public void onDragStart(DragSource source, Object info, int dragAction) {
		if (info instanceof IconItemInfo) {
			// mShowing records that this drag showed the zone, so onDragEnd hides only what
			// onDragStart showed.
			mShowing = true;
			if (mTransition != null) {
				// Puts the icon back to its first state before it fades in.
				mTransition.resetTransition();
			}
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_fast));
			setVisibility(VISIBLE);
		}
	}

	public void onDragEnd() {
		if (mShowing) {
			mShowing = false;
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_fast));
			setVisibility(GONE);
		}
	}
}
