package app.bridge;

/**
 * A class for some geographical math operations.
 */
class GeoMath2 {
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
