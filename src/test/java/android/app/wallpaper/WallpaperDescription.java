package android.app.wallpaper;

/**
 * Test-only placeholder for a class of a later Android release: Robolectric 4.18.1's wallpaper
 * shadow names it, and without it WallpaperManager cannot be loaded at SDK 35.
 */
public final class WallpaperDescription {
}
