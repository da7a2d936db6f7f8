package com.luck.GgridReference.placemarker;

/**
 * A stored place marker: a name and a comment, kept under its row id.
 */
public class PlaceMarkerSet {
	public int id;
	public String name;
	public String comment;
}
