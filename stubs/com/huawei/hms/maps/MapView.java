// Stand-in for the Huawei Map Kit SDK (not served by any registry): the view of a HuaweiMap. It
// draws the shapes and markers over a plain background in the map's projection, turns a tap into
// a marker click (the marker's info window opens unless the listener handles the click) or a map
// click, and shows the info window that the map's adapter makes above its marker.
package com.huawei.hms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.Polygon;
import com.huawei.hms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int MARKER_RADIUS = 16;
    private final HuaweiMap map = new HuaweiMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoWindowMarker;
    private View infoWindow;
    private boolean created;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedState) {
        created = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        created = false;
        map.clear();
    }

    public boolean isResumed() {
        return resumed && created;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && infoWindowMarker != null) {
            Point at = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());
            int x = at.x - infoWindow.getMeasuredWidth() / 2;
            int y = at.y - 2 * MARKER_RADIUS - infoWindow.getMeasuredHeight();
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
        if (getWidth() > 0 && getHeight() > 0) {
            map.onLaidOut();
        }
    }

    void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
        infoWindowMarker = marker;
        if (marker == null) {
            return;
        }
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundColor(Color.WHITE);
            text.setText(String.valueOf(marker.getTag() != null ? marker.getTag() : ""));
            window = text;
        }
        if (window.getParent() != null) {
            ((android.view.ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow = window;
        final Marker clicked = marker;
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(clicked);
                }
            }
        });
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Point tap = new Point((int) event.getX(), (int) event.getY());
        Marker hit = null;
        for (Object shape : map.shapes) {
            if (shape instanceof Marker && ((Marker) shape).isVisible()) {
                Point at = map.getProjection().toScreenLocation(((Marker) shape).getPosition());
                if (Math.abs(at.x - tap.x) <= 2 * MARKER_RADIUS && tap.y <= at.y + MARKER_RADIUS && tap.y >= at.y - 3 * MARKER_RADIUS) {
                    hit = (Marker) shape;
                }
            }
        }
        if (hit != null) {
            boolean handled = map.markerClickListener != null && map.markerClickListener.onMarkerClick(hit);
            if (!handled) {
                hit.showInfoWindow();
            }
        } else {
            if (infoWindowMarker != null) {
                infoWindowMarker.hideInfoWindow();
            }
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(tap));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(map.getMapType() == 2 ? Color.rgb(60, 80, 60) : Color.rgb(232, 228, 218));
        Projection projection = map.getProjection();
        List<Object> shapes = new ArrayList<Object>(map.shapes);
        for (Object shape : shapes) {
            if (shape instanceof Polyline) {
                Polyline line = (Polyline) shape;
                stroke(line.color, line.width);
                canvas.drawPath(path(projection, line.points, false), paint);
            } else if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                Path path = path(projection, polygon.points, true);
                for (List<LatLng> hole : polygon.holes) {
                    path.addPath(path(projection, hole, true));
                }
                path.setFillType(Path.FillType.EVEN_ODD);
                fill(polygon.fillColor);
                canvas.drawPath(path, paint);
                stroke(polygon.strokeColor, polygon.strokeWidth);
                canvas.drawPath(path, paint);
            } else if (shape instanceof Circle) {
                Circle circle = (Circle) shape;
                Point center = projection.toScreenLocation(circle.center);
                double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.center.latitude))
                        / Math.pow(2, map.getCameraPosition().zoom);
                float radius = (float) (circle.radius / metersPerPixel);
                fill(circle.fillColor);
                canvas.drawCircle(center.x, center.y, radius, paint);
                stroke(circle.strokeColor, circle.strokeWidth);
                canvas.drawCircle(center.x, center.y, radius, paint);
            }
        }
        for (Object shape : shapes) {
            if (shape instanceof Marker && ((Marker) shape).isVisible()) {
                drawMarker(canvas, projection, (Marker) shape);
            }
        }
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        Point at = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, at.x - marker.getAnchorU() * bitmap.getWidth(),
                    at.y - marker.getAnchorV() * bitmap.getHeight(), null);
        } else {
            float hue = marker.getIcon() != null ? marker.getIcon().getHue() : 0f;
            fill(Color.HSVToColor(new float[] {hue, 1f, 1f}));
            canvas.drawCircle(at.x, at.y - MARKER_RADIUS, MARKER_RADIUS, paint);
        }
    }

    private Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private void fill(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }
}
