package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorletec.mid.launcher.R;

/**
 * First-run guide of the home screen, each step shown once: 1 points at the all-apps handle,
 * 2 shows the fling hint after coming back from all apps, 3 explains the screen of capacity
 * folders when it is paged to.
 */
public class WorkspaceCling extends RelativeLayout {
	private static final String KEY_FIRST = "workspace_cling_first";
	private static final String KEY_SECOND = "workspace_cling_second";
	private static final String KEY_THIRD = "workspace_cling_third";
	private static final String KEY_HOME_TO_APP = "home_to_app_count";

	private Workspace mWorkspace;
	private RelativeLayout mFirst;
	private RelativeLayout mSecond;
	private RelativeLayout mThird;
	private ImageView mFirstPointer;
	private ImageView mThirdKnow;

	public WorkspaceCling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFirst = (RelativeLayout) findViewById(R.id.workspace_first);
		mSecond = (RelativeLayout) findViewById(R.id.workspace_second);
		mThird = (RelativeLayout) findViewById(R.id.workspace_third);
		mFirstPointer = (ImageView) findViewById(R.id.workspace_first_pointer);
		mThirdKnow = (ImageView) findViewById(R.id.workspace_third_iknow);
	}

	public void setWorkspace(Workspace workspace) {
		mWorkspace = workspace;
	}

	public RelativeLayout getWorkspaceFirst() {
		return mFirst;
	}

	public ImageView getWorkspaceFirstPointer() {
		return mFirstPointer;
	}

	public ImageView getWorkspaceThirdKnow() {
		return mThirdKnow;
	}

	private SharedPreferences prefs() {
		return UtiliesDimension.getsPreferences(getContext());
	}

	public void saveHomeToAppCount(int count) {
		prefs().edit().putInt(KEY_HOME_TO_APP, count).commit();
	}

	public int getHomeToAppCount() {
		return prefs().getInt(KEY_HOME_TO_APP, 0);
	}

	/** Shows one step (once, by its key) and hides the others. */
	private boolean showStep(View step, String key) {
		if (prefs().getBoolean(key, false)) {
			return false;
		}
		prefs().edit().putBoolean(key, true).commit();
		mFirst.setVisibility(step == mFirst ? VISIBLE : GONE);
		mSecond.setVisibility(step == mSecond ? VISIBLE : GONE);
		mThird.setVisibility(step == mThird ? VISIBLE : GONE);
		setVisibility(VISIBLE);
		return true;
	}

	/** On a page turn of the home screen. */
	public void showCapacityGuide() {
		if (mWorkspace == null || !mWorkspace.isShown() || getVisibility() == VISIBLE) {
			return;
		}
		if (getHomeToAppCount() == 0) {
			if (showStep(mFirst, KEY_FIRST)) {
				((Launcher) getContext()).getHandleView().startAlphaAnimation();
			}
			return;
		}
		View next = mWorkspace.getChildAt(mWorkspace.getIndicatorScreen());
		if (next instanceof CellLayout && ((CellLayout) next).isAllAppsToFolders()) {
			showStep(mThird, KEY_THIRD);
		}
	}

	/** On the way back from all apps to the home screen. */
	public void showCapacityPreGuide() {
		showStep(mSecond, KEY_SECOND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mSecond.getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
		return true;
	}
}
