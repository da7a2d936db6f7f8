package com.luck.GgridReference.coordinates.projection;

/**
 * A point in a projection's units: x is easting or longitude, y is northing or latitude.
 */
public class ProjectedPoint {
	public double x;
	public double y;

	public ProjectedPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
