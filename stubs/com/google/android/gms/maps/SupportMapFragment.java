// Stand-in for Google Play services' maps (not served here, and needs the Play services app): a
// fragment whose view is the stand-in map's plain surface.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private OnMapReadyCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout surface = new FrameLayout(getContext());
        surface.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xC8));
        TextView cameraView = new TextView(getContext());
        cameraView.setTextColor(Color.BLACK);
        cameraView.setPadding(16, 16, 16, 16);
        surface.addView(cameraView);
        TextView infoWindowView = new TextView(getContext());
        infoWindowView.setBackgroundColor(Color.WHITE);
        infoWindowView.setTextColor(Color.BLACK);
        infoWindowView.setPadding(24, 16, 24, 16);
        infoWindowView.setVisibility(View.GONE);
        surface.addView(infoWindowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMap = new GoogleMap(surface, cameraView, infoWindowView);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCallback != null) {
            mCallback.onMapReady(mMap);
            mCallback = null;
        }
    }

    /**
     * Hands the map to the callback now when the view exists, else once it does.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null) {
            callback.onMapReady(mMap);
        } else {
            mCallback = callback;
        }
    }
}
