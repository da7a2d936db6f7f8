package com.luck.GgridReference;

/**
 * Units for distances and speeds, in the order the settings list offers them.
 */
public enum DistanceUnit {
	ft, m, km, mi
}
