package com.luck.GgridReference.coordinates.projection;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Moves a point between two coordinate systems given as proj4 strings (proj4j). proj4j reads
 * a parameter with or without its leading '+', so "towgs84=..." works as callers write it.
 */
public class ProjectionTransformer {

	public static ProjectedPoint transform(double x, double y, String fromProj4, String toProj4) {
		CRSFactory factory = new CRSFactory();
		CoordinateTransform transform = new CoordinateTransformFactory().createTransform(
				factory.createFromParameters(null, fromProj4), factory.createFromParameters(null, toProj4));
		ProjCoordinate result = transform.transform(new ProjCoordinate(x, y), new ProjCoordinate());
		return new ProjectedPoint(result.x, result.y);
	}
}
