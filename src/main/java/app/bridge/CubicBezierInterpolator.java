/*
 * Maps animation progress through a cubic Bézier timing curve from (0,0) to (1,1) with two control
 * points. getInterpolation finds the parameter t whose x equals the input by iterative search in
 * solveCurveX, then returns y at that t. sampleCurveX refreshes the shared x coefficient fields
 * that sampleDerivativeX reads, and the search loop calls them in that order.
 */
package app.bridge;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class CubicBezierInterpolator
        implements Interpolator {
    protected PointF startPoint;

    protected PointF endPoint;

    protected PointF cubicCoeff = new PointF();

    protected PointF quadCoeff = new PointF();

    protected PointF linearCoeff = new PointF();

    /**
     * Only x is range-checked, so y may overshoot [0, 1]. The PointF objects are kept by
     * reference.
     */
    public CubicBezierInterpolator(PointF parmStartPoint, PointF parmEndPoint) throws IllegalArgumentException {
        if (parmStartPoint.x < 0.0f || parmStartPoint.x > 1.0f) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        if (parmEndPoint.x < 0.0f || parmEndPoint.x > 1.0f) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }
        startPoint = parmStartPoint;
        endPoint = parmEndPoint;
    }

    public CubicBezierInterpolator(float parmStartX, float parmStartY, float parmEndX, float parmEndY) {
        this(new PointF(parmStartX, parmStartY), new PointF(parmEndX, parmEndY));
    }

    @Override
    public float getInterpolation(float parmX) {
        return sampleCurveY(solveCurveX(parmX));
    }

    /**
     * For start (0.25, 0.1) and end (0.25, 1.0), the coefficients are linear 0.3, quad 2.4 and
     * cubic -1.7, so t = 1 gives 1.0.
     */
    protected float sampleCurveY(float parmT) {
        linearCoeff.y = (3.0f * startPoint.y);
        quadCoeff.y = (3.0f * (endPoint.y - startPoint.y) - linearCoeff.y);
        cubicCoeff.y = (1.0f - linearCoeff.y - quadCoeff.y);
        return parmT * (linearCoeff.y + parmT * (quadCoeff.y + parmT * cubicCoeff.y));
    }

    // Newton-Raphson search for the curve parameter whose x matches parmX
    protected float solveCurveX(float parmX) {
        // The input is the first guess. At most 13 steps run, and the last t is returned even if
        // it is not within 0.001.
        float t1 = parmX;

        for (int i = 1; i < 14; i++) {
            float x2 = sampleCurveX(t1) - parmX;
            if (Math.abs(x2) < 0.001D) {
                break;
            }
            t1 -= x2 / sampleDerivativeX(t1);
        }
        return t1;
    }

    private float sampleDerivativeX(float t) {
        return linearCoeff.x + t * (2.0f * quadCoeff.x + 3.0f * cubicCoeff.x * t);
    }

    private float sampleCurveX(float t) {
        linearCoeff.x = (3.0f * startPoint.x);
        quadCoeff.x = (3.0f * (endPoint.x - startPoint.x) - linearCoeff.x);
        cubicCoeff.x = (1.0f - linearCoeff.x - quadCoeff.x);
        return t * (linearCoeff.x + t * (quadCoeff.x + t * cubicCoeff.x));
    }
}
