/*
 * Turns a raw sensor azimuth into a heading corrected for display rotation, a mils string and an
 * eight-point compass label. The constructor fetches the default display once.
 * getCalculatedAzimuth reads that display's rotation on every call and keeps the matching offset
 * in mOrientation. getMils and getHeading take an already corrected heading and read no fields.
 */
package com.luck.LorbeNo.Utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class CompassUtils {
    /**
     * These match the rotation indexes 0 to 3 that Display.getOrientation returns.
     */
    private static final int ORIENTATION_0 = 0;
    private static final int ORIENTATION_90 = 1;
    private static final int ORIENTATION_180 = 2;
    private static final int ORIENTATION_270 = 3;

    private Display mDisplay;
    private float mOrientation;

    public CompassUtils(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Adds the display rotation to the sensor azimuth, wrapped into one turn, e.g. rotation 270
     * plus azimuth 120 gives 30.
     */
    public float getCalculatedAzimuth(float azimuth) {
        int displayRotation = mDisplay.getOrientation();
        switch (displayRotation) {
            case ORIENTATION_0:
                mOrientation = 0f;
                break;
            case ORIENTATION_90:
                mOrientation = 90f;
                break;
            case ORIENTATION_180:
                mOrientation = 180f;
                break;
            case ORIENTATION_270:
                mOrientation = 270f;
                break;
            default:
                mOrientation = 0f;
                break;
        }
        // Java's % keeps the sign, so a negative azimuth stays negative, e.g. rotation 0 and
        // azimuth -30 gives -30.
        return (mOrientation + azimuth) % 360;
    }

    public String getMils(float heading){
        // The factor is roughly 6400/360, so heading 90 gives 1600.2, printed as "1600".
        return String.format("%.0f", heading*17.78);
    }

    public String getHeading(float heading) {
        return getDirection(heading);
    }

    /**
     * Splits the circle into 45-degree sectors starting at 22, and both ends (below 22, 337 and
     * up) map to N, e.g. 200 gives S. A NaN input fails every comparison and returns the empty
     * string.
     */
    private String getDirection(float azimuth) {
        String direction = "";

        if (azimuth < 22) {
            direction = "N";
        } else if (azimuth >= 22 && azimuth < 67) {
            direction = "NE";
        } else if (azimuth >= 67 && azimuth < 112) {
            direction = "E";
        } else if (azimuth >= 112 && azimuth < 157) {
            direction = "SE";
        } else if (azimuth >= 157 && azimuth < 202) {
            direction = "S";
        } else if (azimuth >= 202 && azimuth < 247) {
            direction = "SW";
        } else if (azimuth >= 247 && azimuth < 292) {
            direction = "W";
        } else if (azimuth >= 292 && azimuth < 337) {
            direction = "NW";
        } else if (azimuth >= 337) {
            direction = "N";
        }

        return direction;
    }

}
