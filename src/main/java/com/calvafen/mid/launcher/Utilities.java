/*
 * Turns app icons and bitmaps into bitmaps of the launcher's shortcut icon size, and builds folder
 * icons. Every icon path ends in drawableToIcon, which draws a drawable scaled into a new ARGB
 * bitmap sized from UtiliesDimension. createFolderIconBitmap first sizes the background that way,
 * then lays up to nine icons over it with a shared Paint that filters and anti-aliases.
 */
package com.calvafen.mid.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon helpers: launcher-sized app icons and folder icons.
 */
public final class Utilities {

	private static final Paint sPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private Utilities() {
	}

	public static boolean isUnderICS() {
		// ICE_CREAM_SANDWICH is API level 14, so this is true on API 13 and below.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * The first launcher activity of the package, or null when it has none.
	 */
	public static ResolveInfo getResolveInfoByPackageName(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		// Only launcher activities of this one package match; when several do, the
		// PackageManager's first result is taken.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * The icon of the component (or, failing that, of the resolve info or the package), at launcher
	 * icon size.
	 */
	public static Bitmap getAndChangeIcon(Context context, String packageName, ResolveInfo info,
			ComponentName component) {
		PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		// The icon is tried in order: the component's activity icon, then the resolve info's icon,
		// then the package's application icon, and finally the system default activity icon when
		// the package is not found.
		try {
			icon = pm.getActivityIcon(component);
		} catch (Exception e) {
			if (info != null) {
				icon = info.loadIcon(pm);
			} else {
				try {
					icon = pm.getApplicationIcon(packageName);
				} catch (PackageManager.NameNotFoundException e1) {
					icon = pm.getDefaultActivityIcon();
				}
			}
		}
		return drawableToIcon(context, icon);
	}

	public static Bitmap changedBitmapToRuiSize(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return drawableToIcon(context, new BitmapDrawable(context.getResources(), bitmap));
	}

	/**
	 * A bitmap from the resources made into a launcher icon.
	 */
	public static Bitmap getRuiIcon(Context context, Bitmap bitmap) {
		return changedBitmapToRuiSize(context, bitmap);
	}

	private static Bitmap drawableToIcon(Context context, Drawable icon) {
		UtiliesDimension uti = UtiliesDimension.getInstance(context);
		int width = uti.getShortcutIconWidth();
		int height = uti.getShortcutIconHeight();
		// A zero or negative size from UtiliesDimension falls back to 48dp, which is 72x72 at
		// density 1.5.
		if (width <= 0 || height <= 0) {
			width = height = (int) (48 * context.getResources().getDisplayMetrics().density);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (icon != null) {
			Canvas canvas = new Canvas(bitmap);
			// The drawable's own bounds are saved and put back after drawing, so scaling it leaves
			// the drawable as it was; a null icon gives a blank transparent bitmap.
			Rect old = new Rect(icon.getBounds());
			icon.setBounds(0, 0, width, height);
			icon.draw(canvas);
			icon.setBounds(old);
			canvas.setBitmap(null);
		}
		return bitmap;
	}

	/**
	 * Draws the folder background and up to nine icons on a 3x3 grid over it.
	 */
	public static Bitmap createFolderIconBitmap(Bitmap folderBg, ArrayList<Bitmap> icons, Context context) {
		// folderBg must not be null, because changedBitmapToRuiSize returns null for it and its
		// size is read at once.
		Bitmap bg = changedBitmapToRuiSize(context, folderBg);
		int width = bg.getWidth();
		int height = bg.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bg, 0, 0, sPaint);
		int pad = width / 10;
		int gap = width / 20;
		// Worked for width 96: pad 9, gap 4, cell (96-18-8)/3 = 23, so icon 4 (the centre) lands
		// at left = top = 9 + 27 = 36. Icons are placed by list index, so a null or recycled one
		// leaves its cell empty.
		int cell = (width - 2 * pad - 2 * gap) / 3;
		int n = Math.min(9, icons.size());
		for (int i = 0; i < n; i++) {
			Bitmap icon = icons.get(i);
			if (icon == null || icon.isRecycled()) {
				continue;
			}
			int left = pad + (i % 3) * (cell + gap);
			int top = pad + (i / 3) * (cell + gap);
			canvas.drawBitmap(icon, null, new Rect(left, top, left + cell, top + cell), sPaint);
		}
		canvas.setBitmap(null);
		return result;
	}

	public static Drawable bitmap2Drawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
