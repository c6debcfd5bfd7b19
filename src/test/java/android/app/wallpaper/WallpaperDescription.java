/*
 * Test-only stand-in for android.app.wallpaper.WallpaperDescription (API 36), absent from the SDK 35
 * android-all jar. Robolectric 4.18.1's ShadowWallpaperManager names it in method signatures, so
 * without it WallpaperManager cannot load under SDK 35. Nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
