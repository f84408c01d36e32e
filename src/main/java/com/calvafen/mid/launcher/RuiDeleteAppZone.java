/*
 * Serves as a drag-and-drop target that uninstalls the app behind a dragged launcher item. When a
 * drag starts, onDragStart shows this zone and the launcher's own delete zone and registers this
 * zone's screen rectangle with the drag controller. While the item hovers over the zone,
 * onDragEnter and onDragExit run the icon transition and tint the drag view. On release,
 * acceptDrop checks the item type and its package, showing a toast when it refuses. onDrop then
 * opens the system uninstall screen, and onDragEnd hides both zones.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.mid.launcher.downloadapps.DownLoadAppsInfo;
import com.calvafen.mid.launcher.downloadapps.SessionApps;
import com.dorletec.mid.launcher.R;

import java.util.List;

public class RuiDeleteAppZone extends DeleteZone {

	private DeleteZone deleteZone;

	/**
	 * Codes passed to toastShow; each selects which string resource the toast shows.
	 */
	private static final int NOT_APP = 1; // 非应用删除
	private static final int SYSTEM_APP = 2; // 系统应用

	private static final int NOT_APP_SHORTCUT = 3; // 非应用快捷方式不允许卸载

	private static final int WIDGET = 4; // widget      

	private static final int NOINTALL = 5; // 没有安装不能删除
	
	/**
	 * Created on first use and then reused, so repeated refusals update one toast instead of
	 * queuing new ones.
	 */
	private Toast mToast = null; 

	/**
	 * Set on the drag view while it is over the zone and cleared on exit.
	 */
	private final Paint mTrashPaint = new Paint();
	
	private TextView unInstallText;

	public RuiDeleteAppZone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources res = context.getResources();
		final int dragColor = res.getColor(R.color.delete_color_filter);
		// SRC_ATOP paints the delete colour only where the drag view already has pixels, so the
		// item's outline stays the same.
		mTrashPaint.setColorFilter(new PorterDuffColorFilter(dragColor,
				PorterDuff.Mode.SRC_ATOP));

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RuiDeleteAppZone, defStyle, 0);

		a.recycle();
	}

	public RuiDeleteAppZone(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		ImageView deleteIcon = (ImageView) findViewById(R.id.uninstall_zone_icon);
		unInstallText = (TextView) findViewById(R.id.uninstall_zone_text);

		// The icon's drawable must be a TransitionDrawable or this cast throws; mTransition must
		// be set here before any drag enter or exit callback uses it.
		mTransition = (TransitionDrawable) deleteIcon.getDrawable();
	}
	
	/**
	 * Refuses widgets and folders with a toast and accepts any other item that is neither an app
	 * nor a shortcut. Download entries pass only if they are not one of the two SessionApps
	 * components and their package is installed. Other shortcuts pass only if their package
	 * resolves and is not a system app.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		ItemInfo item = (ItemInfo) dragInfo;

		boolean isAcceptDrop = false;

		if (!(item instanceof AppInfo || item instanceof ShortcutInfo)) {
			if (item instanceof CustomWidget
					|| item instanceof LauncherAppWidgetInfo) {
				toastShow(WIDGET);
			} else if (item instanceof UserFolderInfo) {
				toastShow(NOT_APP);
			} else {
				isAcceptDrop = true;
			}
		} else {
			// An AppInfo (from the app list or the dock) is wrapped as a ShortcutInfo so the
			// ShortcutInfo cast below can read its intent.
			if (item instanceof AppInfo) {
				item = new ShortcutInfo((AppInfo) item);
			}

			// Download entries are checked by a scan of installed packages instead of
			// getPackageInfo, and each refusal shows its own toast.
			if (item instanceof DownLoadAppsInfo) {
				DownLoadAppsInfo dlainfo = (DownLoadAppsInfo) item;
				if (!dlainfo.componentName.equals(SessionApps.RUITHEME)
						&& !dlainfo.componentName
								.equals(SessionApps.HELPERFOR91)) {
					if (isInstall(dlainfo.componentName.getPackageName())) {
						return true;
					} else {
						toastShow(NOINTALL);
					}
					
				} else {
					toastShow(NOT_APP);
				}
			} else {
				PackageInfo pInfo;

				String pakName = null;
				// A shortcut with no intent or no component throws here and is refused without a
				// toast, because isAcceptDrop is still false.
				try {
					pakName = ((ShortcutInfo) item).getIntent().getComponent()
							.getPackageName();
				} catch (NullPointerException e) {
					return isAcceptDrop;
				}
				// A package the PackageManager does not know is refused without a toast.
				try {
					pInfo = mLauncher.getPackageManager().getPackageInfo(
							pakName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				if (isSystemApp(pInfo)) {
					toastShow(SYSTEM_APP);
					isAcceptDrop = false;
				} else {
					isAcceptDrop = true;
				}
			}
		}
		return isAcceptDrop;
	}

	@Override
	public void onDrop(final DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		ItemInfo item = (ItemInfo) dragInfo;
		// Same wrapping as in acceptDrop, so the ShortcutInfo cast below holds for every AppInfo.
		if (item instanceof AppInfo) {
			item = new ShortcutInfo((AppInfo) item);
		}

		String pakName = null;

		// Only items that have an intent reach the uninstall request; for any other item the drop
		// does nothing.
		if (item instanceof ShortcutInfo && ((ShortcutInfo) item).getIntent() != null) {

			pakName = ((ShortcutInfo) item).getIntent().getComponent()
					.getPackageName();
			
			// Any exception from launching the uninstall screen, for example when no activity
			// handles ACTION_DELETE, is printed instead of ending the drop callback.
			try {
				uninstallAPK(pakName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the FLAG_SYSTEM bit is set in the application flags, whatever the other bits hold.
	 */
	public boolean isSystemApp(PackageInfo pInfo) {
		return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	private void uninstallAPK(String pakeName) {
		// For a package named com.example.app this builds the URI package:com.example.app, which
		// ACTION_DELETE needs to pick the app to remove.
		Uri uri = Uri.parse("package:" + pakeName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		mLauncher.startActivity(intent);
		
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		ItemInfo item = (ItemInfo) dragInfo;
		// The highlight applies only to shortcuts or to items whose container is -1; other items
		// get no transition and no tint.
		if (item instanceof ShortcutInfo || item.container == -1) {
			mTransition.startTransition(280);
			dragView.setPaint(mTrashPaint);
		}
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		ItemInfo item = (ItemInfo) dragInfo;

		if (item instanceof ShortcutInfo || item.container == -1) {
			// Reversing and then resetting puts the drawable straight back on its first layer, so
			// the next enter runs the 280 ms transition from the start.
			mTransition.reverseTransition(280);
			mTransition.resetTransition();
			dragView.setPaint(null);
		}
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {

		// Fetched once from the launcher and kept; onDragEnd uses it, so a drag must start here
		// before it ends.
		if (deleteZone == null) {
			deleteZone = mLauncher.getDeleteZone();
		}
		ItemInfo item = (ItemInfo) info;
		if (item != null) {
			// Marks the zones as shown, so onDragEnd only hides them after a drag that began with
			// a non-null item.
			mTrashMode = true;

			createAnimations();

			// The region is the view's on-screen box. For example, a location of (0, 1180) and a
			// size of 720 by 100 give the region (0, 1180, 720, 1280).
			final int[] loc = mLocation;
			getLocationOnScreen(loc);
			mRegion.set(loc[0], loc[1], loc[0] + getRight() - getLeft(), loc[1]
					+ getBottom() - getTop());
			mDragController.setDeleteRegion(mRegion);

			if (item instanceof ShortcutInfo || item.container == -1) {
				mTransition.resetTransition();
			}

			startAnimation(mInAnimation);
			setVisibility(View.VISIBLE);

			// Both zones play the same mInAnimation instance so that they appear together.
			deleteZone.startAnimation(mInAnimation);
			deleteZone.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDragEnd() {
		if (mTrashMode) {
			mTrashMode = false;
			// Clearing the region stops the drag controller from treating that area as a delete
			// target once the drag is over.
			mDragController.setDeleteRegion(null);

			startAnimation(mOutAnimation);
			setVisibility(View.GONE);

			deleteZone.startAnimation(mOutAnimation);
			deleteZone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Centres the shared toast and replaces its text with the message for the given code before
	 * showing it again.
	 */
	private void toastShow(int type){
		if (mToast == null) {
			mToast = Toast.makeText(mLauncher, "", Toast.LENGTH_LONG);
		}
		
		String info = null;		
		switch (type) {
		case NOT_APP:
			info = mLauncher.getString(R.string.notapps);
			break;

		case SYSTEM_APP:
			info = mLauncher.getString(R.string.systemitem);
			break;

		case NOT_APP_SHORTCUT:
			info = mLauncher.getString(R.string.notappshortcut);
			break;

		case WIDGET:
			info = mLauncher.getString(R.string.widgetshortcut);
			break;

		case NOINTALL:
			info = mLauncher.getString(R.string.noinstall);
			break;
			
		default:
			break;
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setText(info);
		mToast.show();
	}
	
	/**
	 * Scans the whole installed-package list on every call and stops at the first exact name
	 * match; returns false when nothing matches or the list is empty.
	 */
	private boolean isInstall(String packageName){
		boolean isInstalled = false;
		List<PackageInfo> packageInfo = mLauncher.getPackageManager().getInstalledPackages(0);
        for (int j = 0; j < packageInfo.size(); j++) {

            if (packageName.equals(packageInfo.get(j).packageName)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
	}
	
	@Override
	public void setText(int id){
		// unInstallText is only set in onFinishInflate, so this works only after inflation has
		// finished.
		unInstallText.setText(id);
	}
}
