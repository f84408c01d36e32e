/*
 * Supplies the grid cells for the screen thumbnails held in screenEditManager.bmlist, reading the
 * list live so every change to it shows after the next notifyDataSetChanged. getView picks the
 * current-screen background and the default-screen marker by comparing each position with the
 * launcher's current and default indices. exchange moves one entry to a new index and, before it
 * touches the list, shifts those two indices so they keep pointing at the same screens.
 * setHideBitmap names one entry whose cell is left blank while a copy of it is being dragged.
 */
package com.calvafen.mid.launcher.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calvafen.mid.launcher.Launcher;
import com.dorletec.mid.launcher.R;

/**
 * Adapter over screenEditManager.bmlist, one cell per entry. An entry equal to ThumbnailManagerImpl.bm
 * is the add button and is drawn as a plain background with no delete or default controls.
 */
public class DateAdapter extends BaseAdapter {
    private Launcher mLauncher;
    private Bitmap backbm = null;
    private Bitmap DeleteBm = null;
    private Bitmap currentBack = null;
    private ScreenEditManager screenEditManager;
    /**
     * Entry whose cell getView makes invisible, matched with equals; null hides nothing.
     */
    private Bitmap hidebm;

    public DateAdapter(Launcher launcher, ScreenEditManager screenEditManager) {
        mLauncher = launcher;
        this.screenEditManager = screenEditManager;
        // Decoded once here and reused for every cell: currentBack for the current screen, backbm
        // for the others, DeleteBm for the delete control.
        backbm = BitmapFactory.decodeResource(mLauncher.getResources(),
                R.drawable.thumbnail_);
        DeleteBm = BitmapFactory.decodeResource(mLauncher.getResources(),
                R.drawable.delete_thumbnail);
        currentBack = BitmapFactory.decodeResource(mLauncher.getResources(),
                R.drawable.current_back);
    }

    public int getCount() {
        return screenEditManager.bmlist.size();
    }

    public Object getItem(int position) {
        return screenEditManager.bmlist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A list move, not a swap: the entries between posStart and posEnd each shift one step toward
     * posStart. For example, with the default screen at 2, moving 0 to 3 slides the old entries 1
     * to 3 down one, so the default becomes 1.
     */
    public void exchange(int posStart, int posEnd) {
        // 拖动缩略图时改变对应的主屏幕和当前屏幕设置
        Object dragBm = getItem(posStart);
        // 如果更换的缩略图刚好是主屏幕，则更改保存的主屏幕,并更新主屏号
        if (posStart == mLauncher.defaultWorkspace) {
            // The dragged entry is the default screen itself, so the default simply follows it to
            // posEnd.
            mLauncher.defaultWorkspace = posEnd;
            mLauncher.setDefaultWorkspace(mLauncher.defaultWorkspace);
            screenEditManager.updateDefaultWorkspace(mLauncher.defaultWorkspace);
        }
        // 如果主屏幕的前面的一个或多个缩略图和默认屏幕后面的缩略图交换位置，则把主屏幕+1或-1 同时更新保存的值
        else if ((posStart < mLauncher.defaultWorkspace &&
                posEnd >= mLauncher.defaultWorkspace) ||
                (posEnd <= mLauncher.defaultWorkspace &&
                        posStart > mLauncher.defaultWorkspace)) {
            // 如果当前缩略图由lefttopPosition向leftBottomPosition方向交换位置，则默认屏幕-1
            if (posStart < posEnd) {
                mLauncher.defaultWorkspace--;
            }
            // 如果当前缩略图由leftBottomPosition向lefttopPosition方向交换位置，则默认屏幕+1
            else {
                mLauncher.defaultWorkspace++;
            }
            mLauncher.setDefaultWorkspace(mLauncher.defaultWorkspace);
            screenEditManager.updateDefaultWorkspace(mLauncher.defaultWorkspace);
        }

        // 判断更换缩略图位置前，是否是当前屏幕，如果更换前的位置和当前屏幕一致，则只改变CurrentWorkspace
        int curruent = mLauncher.getCurrentWorkspace();
        // The current screen is only set here, not saved or pushed to screenEditManager like the
        // default.
        if (posStart == curruent) {
            mLauncher.setCurrentWorkspace(posEnd);
        } else if ((posStart < curruent && posEnd >= curruent) ||
                (posEnd <= curruent && posStart > curruent)) {
            if (posStart < posEnd) {
                curruent--;
            } else {
                curruent++;
            }
            mLauncher.setCurrentWorkspace(curruent);
        }

        // 交换bitmap
        if (posStart < posEnd) {
            // Inserting before removing keeps the indices right. Forward, [A,B,C,D] with 0 to 2
            // gives [A,B,C,A,D] and then [B,C,A,D]. Backward, 3 to 1 gives [A,D,B,C,D] and then
            // [A,D,B,C].
            screenEditManager.bmlist.add(posEnd + 1, (Bitmap) dragBm);
            screenEditManager.bmlist.remove(posStart);
        } else {
            screenEditManager.bmlist.add(posEnd, (Bitmap) dragBm);
            screenEditManager.bmlist.remove(posStart + 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the list changes here; the launcher's default and current indices are not shifted.
     */
    public void removeList(int pos) {
        screenEditManager.bmlist.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged here, so the grid shows the new add cell only after a later refresh.
     */
    public void addList() {
        screenEditManager.bmlist.add(ThumbnailManagerImpl.bm);
    }

    public void setHideBitmap(Bitmap bm) {

        hidebm = bm;

    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ItemView iv = (ItemView) convertView;
        // The recycled convertView is replaced, so each call inflates a fresh cell.
        iv = (ItemView) mLauncher.getLayoutInflater().inflate(R.layout.thumbnailitem, null);
        iv.setScreenEditManager(screenEditManager);

        if (!screenEditManager.bmlist.get(position).equals(ThumbnailManagerImpl.bm)) {
            iv.setImageView(screenEditManager.bmlist.get(position));

            if (mLauncher.getCurrentWorkspace() == position) {
                iv.setBackgroud(currentBack);
            } else {
                iv.setBackgroud(backbm);
            }
            // The delete and default controls get the position and this adapter so they can act on
            // the entry they sit on.
            iv.setDeleteImageView(DeleteBm, position, this);
            if (mLauncher.defaultWorkspace == position) {
                iv.setDefaultImg(ThumbnailManagerImpl.bmOnDefault, position, mLauncher, this);
            } else {
                iv.setDefaultImg(ThumbnailManagerImpl.bmNoDefault, position, mLauncher, this);
            }
        } else {
            iv.setBackgroud(screenEditManager.bmlist.get(position));
        }
        iv.setLayoutParams(new AbsListView.LayoutParams(
                ItemView.itemW, ItemView.itemH));
        // INVISIBLE keeps the cell's slot in the grid, so the other cells do not close up around
        // the dragged entry.
        if (hidebm != null) {
            if (screenEditManager.bmlist.get(position).equals(hidebm)) {
                iv.setVisibility(View.INVISIBLE);
            }
        }
        return iv;
    }

}
