package com.luck.GgridReference;

/**
 * The tetrad (2 km square) of a grid reference: the 10 km square followed by a letter A to Z
 * without O, counted northwards in columns from the south-west corner, e.g. "TQ3080" gives "TQ38A".
 */
public class Tetrad {

	private static final String LETTERS = "ABCDEFGHIJKLMNPQRSTUVWXYZ";

	public String reference;

	/** Needs a grid reference of 4 or more figures, as CoordinateConverter writes it. */
	public Tetrad(String gridReference) {
		String digits = gridReference.substring(2);
		String east = digits.substring(0, digits.length() / 2);
		String north = digits.substring(digits.length() / 2);
		int letter = (east.charAt(1) - '0') / 2 * 5 + (north.charAt(1) - '0') / 2;
		reference = gridReference.substring(0, 2) + east.charAt(0) + north.charAt(0) + LETTERS.charAt(letter);
	}
}
