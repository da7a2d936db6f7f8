package com.luck.GgridReference.Converters;

import com.luck.GgridReference.coordinates.GridReferenceConverter;

/**
 * The OS National Grid: WGS84 to OSGB36 by a Helmert transformation, Transverse Mercator on the
 * Airy 1830 ellipsoid, grid references of 2 to 10 figures, and a grid reference back to WGS84.
 */
public class CoordinateConverter {

	/** Semi-major and semi-minor axes in metres. */
	static final double[] WGS84 = {6378137.0, 6356752.314245};
	static final double[] AIRY_1830 = {6377563.396, 6356256.909};
	/** WGS84 to OSGB36: tx, ty, tz in metres, rx, ry, rz in arc seconds, scale in ppm. */
	static final double[] WGS84_TO_OSGB36 = {-446.448, 125.157, -542.060, -0.1502, -0.2470, -0.8421, 20.4894};

	/** Empty when the point lies outside the grid. */
	public String gridReference = "";
	public int easting;
	public int northing;
	public double osgbLatitude;
	public double osgbLongitude;

	/** A WGS84 position in degrees. */
	public static class LatLon {
		public double latitude;
		public double longitude;

		/** The height is not used: the conversions work on the ellipsoid's surface. */
		public LatLon(double latitude, double longitude, int height) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	/** Fills the fields for a WGS84 position; figures is the grid reference's digit count. */
	public void convert(double latitude, double longitude, int figures) {
		double[] osgb = shift(latitude, longitude, WGS84, AIRY_1830, WGS84_TO_OSGB36, 1);
		osgbLatitude = Math.round(osgb[0] * 1e6) / 1e6;
		osgbLongitude = Math.round(osgb[1] * 1e6) / 1e6;
		double[] grid = toGrid(osgb[0], osgb[1], AIRY_1830, 0.9996012717, 49, -2, 400000, -100000);
		easting = (int) Math.floor(grid[0]);
		northing = (int) Math.floor(grid[1]);
		gridReference = GridReferenceConverter.toGridReference(grid[0], grid[1], figures);
	}

	/**
	 * Reads a reference such as "TQ 30 80" or "tq3008980438" (the south-west corner of its
	 * square); throws IllegalArgumentException for text that is no grid reference.
	 */
	public LatLon toLatLon(String reference) {
		String text = reference.replace(" ", "").toUpperCase();
		String digits = text.length() < 2 ? "" : text.substring(2);
		if (text.length() < 2 || !digits.matches("(\\d\\d){0,5}")) {
			throw new IllegalArgumentException("Not a grid reference: " + reference);
		}
		int first = letterIndex(text.charAt(0));
		int second = letterIndex(text.charAt(1));
		int half = digits.length() / 2;
		double scale = Math.pow(10, 5 - half);
		double east = (Math.floorMod(first - 2, 5) * 5 + second % 5) * 100000.0;
		double north = (19 - first / 5 * 5 - second / 5) * 100000.0;
		if (half > 0) {
			east += Integer.parseInt(digits.substring(0, half)) * scale;
			north += Integer.parseInt(digits.substring(half)) * scale;
		}
		if (east >= 700000 || north < 0 || north >= 1300000) {
			throw new IllegalArgumentException("Not in the OS grid: " + reference);
		}
		double[] osgb = fromGrid(east, north, AIRY_1830, 0.9996012717, 49, -2, 400000, -100000);
		double[] wgs84 = shift(osgb[0], osgb[1], AIRY_1830, WGS84, WGS84_TO_OSGB36, -1);
		return new LatLon(wgs84[0], wgs84[1], 0);
	}

	/** Grid letters run A to Z without I. */
	private static int letterIndex(char letter) {
		if (letter < 'A' || letter > 'Z' || letter == 'I') {
			throw new IllegalArgumentException("Not a grid letter: " + letter);
		}
		return letter > 'I' ? letter - 'A' - 1 : letter - 'A';
	}

	/**
	 * Moves a position between datums through geocentric coordinates by a seven-parameter
	 * Helmert transformation (direction -1 applies the inverse), at zero height.
	 */
	static double[] shift(double latitude, double longitude, double[] from, double[] to, double[] helmert,
			int direction) {
		double phi = Math.toRadians(latitude);
		double lambda = Math.toRadians(longitude);
		double e2 = 1 - from[1] * from[1] / (from[0] * from[0]);
		double nu = from[0] / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
		double x = nu * Math.cos(phi) * Math.cos(lambda);
		double y = nu * Math.cos(phi) * Math.sin(lambda);
		double z = nu * (1 - e2) * Math.sin(phi);

		double s = 1 + direction * helmert[6] * 1e-6;
		double rx = direction * Math.toRadians(helmert[3] / 3600);
		double ry = direction * Math.toRadians(helmert[4] / 3600);
		double rz = direction * Math.toRadians(helmert[5] / 3600);
		double x2 = direction * helmert[0] + s * x - rz * y + ry * z;
		double y2 = direction * helmert[1] + rz * x + s * y - rx * z;
		double z2 = direction * helmert[2] - ry * x + rx * y + s * z;

		e2 = 1 - to[1] * to[1] / (to[0] * to[0]);
		double p = Math.sqrt(x2 * x2 + y2 * y2);
		phi = Math.atan2(z2, p * (1 - e2));
		for (int i = 0; i < 10; i++) {
			nu = to[0] / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
			phi = Math.atan2(z2 + e2 * nu * Math.sin(phi), p);
		}
		return new double[]{Math.toDegrees(phi), Math.toDegrees(Math.atan2(y2, x2))};
	}

