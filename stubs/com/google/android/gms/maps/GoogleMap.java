// Stand-in for Google Play services' maps (not served here, and needs the Play services app): a
// plain surface that shows the camera's target and zoom and the shown marker's info window as
// text. A tap becomes onMapClick at the point under the finger; the info window takes clicks and
// long clicks.
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class GoogleMap implements Marker.InfoWindowHost {
    private final TextView mCameraView;
    private final TextView mInfoWindowView;
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private Marker mShownMarker;
    private OnMapClickListener mOnMapClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnInfoWindowLongClickListener mOnInfoWindowLongClickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    GoogleMap(final View surface, TextView cameraView, TextView infoWindowView) {
        mCameraView = cameraView;
        mInfoWindowView = infoWindowView;
        showCamera();
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every finger lift counts as a map click, even at the end of a drag, whereas the
                // real map pans on a drag and sends no click.
                if (event.getAction() == MotionEvent.ACTION_UP && mOnMapClickListener != null) {
                    mOnMapClickListener.onMapClick(pointAt(event.getX() - v.getWidth() / 2f,
                            event.getY() - v.getHeight() / 2f, v.getResources().getDisplayMetrics().density));
                }
                return true;
            }
        });
        infoWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(mShownMarker);
                }
            }
        });
        infoWindowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnInfoWindowLongClickListener != null) {
                    mOnInfoWindowLongClickListener.onInfoWindowLongClick(mShownMarker);
                }
                return true;
            }
        });
    }

    /**
     * The point that lies dx, dy pixels from the centre: at zoom z the world is 256 * 2^z dp wide.
     */
    private LatLng pointAt(float dx, float dy, float density) {
        // Latitude is scaled linearly like longitude here, while Google Maps uses the Mercator
        // projection, so away from the equator a tap maps to a different latitude than on a real
        // map.
        double degreesPerDp = 360 / (256 * Math.pow(2, mZoom));
        return new LatLng(mTarget.latitude - dy / density * degreesPerDp,
                mTarget.longitude + dx / density * degreesPerDp);
    }

    private void showCamera() {
        mCameraView.setText(String.format(Locale.US, "%.5f, %.5f  zoom %.1f", mTarget.latitude,
                mTarget.longitude, mZoom));
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored in this stub, whereas the real map shows the device's location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        mTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            mZoom = update.zoom;
        }
        showCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, this);
    }

    @Override
    public void showInfoWindow(Marker marker, String title, String snippet) {
        mShownMarker = marker;
        mInfoWindowView.setText(title + "\n" + snippet);
        mInfoWindowView.setVisibility(View.VISIBLE);
    }

    public void clear() {
        mShownMarker = null;
        mInfoWindowView.setVisibility(View.GONE);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        mOnInfoWindowLongClickListener = listener;
    }
}
