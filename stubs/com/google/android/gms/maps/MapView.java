// Stand-in for Google Maps' MapView: a plain view that draws its GoogleMap as a coloured background with
// the lines and with the markers as dots.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Unlike the library's MapView, which is a FrameLayout, this stub is a plain View.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These lifecycle methods have empty bodies in this stub, while the library's MapView needs
     * them forwarded from the activity or fragment to run the map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** The map is handed over on a later turn of the main loop, as the real map is. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4D8);
        Projection projection = map.getProjection();
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(4 * density);
        for (Polyline polyline : map.getPolylines()) {
            paint.setColor(polyline.getOptions().getColor());
            Point last = null;
            for (LatLng latLng : polyline.getOptions().getPoints()) {
                Point point = projection.toScreenLocation(latLng);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, point.x, point.y, paint);
                }
                last = point;
            }
        }
        for (Marker marker : map.getMarkers()) {
            Point point = projection.toScreenLocation(marker.getPosition());
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, 8 * density, paint);
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(point.x, point.y, 6 * density, paint);
        }
    }
}
