package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its method signatures; SDK 35 lacks it, so
 * any WallpaperManager call fails to load the shadow. This empty class only lets the shadow load.
 */
public final class WallpaperDescription {
}
