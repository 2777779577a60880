/*
 * Draws one straight line between two points that are given as dimension strings. setPoints must
 * be called before layout, and so must setLineStyleConfig when the line is dashed. layout resolves
 * the points to pixels against the given width and height and installs the dash effect, and draw
 * then only paints the cached coordinates with the inherited paint.
 */
package app.bridge;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

public class DashedLine extends CanvasShape {

    private LuaTable points;
    private LuaTable lineStyleConfig;

    private int startX, endX, endY, startY;

    private int lineStyle=0;
    private float[] dashIntervals;

    public DashedLine() {
        super();
        size = 0;
    }


    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Each list entry is turned into a string and converted to pixels, which gives the on/off
     * lengths for the dash effect; the table itself is kept for getLineStyleConfig.
     */
    public void setLineStyleConfig(LuaTable config) {
        this.lineStyleConfig = config;
        int listSize = (int) config.list.size();
        dashIntervals = new float[listSize];

        for (int i = 0; i < listSize; i++) {
            Object o = config.list.elementAt(i);
            float value = (float) CommonUtil.convertDimensionToPixels(o.toString(), 0);
            dashIntervals[i] = value;
        }
    }

    public LuaTable getLineStyleConfig() {
        return lineStyleConfig;
    }


    public void setThickness(String thickness) {
        int t = CommonUtil.convertDimensionToPixels(thickness, -1);
        paint.setStrokeWidth(t);
    }

    public void setPoints(LuaTable points) {
        this.points = points;
    }

    /**
     * The points table holds a start entry and an end entry, each a list of x and y strings; x
     * values are resolved with the width and y values with the height.
     */
    @Override
    public void layout(int width, int height) {
        LuaTable startPoint = (LuaTable) points.list.elementAt(0);
        String x = (String) startPoint.list.elementAt(0);
        this.startX = CommonUtil.convertDimensionToPixels(x, width);
        String y = (String) startPoint.list.elementAt(1);
        this.startY = CommonUtil.convertDimensionToPixels(y, height);

        LuaTable endPoint = (LuaTable) points.list.elementAt(1);
        x = (String) endPoint.list.elementAt(0);
        this.endX = CommonUtil.convertDimensionToPixels(x, width);
        y = (String) endPoint.list.elementAt(1);
        this.endY = CommonUtil.convertDimensionToPixels(y, height);

        // line style 1 draws the line dashed
        if (this.lineStyle == 1) {
            paint.setPathEffect(new DashPathEffect(dashIntervals, 0));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, paint );
    }
}
