package com.luck.GgridReference;

/**
 * The coordinate systems a position can be shown and typed in. The names are stored in the
 * settings, so renaming a constant loses the stored choice.
 */
public enum CoordinateFormat {
	GridReference, Tetrad, OSGB36, WGS84, MGRUTM, MGRS_NAD27, USNG_WGS84, Maidenhead, CH1903, WGS84DMS, UTM
}
