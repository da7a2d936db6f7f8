package com.luck.GgridReference.Converters;

import java.text.DecimalFormat;

/**
 * Swiss CH1903 grid (LV03) by swisstopo's approximate formulas, good to about a metre.
 */
public class SwissGrid {

	/** WGS84 degrees to "y" + separator + "x" in whole metres, e.g. "700000,100000". */
	public static String format(double latitude, double longitude, String separator) {
		double phi = (latitude * 3600 - 169028.66) / 10000;
		double lambda = (longitude * 3600 - 26782.5) / 10000;
		double y = 600072.37 + 211455.93 * lambda - 10938.51 * lambda * phi - 0.36 * lambda * phi * phi
				- 44.54 * Math.pow(lambda, 3);
		double x = 200147.07 + 308807.95 * phi + 3745.25 * lambda * lambda + 76.63 * phi * phi
				- 194.56 * lambda * lambda * phi + 119.79 * Math.pow(phi, 3);
		DecimalFormat metres = new DecimalFormat("#0");
		return metres.format(y) + separator + metres.format(x);
	}
}
