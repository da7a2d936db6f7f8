/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package com.luck.LorbeNo;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE="com.vogella.android.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
