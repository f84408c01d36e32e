/*
 * Renders every workspace screen into a scaled thumbnail bitmap and holds the display metrics and
 * shared decoded images used by the thumbnail grid. The constructor stores the launcher, computes
 * the metrics, creates a handler and posts the decoding of four resources. getThumbnaiAllBitmaps
 * then fills bmlist with one snapshot per CellLayout plus the add tile while room remains.
 */
package com.calvafen.mid.launcher.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.calvafen.mid.launcher.CellLayout;
import com.calvafen.mid.launcher.Launcher;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailManagerImpl implements IThumbnaiManagerl {

	public List<Bitmap> bmlist;

	/**
	 * Static, so the latest constructor call sets the launcher for every manager and for
	 * ItemView's click handlers.
	 */
	static Launcher mLauncher;

	public static Bitmap bm = null;

	public static Drawable onLongClickBack = null;
	public static Bitmap bmNoDefault = null;
	public static Bitmap bmOnDefault = null;
	ThumbParentGroup thumbparentGroup;
	private float itemW;
	private float itemH;
	public int screenw;
	public int screenH;
	public int colNum;
	public int rolNum;
	public int paddingLeft;
	public int paddingTop;
	Handler handler;

	public ThumbnailManagerImpl(ThumbParentGroup thumbparentGroup, Launcher launcher) {
		this.thumbparentGroup = thumbparentGroup;
		mLauncher = launcher;
		init();
		bmlist = new ArrayList<Bitmap>();
		// new Handler() binds to the constructing thread's Looper, so construction needs such a
		// thread; the four static images stay null until the posted Runnable runs.
		handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				bm = BitmapFactory.decodeResource(mLauncher.getResources(), R.drawable.thumbnail_add_nopress);
				onLongClickBack = new BitmapDrawable(BitmapFactory.decodeResource(mLauncher.getResources(), R.drawable.thumbnail_onlogclick));
				bmNoDefault = BitmapFactory.decodeResource(mLauncher.getResources(), R.drawable.thumbnail_default_nopress);
				bmOnDefault = BitmapFactory.decodeResource(mLauncher.getResources(), R.drawable.thumbnail_default_onpress);

			}
		});
	}

	public void init() {
		DisplayMetrics dm = new DisplayMetrics();
		mLauncher.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenw = dm.widthPixels;
		screenH = dm.heightPixels;
		colNum = 3;
		rolNum = 3;
		paddingLeft = screenw * 5 / 100;
		paddingTop = screenH * 5 / 100;
		// The division is done in int before widening, so a 1280x800 display gives 341.0 and
		// 213.0.
		itemW = (screenw - paddingLeft * (rolNum + 1)) / 3;
		itemH = (screenH - paddingTop * (colNum + 1)) / 3;
	}

	@Override
	public void getThumbnaiAllBitmaps(ViewGroup viewgroup) {
		bmlist.clear();
		int count = viewgroup.getChildCount();
		// The first screen's size sets the scale for all of them, so the workspace needs at least
		// one laid-out child; a width of 1280 against itemW 341 scales by about 0.266.
		CellLayout cell = (CellLayout) viewgroup.getChildAt(0);
		final float width = cell.getWidth();
		final float height = cell.getHeight();
		final float scaleW = itemW / width;
		final float scaleH = itemH / height;
		for (int i = 0; i < count; i++) {
			CellLayout cellLayout = (CellLayout) viewgroup.getChildAt(i);
			Bitmap bitmap = Bitmap.createBitmap((int) itemW, (int) itemH, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.scale(scaleW, scaleH);
			// Shifting by the negative padding draws the content area from the bitmap origin.
			c.translate(-(cellLayout.getLeftPadding()), -(cellLayout.getTopPadding()));
			cellLayout.dispatchDraw(c);
			bmlist.add(bitmap);
		}
		// Appends the add tile only while fewer than nine screens exist, so a full 3x3 grid has
		// none.
		if (bmlist.size() < 9) {
			bmlist.add(bm);
		}
	}

}
