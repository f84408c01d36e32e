package com.calvafen.mid.launcher;

/**
 * Base for folder items; adds the open flag and the displayed title.
 */
public class FolderInfo extends ItemInfo {

    /**
     * Whether the folder is open.
     */
    boolean opened;

    /**
     * The title displayed.
     */
    public CharSequence title;
}
