package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (play-services-maps), because Google's map renderer can't
 * be had here. Nothing is drawn: the map keeps the markers (for taps), padding, UI settings,
 * my-location switch and listeners the app gives it, and a camera position. Camera moves settle on the main looper,
 * calling the move-started and then the camera-idle listener, as a map does when it stops. The
 * map's plain view (SupportMapFragment) takes touches: a drag pans the camera (REASON_GESTURE) and
 * a tap hits the topmost marker under it.
 */
public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private View view;

    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The fragment made a new view for this map. */
    void setView(View view) {
        this.view = view;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * As on a device, the my-location layer needs a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        if (enabled
                && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once; the listeners hear of it when the map settles.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, density());
        handler.post(() -> {
            cameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            cameraIdle();
        });
    }

    /**
     * Moves the camera when the map gets to it on the main looper, then settles.
     */
    public void animateCamera(CameraUpdate update) {
        handler.post(() -> {
            cameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            cameraPosition = update.apply(cameraPosition, density());
            cameraIdle();
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    /**
     * Removes the markers; listeners and camera stay.
     */
    public void clear() {
        markers.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, view.getWidth(), view.getHeight(), padding, density());
    }

    /**
     * Touches on the map's view: a drag past the touch slop pans the camera, a tap clicks a marker.
     */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && uiSettings.isScrollGesturesEnabled()
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    cameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                if (dragging) {
                    LatLng target = getProjection().scroll(cameraPosition.target, event.getX() - lastX, event.getY() - lastY);
                    cameraPosition = new CameraPosition(target, cameraPosition.zoom);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    handler.post(this::cameraIdle);
                } else {
                    tap(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    handler.post(this::cameraIdle);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clicks the topmost marker whose icon is under the point. Unless the listener consumes the
     * click, the map centres on the marker, as the Maps SDK does.
     */
    private void tap(float x, float y) {
        Marker hit = null;
        Projection projection = getProjection();
        for (Marker marker : markers) {
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon == null ? null : icon.getBitmap();
            if (bitmap == null || marker.getPosition() == null) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            float left = point.x - marker.getAnchorU() * bitmap.getWidth();
            float top = point.y - marker.getAnchorV() * bitmap.getHeight();
            boolean inside = x >= left && x < left + bitmap.getWidth() && y >= top && y < top + bitmap.getHeight();
            // Later markers of the same z-index lie on top.
            if (inside && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        if (hit != null && (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit))) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), cameraPosition.zoom));
        }
    }

    private void cameraMoveStarted(int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void cameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