	/** Transverse Mercator: latitude and longitude in degrees to easting and northing in metres. */
	static double[] toGrid(double latitude, double longitude, double[] ellipsoid, double f0, double latitude0,
			double longitude0, double e0, double n0) {
		double a = ellipsoid[0], b = ellipsoid[1];
		double phi = Math.toRadians(latitude);
		double e2 = 1 - b * b / (a * a);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan2 = Math.tan(phi) * Math.tan(phi);
		double nu = a * f0 / Math.sqrt(1 - e2 * sin * sin);
		double rho = a * f0 * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		double eta2 = nu / rho - 1;
		double m = meridionalArc(phi, ellipsoid, f0, latitude0);
		double i2 = nu / 2 * sin * cos;
		double i3 = nu / 24 * sin * Math.pow(cos, 3) * (5 - tan2 + 9 * eta2);
		double i3a = nu / 720 * sin * Math.pow(cos, 5) * (61 - 58 * tan2 + tan2 * tan2);
		double i4 = nu * cos;
		double i5 = nu / 6 * Math.pow(cos, 3) * (nu / rho - tan2);
		double i6 = nu / 120 * Math.pow(cos, 5) * (5 - 18 * tan2 + tan2 * tan2 + 14 * eta2 - 58 * tan2 * eta2);
		double dl = Math.toRadians(longitude - longitude0);
		double north = m + n0 + i2 * dl * dl + i3 * Math.pow(dl, 4) + i3a * Math.pow(dl, 6);
		double east = e0 + i4 * dl + i5 * Math.pow(dl, 3) + i6 * Math.pow(dl, 5);
		return new double[]{east, north};
	}

	/** The inverse of toGrid: easting and northing in metres to latitude and longitude in degrees. */
	static double[] fromGrid(double east, double north, double[] ellipsoid, double f0, double latitude0,
			double longitude0, double e0, double n0) {
		double a = ellipsoid[0], b = ellipsoid[1];
		double e2 = 1 - b * b / (a * a);
		double phi = Math.toRadians(latitude0);
		double m = 0;
		do {
			phi += (north - n0 - m) / (a * f0);
			m = meridionalArc(phi, ellipsoid, f0, latitude0);
		} while (Math.abs(north - n0 - m) >= 0.00001);
		double sin = Math.sin(phi), tan = Math.tan(phi), tan2 = tan * tan, sec = 1 / Math.cos(phi);
		double nu = a * f0 / Math.sqrt(1 - e2 * sin * sin);
		double rho = a * f0 * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		double eta2 = nu / rho - 1;
		double i7 = tan / (2 * rho * nu);
		double i8 = tan / (24 * rho * Math.pow(nu, 3)) * (5 + 3 * tan2 + eta2 - 9 * tan2 * eta2);
		double i9 = tan / (720 * rho * Math.pow(nu, 5)) * (61 + 90 * tan2 + 45 * tan2 * tan2);
		double i10 = sec / nu;
		double i11 = sec / (6 * Math.pow(nu, 3)) * (nu / rho + 2 * tan2);
		double i12 = sec / (120 * Math.pow(nu, 5)) * (5 + 28 * tan2 + 24 * tan2 * tan2);
		double i12a = sec / (5040 * Math.pow(nu, 7)) * (61 + 662 * tan2 + 1320 * tan2 * tan2 + 720 * Math.pow(tan, 6));
		double de = east - e0;
		double latitude = phi - i7 * de * de + i8 * Math.pow(de, 4) - i9 * Math.pow(de, 6);
		double longitude = Math.toRadians(longitude0) + i10 * de - i11 * Math.pow(de, 3) + i12 * Math.pow(de, 5)
				- i12a * Math.pow(de, 7);
		return new double[]{Math.toDegrees(latitude), Math.toDegrees(longitude)};
	}

	private static double meridionalArc(double phi, double[] ellipsoid, double f0, double latitude0) {
		double a = ellipsoid[0], b = ellipsoid[1];
		double n = (a - b) / (a + b), n2 = n * n, n3 = n2 * n;
		double phi0 = Math.toRadians(latitude0);
		double d = phi - phi0, s = phi + phi0;
		return b * f0 * ((1 + n + 1.25 * n2 + 1.25 * n3) * d
				- (3 * n + 3 * n2 + 21.0 / 8 * n3) * Math.sin(d) * Math.cos(s)
				+ (15.0 / 8 * n2 + 15.0 / 8 * n3) * Math.sin(2 * d) * Math.cos(2 * s)
				- 35.0 / 24 * n3 * Math.sin(3 * d) * Math.cos(3 * s));
	}
}
