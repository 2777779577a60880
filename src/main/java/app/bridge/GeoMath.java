package app.bridge;

public class GeoMath {
    /**
     * Latitude tangent interpolated along a great circle at longitude offset havIntercept from A.
     * hav is the segment's longitude span.
     */
    private static double tanInterpolate(double latA, double latB, double hav, double havIntercept) {
        return (Math.tan(latA) * Math.sin(hav - havIntercept) + Math.tan(latB) * Math.sin(havIntercept)) / Math.sin(hav);
    }

    private static double linearInterpolate(double latA, double latB, double hav, double havIntercept) {
        return (GeoMath2.mercatorY(latA) * (hav - havIntercept) + GeoMath2.mercatorY(latB) * havIntercept) / hav;
    }

    /**
     * Tests whether point C lies on or north of segment A-B at C's longitude. Longitudes are
     * relative to A. The cheap linear latitude test settles same-hemisphere cases first. Otherwise
     * geodesic mode compares tangents and rhumb mode compares Mercator Y.
     */
    public static boolean isAboveSegment(double latA, double latB, double hav, double latC, double havC, boolean geodesic) {
        // Only points strictly inside the span count. For hav=1, havC=1 is excluded and havC=0.5
        // is kept.
        if (havC >= 0.0 && havC >= hav || havC < 0.0 && havC < hav) {
            return false;  // Longitude of C out of range of segment
        }
        if (latC <= -Math.PI / 2) {
            return false;  // South Pole point
        }
        if (latA <= -Math.PI / 2 || latB <= -Math.PI / 2 || latA >= Math.PI / 2 || latB >= Math.PI / 2) {
            return false;  // Segment endpoint at a pole
        }
        if (hav <= -Math.PI) {
            return false;  // Invalid longitude range
        }
        double latAtIntercept = ((hav - havC) * latA + latB * havC) / hav;
        if (latA >= 0.0 && latB >= 0.0 && latC < latAtIntercept) {
            return false;  // South of the linear interpolation of a northern hemisphere segment
        }
        if (latA <= 0.0 && latB <= 0.0 && latC >= latAtIntercept) {
            return true;  // North of the linear interpolation of a southern hemisphere segment
        }
        if (latC >= Math.PI / 2) {
            return true;  // North Pole point
        }
        if (geodesic) {
            double crossTrack = tanInterpolate(latA, latB, hav, havC);
            return Math.tan(latC) >= crossTrack;
        }
        double mercatorCrossTrack = linearInterpolate(latA,latB,hav,havC);
        return GeoMath2.mercatorY(latC) >= mercatorCrossTrack;
    }

    private static double crossTrackSine(double sy1, double hav1, double sy2, double hav2, double latC, double havC) {
        double sinSy1 = Math.sin(sy1);
        double cosSy2 = Math.cos(sy2);
        double csyc = Math.cos(latC);
        double latC1 = latC - sy1;
        double havC1 = havC - hav1;
        double lat21 = sy2 - sy1;
        double hav21 = hav2 - hav1;
        double a = Math.sin(havC1) * csyc;
        double c = Math.sin(hav21) * cosSy2;
        double b = Math.sin(latC1) + sinSy1 * 2.0 * csyc * GeoMath2.haversine(havC1);
        double d = Math.sin(lat21) + 2.0 * sinSy1 * cosSy2 * GeoMath2.haversine(hav21);
        double divisor = (a * a + b * b) * (c * c + d * d);
        // A zero divisor, meaning degenerate geometry, returns 1, which treats the point as fully
        // off-track.
        return (divisor <= 0.0 ? 1.0 : (a * d - b * c) / Math.sqrt(divisor));
    }

    /**
     * True if C lies within the given haversine radius of the segment's vertices or of the path
     * between them. All distances are haversine values, not angles.
     */
    public static boolean isWithinCrossTrack(double sy1, double hav1, double sy2, double hav2, double latC, double havC, double haversineOfConstructedRadii) {
        double crossTrackHaversine;
        double dist1 = GeoMath2.haversineDistance(sy1,latC,hav1-havC);
        if (dist1 <= haversineOfConstructedRadii) {
            return true;  // Vertex within constructed radius
        }
        double dist2 = GeoMath2.haversineDistance(sy2,latC,hav2-havC);
        if (dist2 <= haversineOfConstructedRadii) {
            return true;  // Vertex within constructed radius
        }
        double crossTrackSine = crossTrackSine(sy1,hav1,sy2,hav2,latC,havC);
        double hav = GeoMath2.inverseHaversine(dist1);
        crossTrackHaversine = GeoMath2.haversineOfChord(hav * crossTrackSine);
        if (crossTrackHaversine > haversineOfConstructedRadii) {
            return false;  // Too far from the great circle through the vertices
        }
        double vertexDist = GeoMath2.haversineDistance(sy1,sy2,hav1-hav2);
        double adjustedForHdist = vertexDist + ((1.0 - 2.0 * vertexDist) * crossTrackHaversine);
        if (dist1 > adjustedForHdist || dist2 > adjustedForHdist) {
            return false;
        }
        // For shorter segments the bound test above is enough. Longer ones need the
        // drift-corrected check below.
        if (vertexDist < 0.74) {
            return true;
        }
        double driftCorrectionDenom = 1.0 - 2.0 * crossTrackHaversine;
        double dist1Corrected = (dist1 - crossTrackHaversine) / driftCorrectionDenom;
        double dist2Corrected = (dist2 - crossTrackHaversine) / driftCorrectionDenom;
        double hcos = GeoMath2.haversineCross(dist1Corrected,dist2Corrected);
        return hcos > 0.0;
    }
}
