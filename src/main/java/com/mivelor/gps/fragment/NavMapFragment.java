/*
 * Shows a Google map where a tap drops a marker, a tap on its info window starts MockGpsService at
 * that point and saves it to history, and a long press saves it to favorites after reverse
 * geocoding on a worker thread. mLatlng is the shared selected point, set by the constructor, map
 * taps, OnMockEvent and setLatlng, and cleared by the stop button; centering on the device
 * location happens only while it is null. The map arrives through getMapAsync and the location
 * client connects in onStart, in either order, so each callback checks the other's state. EventBus
 * registration made in initData ends in onDestroyView.
 */
package com.mivelor.gps.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivelor.gps.R;
import com.mivelor.gps.entity.ApplicationData;
import com.mivelor.gps.entity.EventData;
import com.mivelor.gps.entity.GeoAddress;
import com.mivelor.gps.entity.RecordsData;
import com.mivelor.gps.impl.IMockGps;
import com.mivelor.gps.util.AdGroupHelper;
import com.mivelor.gps.util.GeoCodeUtil;
import com.mivelor.gps.util.ParseUtil;
import com.mivelor.gps.util.PermissionUtil;
import com.mivelor.gps.util.StorageUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.MockGpsService;
import service.StikcerService;

/**
 * The ValidFragment lint check is suppressed because of the LatLng constructor; a fragment
 * recreated by the system goes through the empty constructor, so mLatlng then starts null.
 */
@SuppressLint("ValidFragment")
public class NavMapFragment extends NavFragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerClickListener, LocationListener {
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    private LatLng mLatlng;
    private Button mStopStickerBtn;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mGoogleMap;
    private LocationManager mLocManager;
    private LocationRequest mLocationRequest;
    private SupportMapFragment mapFragment;

    public NavMapFragment() {
    }

    public NavMapFragment(LatLng latLng) {
        this.mLatlng = latLng;
    }

    public void reloadData() {
    }

