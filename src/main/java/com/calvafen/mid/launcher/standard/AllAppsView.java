package com.calvafen.mid.launcher.standard;

import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.DragController;
import com.calvafen.mid.launcher.Launcher;

import java.util.ArrayList;

/**
 * Interface definition for an all-apps view
 * 
 */
public interface AllAppsView {

    void surrender();

    /**
     * Returns true if the all apps view is visible.
     */
    boolean isVisible();

    /**
     * Returns true if the all apps view is opaque.
     */
    boolean isOpaque();
    
    void setCurrentScreen(int n);
    
    int getCurrentScreen();
    

    /**
     * isAppsZoomOut is passed through unchanged with the list.
     */
    public void setApps(ArrayList<AppInfo> list, boolean isAppsZoomOut);

    public void addApps(ArrayList<AppInfo> list);
    
    
    public void refreshWorkSpaceView();

    public void removeApps(ArrayList<AppInfo> list);

    public void updateApps(ArrayList<AppInfo> list);

    public void updateAppsAfterClassify(ArrayList<AppInfo> list);


    void dumpState();

    /**
     * Zooms the view in and out.
     */
    void zoom(float zoom, boolean animate);

    public void setDragController(DragController dragController);

    void setLauncher(Launcher launcher);

    /**
     * Callback nested in the view interface. It receives each zoom value as a float.
     */
    public interface Watcher {
        /**
         * Notification of a zoom value.
         */
        void zoomed(float zoomValue);
    }
}
