package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's wallpaper shadow names this class, which the SDK 35 android-all
 * jar lacks, so every use of WallpaperManager would fail to load without it.
 */
public final class WallpaperDescription {
}
