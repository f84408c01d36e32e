/*
 * Loads drawables at a requested density by calling methods of Resources through reflection.
 * getDrawable chooses between the density method and the lower-level path by the caller's flag.
 * The density path falls back to the lower-level one on any exception. The lower-level path
 * resolves the resource into a shared TypedValue, rescales its density, points it at the hdpi copy
 * of the file and calls the private loadDrawable, retrying once with the original path.
 */
package com.calvafen.mid.launcher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResourcesWrapper {
	String tag = "ResourcesWrapper";
	private boolean DEBUG = false;
	
	private static final String METHOD_LOADDRAWABLE = "loadDrawable";
	private static final String METHOD_GET_DRAWABLE_FOR_DENSITY = "getDrawableForDensity";
	/**
	 * Scratch value reused by each low-level load; access is guarded by synchronizing on it.
	 */
	final TypedValue mTmpValue = new TypedValue();
	
    private Resources realRes;

    public ResourcesWrapper(Resources res){
    	realRes=res;
    }

    public Drawable getDrawable(int id,int density, boolean isUnderICS) {
    	if(!isUnderICS){
    		return getDrawableForDensity(id, density);
    	}else{
    		return getDrawableForLowAPILevel(id, density);
    	}
    }
    
	public Drawable getDrawableForDensity(int id,int density) {
		if(DEBUG)Log.d(tag, "METHOD_GET_DRAWABLE_FOR_DENSITY！ density:"+density);
		Drawable d = null;
		try {
				// Any failure, including the method not existing, lands in the catch and takes the
				// low-level path.
				Method m = getMethod(Resources.class, METHOD_GET_DRAWABLE_FOR_DENSITY,int.class,int.class);
				m.setAccessible(true); //Suppress Java access checking
				d= (Drawable) m.invoke(realRes, id, density);
				if(DEBUG)Log.d(tag, "METHOD_GET_DRAWABLE_FOR_DENSITY！");
		} catch (Exception e) {
			d = getDrawableForLowAPILevel(id,density);
		}
		return d;
	}
	
	
	public Drawable getDrawableForLowAPILevel(int id,int density) {
		Drawable d = null;
		synchronized (mTmpValue) {
			TypedValue value = mTmpValue;
			realRes.getValue(id, value, true);
			
			if (value.density > 0 && value.density != TypedValue.DENSITY_NONE) {
				final int deviceDensity = getDeviceDensity(); 
				if (DEBUG) {
					Log.d(tag, "DisplayMetrics.DENSITY_DEVICE:" + deviceDensity);
				}

                // Example: resource density 240, requested density 160 and device density 320 give
                // 240 * 320 / 160 = 480, and integer division drops any remainder. A resource
                // already at the requested density simply takes the device density.
                if (value.density == density) {
                    value.density = deviceDensity;
                }
                else {
                    value.density =  (value.density * deviceDensity / density);
                }
			
			}
			
			value.data=2;
			
			// try the hdpi variant first, fall back to the original path
			Method m = null;
			String originalPath = (String)value.string;
			// The file name is the third slash-separated part, so res/drawable-mdpi/icon.png gives
			// icon.png; a path with fewer parts throws here, outside the try.
			String iconName = originalPath.split("/")[2];
			value.string = "res/drawable-hdpi/"+iconName;
			try {
				m=getMethod(Resources.class,METHOD_LOADDRAWABLE, value.getClass() ,int.class);
				m.setAccessible(true);
				d= (Drawable) m.invoke(realRes, value, id);
			} catch (Exception e) {
				
				// Restores the original path and retries once if the method was found. Without it,
				// or on any failure in the retry, null is returned.
				value.string = originalPath;
				try {
					Log.w(tag, "fail to get high dpi icon");
					if (m != null) {
						d= (Drawable) m.invoke(realRes, value, id);
					}
				} catch (IllegalArgumentException e1) {
					d = null;
				} catch (IllegalAccessException e1) {
					d = null;
				} catch (InvocationTargetException e1) {
					d = null;
				}
				
			}
			return d;
		}
	}
	
	
	private static int getDeviceDensity(){
		return LauncherApplication.getScreenDensity();
	}
	
	
	private Method getMethod(Class<Resources> type,String name, Class<?>... parameterTypes) throws SecurityException, NoSuchMethodException{
		// getDeclaredMethod finds only methods declared on Resources itself, including non-public
		// ones; callers then call setAccessible so they can invoke them.
		return type.getDeclaredMethod(name, parameterTypes);
	}
	
	/**
	 * Logs every field of a TypedValue at info level, regardless of DEBUG.
	 */
	public void printTypedValue(TypedValue value){
		Log.i("printTypedValue", " value.assetCookie:"+value.assetCookie);
		Log.i("printTypedValue", " value.changingConfigurations:"+value.changingConfigurations);
		Log.i("printTypedValue", " value.data:"+value.data);
		Log.i("printTypedValue", " value.density:"+value.density);
		Log.i("printTypedValue", " value.resourceId:"+value.resourceId);
		Log.i("printTypedValue", " value.string:"+value.string);
		Log.i("printTypedValue", " value.type:"+value.type);
	}
	
}
