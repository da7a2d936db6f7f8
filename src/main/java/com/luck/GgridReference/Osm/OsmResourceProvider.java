package com.luck.GgridReference.Osm;

import android.content.Context;

import org.osmdroid.DefaultResourceProxyImpl;

/** The texts and images osmdroid's overlays take: osmdroid's own. */
public class OsmResourceProvider extends DefaultResourceProxyImpl {

	public OsmResourceProvider(Context context) {
		super(context);
	}
}
