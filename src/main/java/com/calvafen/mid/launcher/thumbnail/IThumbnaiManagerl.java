/*
 * One-method contract taking a content ViewGroup to produce thumbnails.
 */
package com.calvafen.mid.launcher.thumbnail;

import android.view.ViewGroup;

public interface IThumbnaiManagerl {
	  /**
     * create thumbnail structure
     *
     */
    void getThumbnaiAllBitmaps(ViewGroup contentView); 
}
