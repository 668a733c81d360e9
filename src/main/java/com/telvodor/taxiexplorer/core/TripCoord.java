/*
 * Serializable point with latitude and longitude in degrees plus an altitude, and two geometry
 * helpers. distance returns meters between two points, including the altitude difference.
 * middleCoord returns the great-circle midpoint with the altitude averaged.
 */
package com.telvodor.taxiexplorer.core;

import java.io.Serializable;

public class TripCoord  implements Serializable {
    public double lat;
    public double lon;
    public double alt;

    public TripCoord(double lat, double lon, double alt) {
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
    }

    public double distance( TripCoord c ) {
        // Haversine formula: a is the squared half-chord, c1 is the central angle in radians, and
        // d is c1 times 6371 km times 1000 to give meters.
        int R = 6371; // Radius of the earth in km
        double dLat = deg2rad( c.lat - lat );
        double dLon= deg2rad( c.lon - lon );
        double a =
                Math.sin( dLat / 2.0d ) * Math.sin( dLat / 2.0d ) +
                        Math.cos( deg2rad( lat ) ) * Math.cos( deg2rad( c.lat ) ) *
                                Math.sin( dLon / 2.0d ) * Math.sin( dLon / 2.0d );
        double c1 = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );
        double d = R * c1 * 1000; // Distance in m
        double dAlt = alt - c.alt;
        // The surface distance and the altitude difference are treated as legs of a right
        // triangle, so 300 m apart with a difference of 400 gives 500.
        return Math.sqrt( Math.pow( d, 2 ) +  Math.pow( dAlt, 2) );
    }

    private double deg2rad( double deg ) {
        return deg * Math.PI / 180.0d;
    }

    private double rad2deg( double rad ) {
        return rad * 180.0d / Math.PI;
    }


    public TripCoord middleCoord( TripCoord c )
    {
        double lat1 = deg2rad(lat);
        double lat2 = deg2rad(c.lat);
        double lon1 = deg2rad(lon);
        double dLon = deg2rad( c.lon - lon );

        double Bx = Math.cos(lat2) * Math.cos(dLon);
        double By = Math.cos(lat2) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By * By));
        double lon3 = lon1 + Math.atan2(By, Math.cos(lat1) + Bx);
        double alt3 = alt + ( ( c.alt - alt ) / 2.0d );
        return new TripCoord( rad2deg( lat3 ), rad2deg( lon3 ), alt3 );
    }
}
