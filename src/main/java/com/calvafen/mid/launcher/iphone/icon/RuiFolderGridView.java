package com.calvafen.mid.launcher.iphone.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UserFolderInfo;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

/**
 * The preview of a desktop folder: the folder background with the icons of its first nine items
 * drawn in a grid. The picture is composed off the main thread by BitmapCache.
 */
public class RuiFolderGridView extends ImageView {
	private final ArrayList<ShortcutInfo> mItems = new ArrayList<ShortcutInfo>();
	private int mVersion = 0;

	public RuiFolderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.ic_launcher_folder);
	}

	public void addChilds(UserFolderInfo info) {
		mItems.clear();
		mItems.addAll(info.contents);
		refresh();
	}

	public void addChild(ShortcutInfo info) {
		mItems.add(info);
		refresh();
	}

	/** index matches the folder's contents list. */
	public void removeChild(int index) {
		if (index >= 0 && index < mItems.size()) {
			mItems.remove(index);
			refresh();
		}
	}

	public void removeChild(ShortcutInfo info) {
		if (mItems.remove(info)) {
			refresh();
		}
	}

	private void refresh() {
		final int version = ++mVersion;
		ArrayList<ShortcutInfo> shown = new ArrayList<ShortcutInfo>();
		for (ShortcutInfo item : mItems) {
			if (item.getIntent() != null && item.getIntent().getComponent() != null) {
				shown.add(item);
			}
		}
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_folder);
		BitmapCache.getInstance(getContext()).getFolderBitmap(background, shown, getContext(),
				new BitmapCache.FolderCallback() {
					@Override
					public void callback(Drawable bd) {
						// Only the newest composition is shown.
						if (version == mVersion && bd != null) {
							setImageDrawable(bd);
						}
					}
				});
	}
}
