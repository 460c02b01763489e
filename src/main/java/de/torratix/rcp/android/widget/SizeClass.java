/*
 * Screen size tiers that choose between the 1x, 2x and 4x volume layouts and bitmaps.
 */
package de.torratix.rcp.android.widget;

enum SizeClass {
   NORMAL,
   LARGE,
   XLARGE
}
