package app.bridge;

/**
 * A class for some geographical math operations.
 */
public class GeoMath {
    /**
     * Latitude tangent interpolated along a great circle at longitude offset havIntercept from A.
     * hav is the segment's longitude span.
     */
    private static double tanInterpolate(double latA, double latB, double hav, double havIntercept) {
        return (Math.tan(latA) * Math.sin(hav - havIntercept) + Math.tan(latB) * Math.sin(havIntercept)) / Math.sin(hav);
    }

    private static double linearInterpolate(double latA, double latB, double hav, double havIntercept) {
        return (mercatorY(latA) * (hav - havIntercept) + mercatorY(latB) * havIntercept) / hav;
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
        return mercatorY(latC) >= mercatorCrossTrack;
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
        double b = Math.sin(latC1) + sinSy1 * 2.0 * csyc * haversine(havC1);
        double d = Math.sin(lat21) + 2.0 * sinSy1 * cosSy2 * haversine(hav21);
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
        double dist1 = haversineDistance(sy1,latC,hav1-havC);
        if (dist1 <= haversineOfConstructedRadii) {
            return true;  // Vertex within constructed radius
        }
        double dist2 = haversineDistance(sy2,latC,hav2-havC);
        if (dist2 <= haversineOfConstructedRadii) {
            return true;  // Vertex within constructed radius
        }
        double crossTrackSine = crossTrackSine(sy1,hav1,sy2,hav2,latC,havC);
        double hav = inverseHaversine(dist1);
        crossTrackHaversine = haversineOfChord(hav * crossTrackSine);
        if (crossTrackHaversine > haversineOfConstructedRadii) {
            return false;  // Too far from the great circle through the vertices
        }
        double vertexDist = haversineDistance(sy1,sy2,hav1-hav2);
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
        double hcos = haversineCross(dist1Corrected,dist2Corrected);
        return hcos > 0.0;
    }

    static double clamp(double x, double min, double max) {
        // Assumes min <= max; otherwise the result depends on which test fires first.
        return x < min ? min : x > max ? max : x;
    }

    static double wrap(double n, double min, double max) {
        // Maps n into [min, max); for example wrap(190, -180, 180) gives -170.
        return (n >= min && n < max) ? n : floorMod(n - min, max - min) + min;
    }

    static double floorMod(double x, double m) {
        // Adding m before the second modulo keeps the result non-negative; for example
        // floorMod(-10, 360) gives 350.
        return ((x % m) + m) % m;
    }

    // Transforms latitude to y for the Mercator projection.
    static double mercatorY(double lat) {
        // Latitude is in radians, and the result grows without bound as lat approaches plus or
        // minus pi/2.
        return Math.log(Math.tan((Math.PI / 4) + 0.5 * lat));
    }

    // Invert a function that transforms latitude to y for the Mercator
    // projection. Used to calculate latitude bounds.
    static double inverseMercatorY(double y) {
        return 2 * Math.atan(Math.exp(y)) - Math.PI / 2;
    }

    /**
     * The haversine function: hav(x) = sin²(x / 2).
     */
    static double haversine(double x) {
        x = Math.sin(0.5 * x);
        return x * x;
    }

    /**
     * Sine of an angle given its haversine h: 2 * sqrt(h * (1 - h)).
     */
    static double inverseHaversine(double h) {
        // Only defined for h in [0, 1]; outside that range sqrt returns NaN.
        return 2 * Math.sqrt(h * (1 - h));
    }

    /**
     * Haversine of an angle given its sine, for angles with a non-negative cosine.
     */
    static double haversineOfChord(double c) {
        // Algebraically (1 - sqrt(1 - c²)) / 2, written this way to avoid cancellation for small
        // c; it is NaN when |c| > 1.
        return c * c / (Math.sqrt(1 - c * c) + 1) * 0.5;
    }

    // Sine of the sum of the two angles whose haversines are a and b.
    static double haversineCross(double a, double b) {
        double sinA = Math.sqrt(a * (1 - a));
        double sinB = Math.sqrt(b * (1 - b));
        // Expands sin(A+B) = sinA·cosB + cosA·sinB with cos = 1 - 2·hav, and the factor 2 turns
        // each half-angle product into the full sine.
        return 2 * (sinA + sinB - 2 * (sinA * b + sinB * a));
    }

    /**
     * Haversine of the central angle between two points (in radians), by the haversine formula:
     * `hav(θ) = hav(φ₁-φ₂) + hav(Δλ).cosφ₁.cosφ₂`
     */
    static double haversineDistance(double lat1, double lat2, double dLng) {
        // All angles are in radians, and the result is a haversine in [0, 1], not a distance.
        return haversine(lat1 - lat2) + haversine(dLng) * Math.cos(lat1) * Math.cos(lat2);
    }
}