    // what == 0 stores the geocoded address in the history, what == 1 in the favorites
    Handler handler = new Handler() {
        // Expects the "value" string to be a geocoding JSON reply with a "results" array; a reply
        // that fails to parse is caught and logged, leaving addrList null so nothing is stored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("value");
            List<GeoAddress> addrList = null;
            try {
                JSONObject res = new JSONObject(val);
                String data = res.getString("results");
                addrList = ParseUtil.parseArray(data, GeoAddress.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only the first result is used; an empty array or a null first element saves nothing.
            if (addrList != null && 0 < addrList.size()) {
                GeoAddress address = addrList.get(0);
                if (address != null) {
                    RecordsData record = new RecordsData();
                    record.setLatitude(GeoCodeUtil.getLat(address));
                    record.setLongitude(GeoCodeUtil.getLng(address));
                    record.setCountry(GeoCodeUtil.getLocationCountry(address));
                    record.setAddress(address.getFormatted_address());
                    // Any what other than 0 or 1 builds the record and then drops it.
                    if (msg.what == 0) {
                        StorageUtil.addRecordHistoryData(record);
                    } else if (msg.what == 1) {
                        StorageUtil.addFavoritesData(record);
                        // mContext is set only in onAttach, so the toast is skipped if the
                        // fragment was never attached.
                        if (NavMapFragment.this.mContext != null) {
                            Toast.makeText(NavMapFragment.this.mContext,
                                    R.string.app_collect_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Geocodes mLatlng on a worker thread and posts the raw reply to handler with the given what.
     */
    private class SaveRecordRunnable implements Runnable {
        private int what;

        public SaveRecordRunnable(int what) {
            this.what = what;
        }

        public void run() {
            // mLatlng is read once so the null check and the geocoding use the same value even if
            // a map tap or the stop button changes the field meanwhile; when it is null no message
            // is posted and nothing is saved.
            LatLng latLng = NavMapFragment.this.mLatlng;
            if (latLng != null) {
                // This network-backed call runs on the worker thread, and its string goes into the
                // Message under "value", the key handleMessage reads.
                String result = GeoCodeUtil.getFromLatlng(latLng);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", result);
                msg.setData(data);
                msg.what = this.what;
                NavMapFragment.this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Each call starts its own thread, so two quick calls geocode and post independently.
     */
    private void saveRecord(int what) {
        new Thread(new SaveRecordRunnable(what)).start();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nav_map_fragment, container, false);
    }

    /**
     * Runs after onAttach has set mContext and the view exists; initView needs getView() and the
     * child map fragment, and setEvent needs the button initView found, so the three steps must
     * stay in this order.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        setEvent();
    }

    private void checkOverPermission() {
        // Below API 23 overlay drawing needs no runtime grant, so the mock check runs directly;
        // otherwise an OnOverAppPermsEvent is posted and the mock check is skipped until a later
        // resume finds the grant.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this.mContext)) {
            checkMockPermission();
        }else{
            EventBus.getDefault().post(new EventData.OnOverAppPermsEvent());
        }

    }

    private void checkMockPermission() {
        try {
            if (this.mLocManager != null) {
                // Enabling the test GPS provider throws SecurityException when this app may not
                // mock locations, which is reported as OnMockPermsEvent; any other exception, for
                // example when no test provider of that name exists, is swallowed.
                this.mLocManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            }
        } catch (SecurityException e) {
            EventBus.getDefault().post(new EventData.OnMockPermsEvent());
        } catch (Exception ex) {
        }

    }

    private void initData() {
        EventBus.getDefault().register(this);
        this.mLocManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
        createLocationRequest();
        this.mInterstitialAd = new InterstitialAd(this.mContext);
        this.mInterstitialAd.setAdUnitId(getString(R.string.admob_running_ab_unit_id));

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Begin loading your interstitial.
        this.mInterstitialAd.loadAd(adRequest);
        // Reloading after every close keeps an ad ready, so mockGps can show one whenever
        // isLoaded() is true.
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                NavMapFragment.this.mInterstitialAd.loadAd((new AdRequest.Builder()).build());
            }
        });
    }

    private void initView() {
        // The map lives in the child fragment R.id.map of nav_map_fragment; getMapAsync hands it
        // to onMapReady later.
        this.mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
        this.mapFragment.getMapAsync(this);
        this.mStopStickerBtn = (Button) this.getView().findViewById(R.id.stop_roker_btn);
    }

    private void setEvent() {
        // Hides itself, stops whichever of the two services ApplicationData reports as running,
        // and clears mLatlng so onResume stops following the mock point and a later onConnected
        // recenters on the device.
        this.mStopStickerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NavMapFragment.this.mStopStickerBtn.setVisibility(View.GONE);
                if (ApplicationData.getInstance().isStickerServiceRunning()) {
                    NavMapFragment.this.mContext.stopService(new Intent(NavMapFragment.this.mContext, StikcerService.class));
                }
                if (ApplicationData.getInstance().isMockServiceRunning()) {
                    NavMapFragment.this.mContext.stopService(new Intent(NavMapFragment.this.mContext, MockGpsService.class));
                }
                NavMapFragment.this.mLatlng = null;
            }
        });
    }

    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        if (this.mGoogleMap != null) {
            this.mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            this.mGoogleMap.setOnMarkerClickListener(this);
            // Either location permission enables the my-location layer; with neither the map
            // simply lacks it.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.mGoogleMap.setMyLocationEnabled(true);
            }
            // A preset point wins; otherwise the device location is used only if the client
            // connected before the map arrived, while the opposite order is handled in
            // onConnected.
            if (this.mLatlng != null) {
                this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(this.mLatlng));
            } else if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
                updateLocation();
            }
            this.mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                // The tapped point becomes the selection, listeners get it through
                // OnShowFavoritesEvent, and the single marker is replaced with one whose info
                // window opens at once.
                public void onMapClick(LatLng latLng) {
                    NavMapFragment.this.mLatlng = latLng;
                    EventData.OnShowFavoritesEvent event = new EventData.OnShowFavoritesEvent();
                    event.setLatLng(latLng);
                    EventBus.getDefault().post(event);
                    NavMapFragment.this.addMarker(latLng);
                }
            });
            this.mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                public void onInfoWindowClick(Marker marker) {
                    LatLng latLng = marker.getPosition();
                    // On API 23 and above the stop button appears, and the joystick service starts
                    // only with overlay permission, the joystick flag set and no instance running;
                    // below 23 only the mock itself starts.
                    if (Build.VERSION.SDK_INT >= 23) {
                        NavMapFragment.this.mStopStickerBtn.setVisibility(View.VISIBLE);
                        if (Settings.canDrawOverlays(NavMapFragment.this.mContext) &&
                                !ApplicationData.getInstance().isStickerServiceRunning() &&
                                NavMapFragment.this.isShowJoystick()) {
                            Intent startIntent = new Intent(NavMapFragment.this.mContext, StikcerService.class);
                            ApplicationData.getInstance().setCurrMockLat(latLng.latitude);
                            ApplicationData.getInstance().setCurrMockLng(latLng.longitude);
                            NavMapFragment.this.mContext.startService(startIntent);
                        }
                    }
                    // Passing true lets mockGps show an interstitial; saveRecord(0) then geocodes
                    // mLatlng, which the tap or event that placed this marker set to the same
                    // point, into history.
                    NavMapFragment.this.mockGps(latLng.latitude, latLng.longitude, true);
                    NavMapFragment.this.saveRecord(0);
                }
            });
            this.mGoogleMap.setOnInfoWindowLongClickListener(new GoogleMap.OnInfoWindowLongClickListener() {
                public void onInfoWindowLongClick(Marker marker) {
                    // Saves the selected point to favorites; handleMessage shows the confirmation
                    // toast.
                    NavMapFragment.this.saveRecord(1);
                }
            });
        }
    }

    private boolean isShowJoystick() {
        return StorageUtil.getJoystickFlag();
    }


    /**
     * 1000 ms interval, 500 ms fastest, high accuracy. Used only when no last location is known.
     */
    protected void createLocationRequest() {
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(1000);
        this.mLocationRequest.setFastestInterval(500);
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The ad shows only when asked for, already loaded, and the user is outside AdGroupHelper
     * group A. Markers are cleared and the point is written to ApplicationData before
     * MockGpsService is started.
     */
    private void mockGps(double lat, double lng, boolean needAd) {
        if (needAd && this.mInterstitialAd.isLoaded() && !AdGroupHelper.isGroupA()) {
            this.mInterstitialAd.show();
        }
        this.mGoogleMap.clear();
        Intent startIntent = new Intent(this.mContext, MockGpsService.class);
        ApplicationData.getInstance().setCurrMockLat(lat);
        ApplicationData.getInstance().setCurrMockLng(lng);
        this.mContext.startService(startIntent);
    }

    public void onConnected(@Nullable Bundle bundle) {
        // Keeps a point from the constructor, a tap or an event instead of jumping to the device
        // location.
        if (this.mLatlng == null) {
            updateLocation();
        }
    }

    public void onConnectionSuspended(int cause) {
        // Reconnects the same client right away on suspension.
        this.mGoogleApiClient.connect();
    }

    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    /**
     * Handles the single update requested by updateLocation: centers at zoom 12, then removes the
     * request so later fixes don't move the camera.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12.0f));
        }
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
        }
    }

    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Same effect as a map tap minus the favorites event, and the camera also zooms to 12 on the
     * point.
     */
    public void onEventMainThread(EventData.OnMockEvent event) {
        if (event != null) {
            LatLng latLng = new LatLng(event.getLat(), event.getLng());
            this.mLatlng = latLng;
            addMarker(latLng);
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
        }
    }

    /**
     * Only the stored mock coordinates and a registered IMockGps change; the map and mLatlng stay,
     * and onResume later follows the stored point.
     */
    public void onEventMainThread(EventData.OnUpdateMockEvent event) {
        if (event != null) {
            LatLng latLng = new LatLng(event.getLat(), event.getLng());
            ApplicationData.getInstance().setCurrMockLat(latLng.latitude);
            ApplicationData.getInstance().setCurrMockLng(latLng.longitude);
            IMockGps mockImpl = ApplicationData.getInstance().getIMockGps();
            if (mockImpl != null) {
                mockImpl.updateMockGps(event.getLat(), event.getLng());
            }
        }
    }

    /**
     * Needs the map to be ready, since mGoogleMap is used unchecked.
     */
    public void setLatlng(LatLng latlng) {
        this.mLatlng = latlng;
        this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.mLatlng, 12.0f));
        addMarker(this.mLatlng);
    }

    private void updateLocation() {
        // Until the map is ready this waits; onMapReady calls it again.
        if (PermissionUtil.hasLocationPermission(this.mContext) && this.mGoogleMap != null) {
            LatLng latLng;
            // A cached fix centers the map at once; with none, one high-accuracy update is
            // requested and onLocationChanged removes it again.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
            if (lastLocation != null) {
                latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.mGoogleMap.setMyLocationEnabled(true);
                }
                this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this);
            }
        }
    }

    /**
     * Clearing first keeps at most one marker; opening its info window right away exposes the
     * click and long-click actions set in onMapReady.
     */
    private void addMarker(LatLng latLng) {
        this.mGoogleMap.clear();
        Marker marker = this.mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(getResources().getString(R.string.map_location_here)).snippet(getResources().getString(R.string.app_collect_tip)));
        marker.showInfoWindow();
    }

    /**
     * Unlike addMarker, adds a plain marker without clearing the map or opening an info window.
     */
    protected void placeMarkerOnMap(LatLng location) {
        this.mGoogleMap.addMarker(new MarkerOptions().position(location));
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public void onStart() {
        super.onStart();
        // The client is built once per fragment instance and reconnected on each start, matching
        // the disconnect in onStop.
        if (this.mGoogleApiClient == null) {
            this.mGoogleApiClient = new GoogleApiClient.Builder(this.mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        this.mGoogleApiClient.connect();
    }

    public void onResume() {
        super.onResume();
        checkOverPermission();
        // While mocking, the camera follows the current mock position, which the joystick may have
        // moved while the screen was paused.
        if (this.mLatlng != null && this.mGoogleMap != null && ApplicationData.getInstance().isMockServiceRunning()) {
            double lat = ApplicationData.getInstance().getCurrMockLat();
            double lng = ApplicationData.getInstance().getCurrMockLng();
            this.mLatlng = new LatLng(lat, lng);
            this.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(this.mLatlng));
        }
    }

    public void onStop() {
        super.onStop();
        // Pending fixes are flushed only with location permission, then the client disconnects
        // until the next onStart.
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
            if (PermissionUtil.hasLocationPermission(this.mContext)) {
                LocationServices.FusedLocationApi.flushLocations(this.mGoogleApiClient);
            }
            this.mGoogleApiClient.disconnect();
        }
    }

    public void onDestroyView() {
        // Unregisters before the view goes, so event handlers no longer touch the map after this
        // point.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
