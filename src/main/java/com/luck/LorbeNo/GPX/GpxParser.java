package com.luck.LorbeNo.GPX;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the track points, route points and way points of a GPX file, all alike and in the order
 * the file holds them, and tells the listener the running count.
 */
public class GpxParser {
    private GpxParseListener listener;

    public void setListener(GpxParseListener listener) {
        this.listener = listener;
    }

    /** The file's points; throws IOException for a file that cannot be read as GPX. */
    public GpxPoint[] parse(File file) throws IOException {
        ArrayList<GpxPoint> points = new ArrayList<GpxPoint>();
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG
                        && ("trkpt".equals(name) || "rtept".equals(name) || "wpt".equals(name))) {
                    points.add(new GpxPoint(Double.valueOf(parser.getAttributeValue(null, "lat")),
                            Double.valueOf(parser.getAttributeValue(null, "lon"))));
                    if (listener != null) {
                        listener.onPointParsed(points.size());
                    }
                }
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Not a GPX file: " + file, e);
        } finally {
            in.close();
        }
        return points.toArray(new GpxPoint[points.size()]);
    }
}
