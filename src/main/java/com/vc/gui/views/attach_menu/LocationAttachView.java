/*
 * Lets the user pick a point on a Google map and send it as a geo message to the chat that is
 * currently visible. With Play services present, it inflates the map layout and adds a
 * SupportMapFragment through the parent fragment on attach. onMapReady then stores the map, picks
 * a location provider, starts updates and centres the camera on the last known fix. Each camera
 * move reschedules UpdateMarkerAddress, which stores the camera target in mLatLng,
 * reverse-geocodes it off the main thread and shows the text in the send panel. The send panel
 * snapshots the map and sends mLatLng as integer microdegrees, and setParentFragment must run
 * before attach because the permission launcher and the fragment transaction both use
 * parentFragment.
 */
package com.vc.gui.views.attach_menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vc.data.chat.VisibleChatsHolder;
import com.vc.gui.dialogs.menu.ChatAttachmentFragment;
import com.vc.gui.logic.view.BitmapCreator;
import com.vc.gui.views.LocationSendPanel;
import com.vc.gui.views.SimpleToolbar;
import com.vc.intent.EventChangingCountSelected;
import com.vc.interfaces.SendingPanelHolder;
import com.vc.interfaces.ToolbarViewHolder;
import com.vc.jnilib.chat.JniChatManager;
import com.vc.model.VCEngine;
import com.vc.utils.GooglePlayServicesAvailability;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the attachment menu with a toolbar and a sending panel. When Play services are missing
 * it only shows a centred message, and the map, buttons and fragment fields stay null.
 */
public class LocationAttachView extends FrameLayout implements OnMapReadyCallback, ToolbarViewHolder, SendingPanelHolder {

    private static final String TAG = "Location";

    /**
     * Duration in milliseconds passed to animateCamera for every animated move.
     */
    private final int ANIMATE_DURATION = 300;

    private View                mView;

    private SimpleToolbar       mToolbar;

    /**
     * Camera target stored by the last UpdateMarkerAddress run, and the point that is sent. It
     * stays null until that runnable has run once with a map.
     */
    private LatLng              mLatLng;

    private GoogleMap           googleMap;

    private SupportMapFragment  mapFragment;

    private View                mapContainer;

    private ChatAttachmentFragment parentFragment;

    private ImageView           ivMapPin;
    private FrameLayout         btnSearch;
    private FrameLayout         btnZoomIn;
    private FrameLayout         btnZoomOut;
    private FrameLayout         btnMyLocation;

    private LocationSendPanel   locationSendPanel;

    // marker
    private Marker              markerMyLocation;

    /**
     * A single runnable instance, so removeCallbacks can cancel a pending run before a new one is
     * posted.
     */
    private UpdateMarkerAddress updateMarkerAddress = new UpdateMarkerAddress();

    private LocationManager     locationManager;

    /**
     * The one listener this view registers, so a new request replaces the previous one and
     * onDetachedFromWindow can remove it.
     */
    private final TCLocationListener locationListener = new TCLocationListener();

    /**
     * Provider chosen by updateProviderName. It stays empty when no provider had a last known fix,
     * and then setLocationListener and getMyLocation do nothing.
     */
    private String              providerMame = "";

    /**
     * Zoom level used whenever the camera is centred on the device's own location.
     */
    private static final float  ZOOM_DEF = 15;

    private ActivityResultLauncher<String[]> requestPermissionLauncher;

    /**
     * Set once in init; it decides which layout was built and whether onAttachedToWindow touches
     * the map at all.
     */
    private boolean isGoogleAvailable = false;

    public LocationAttachView(@NonNull Context context) {
        super(context);
        init();
    }

    public LocationAttachView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocationAttachView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GooglePlayServicesAvailability googlePlayServicesAvailability = new GooglePlayServicesAvailability();
        isGoogleAvailable = googlePlayServicesAvailability.check(null, false);
        if (isGoogleAvailable) {
            // Inflating with this view as root attaches the layout directly, so unlike the
            // fallback branch no addView is needed.
            mView = LayoutInflater.from(getContext()).inflate(R.layout.location_attach_layout, this);
            ivMapPin = mView.findViewById(R.id.iv_map_pin);
            btnSearch = mView.findViewById(R.id.btn_search);
            btnSearch.setOnClickListener(view -> {});
            btnSearch.setVisibility(GONE);

            btnZoomIn = mView.findViewById(R.id.btn_zoom_in);
            btnZoomIn.setOnClickListener(view -> {
                // Steps the zoom one level in, keeping the current camera target as the centre.
                float zoomNew = googleMap.getCameraPosition().zoom + 1;
                moveCameraPositionWithAnimation(googleMap.getCameraPosition().target, zoomNew);
            });

            btnZoomOut = mView.findViewById(R.id.btn_zoom_out);
            btnZoomOut.setOnClickListener(view -> {
                float zoomNew = googleMap.getCameraPosition().zoom - 1;
                // Zoom-out stops above level 0: from 1.0 the new value 0 is not applied, while
                // from 1.5 the value 0.5 is.
                if (zoomNew > 0) {
                    moveCameraPositionWithAnimation(googleMap.getCameraPosition().target, zoomNew);
                }
            });

            btnMyLocation = mView.findViewById(R.id.btn_my_location);
            btnMyLocation.setOnClickListener(view -> {
                // Same sequence as onMapReady: choose a provider, subscribe, then jump the camera
                // without animation.
                if (hasLocationPermissions()) {
                    updateProviderName();
                    setLocationListener();
                    moveToMyLocation(false);
                } else {
                    requestLocationPermission();
                }
            });

            mapContainer = mView.findViewById(R.id.map_container);
            // The fragment is only created here; it is added in onAttachedToWindow through the
            // parent fragment's child fragment manager.
            mapFragment = new SupportMapFragment();
        } else {
            mView = new RelativeLayout(getContext());
            mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            TextView textView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            textView.setLayoutParams(lp);
            textView.setText(getContext().getString(R.string.google_services_are_not_available));

            ((RelativeLayout)mView).addView(textView);
            addView(mView);
        }
    }

    /**
     * Also registers the permission launcher. AndroidX only allows registerForActivityResult
     * before the fragment is started, so this call must come early.
     */
    public void setParentFragment(ChatAttachmentFragment parentFragment) {
        this.parentFragment = parentFragment;
        reqisterPermissionLauncher();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Fetched again on every attach from the application context; onDetachedFromWindow relies
        // on it being set.
        locationManager = (LocationManager) VCEngine.appInfo().getAppCtx().getSystemService(Context.LOCATION_SERVICE);

        if (isGoogleAvailable) {
            EventBus.getDefault().post(new EventChangingCountSelected(1));

            // The map fragment is added again on each attach until onMapReady has delivered the
            // map; after that, the location updates stopped on detach start again.
            if (googleMap == null) {
                parentFragment.getChildFragmentManager().beginTransaction().replace(mapContainer.getId(), mapFragment).commit();
                mapFragment.getMapAsync(this);
            } else if (hasLocationPermissions()) {
                setLocationListener();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates started by setLocationListener while the view is off screen.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Runs the provider, listener and camera setup only now, because moveToMyLocation needs
        // the map that was just stored.
        if (hasLocationPermissions()) {
            updateProviderName();
            setLocationListener();
            moveToMyLocation(false);
        } else {
            requestLocationPermission();
        }

        // Debounces geocoding: every move cancels the pending run and reposts it 200 ms later. A
        // two-second pan therefore triggers a single lookup about 200 ms after the last move.
        googleMap.setOnCameraMoveListener(() -> {
            VCEngine.getHandler().removeCallbacks(updateMarkerAddress);
            VCEngine.getHandler().postDelayed(updateMarkerAddress, 200);
        });
    }

    private void reqisterPermissionLauncher() {
        requestPermissionLauncher =
                parentFragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    if (hasLocationPermissions()) {
                        updateProviderName();
                        setLocationListener();
                        moveToMyLocation(false);
                    }
                });
    }

    private void requestLocationPermission() {
        // Asks for both permissions because every check in this view requires both of them.
        requestPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    @SuppressLint("MissingPermission")
    private void updateProviderName() {
        // Keeps the provider whose last known fix has the smallest accuracy radius. A 20 m GPS fix
        // beats a 150 m network fix, and on a tie the earlier provider wins because the comparison
        // is strict.
        String provider = "";
        Location bestLocation = null;
        List<String> providers = locationManager.getAllProviders();
        for (String lProvider : providers) {
            Location l = locationManager.getLastKnownLocation(lProvider);
            if (bestLocation == null && l != null) {
                bestLocation = l;
                provider = lProvider;
            } else if (l != null && l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
                provider = lProvider;
            }
        }
        providerMame = provider;
    }

    @SuppressLint("MissingPermission")
    private void setLocationListener() {
        // Requests updates at most every 10 000 ms and only after a move of at least 15 m.
        if (!providerMame.isEmpty())
            locationManager.requestLocationUpdates(providerMame, 10 * 1000, 15.0F, locationListener);
    }

    @Override
    public View getSendingPanel() {
        // The panel is created once and reused; its click handler sends the point currently under
        // the camera.
        if (locationSendPanel == null) {
            locationSendPanel = new LocationSendPanel(getContext());
            locationSendPanel.setClickListener(view -> {
                if (hasLocationPermission()) {
                    // Without a map there is no point yet, so nothing is sent.
                    if (mLatLng == null) return;
                    // snapshot is asynchronous. The sent coordinates are whatever mLatLng holds
                    // when the bitmap arrives, and the bitmap travels with them as a preview.
                    googleMap.snapshot(bitmap -> {
                        String visibleChatId = VisibleChatsHolder.getInstance().getVisibleChatId();
                        String peerId = JniChatManager.GetInstance().ChatPeerId(visibleChatId);
                        String address = locationSendPanel.getAddress();
                        // Scales degrees to microdegrees; the long cast then drops further digits
                        // toward zero, so 12.3456789 becomes 12345678 and -0.0000015 becomes -1.
                        double latD = mLatLng.latitude * 1e6;
                        double longiD = mLatLng.longitude * 1e6;
                        JniChatManager.GetInstance().SendGeo(visibleChatId, "",
                                (long) latD,
                                (long) longiD,
                                address,
                                peerId, bitmap);
                        // Closes the attachment dialog once the message has been handed to
                        // JniChatManager.
                        parentFragment.dismiss();
                    });
                } else {
                    requestLocationPermission();
                }
            });
        }
        return locationSendPanel;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &
                ContextCompat.checkSelfPermission(VCEngine.appInfo().getAppCtx(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View getToolbar() {
        // Built lazily once. The zoom buttons are shown whenever the toolbar is requested and
        // hidden in removeToolbar, so their visibility follows the toolbar.
        if (mToolbar == null) {
            mToolbar = new SimpleToolbar(getContext());
            mToolbar.setTitle(getResources().getString(R.string.location_str));
        }
        setVisibleZoomControls(true);
        return mToolbar;
    }

    @Override
    public void removeToolbar() {
        setVisibleZoomControls(false);
    }

    private void setVisibleZoomControls(boolean visible) {
        // The buttons are null in the fallback layout, where they were never looked up.
        if ((btnZoomIn == null) || (btnZoomOut == null)) return;
        btnZoomIn.setVisibility(visible?VISIBLE:GONE);
        btnZoomOut.setVisibility(visible?VISIBLE:GONE);
    }

    @SuppressLint("MissingPermission")
    private Location getMyLocation() {
        Location locationRet = null;
        // Returns null when no provider was chosen or the chosen provider has no cached fix.
        if (!providerMame.isEmpty())
            locationRet = locationManager.getLastKnownLocation(providerMame);
        return locationRet;
    }

    @SuppressLint("MissingPermission")
    private void moveToMyLocation(final boolean animate) {
        // The marker needs a map, so it is created on the first use rather than in onMapReady.
        if (markerMyLocation == null) {
            initMyLocationMarker();
        }

        Location my = getMyLocation();
        // Without a fix the marker and camera stay where they are, but the address is still
        // refreshed for the current camera target.
        if (my != null) {
            LatLng cameraStart = new LatLng(my.getLatitude(), my.getLongitude());
            markerMyLocation.setPosition(cameraStart);
            if (animate) {
                moveCameraPositionWithAnimation(cameraStart, ZOOM_DEF);
            } else {
                moveCameraPosition(cameraStart, ZOOM_DEF);
            }
        }
        VCEngine.getHandler().postDelayed(updateMarkerAddress, 200);
    }

    private boolean hasLocationPermissions() {
        // Both fine and coarse location must be granted; a single grant counts as no permission.
        return ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void moveCameraPosition(LatLng latLng, float zoom) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    private void moveCameraPositionWithAnimation(LatLng latLng, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), ANIMATE_DURATION, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {}

            @Override
            public void onCancel() {}
        });
    }

    private void initMyLocationMarker() {
        MarkerOptions markerOptions = new MarkerOptions();
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.my_location_pin);
        Bitmap bitmap = BitmapCreator.getBitmapFromDrawable(d);
        // (0,0) is only a placeholder until a real fix moves the marker. The centre anchor places
        // the icon's middle on the coordinate instead of the default bottom edge.
        markerOptions.position(new LatLng(0, 0));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.anchor(0.5f, 0.5f);
        markerMyLocation = googleMap.addMarker(markerOptions);
    }

    /**
     * Moves only the own-location marker, never the camera, so live updates do not shift the point
     * the user has chosen to send.
     */
    private class TCLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            if (markerMyLocation == null) {
                initMyLocationMarker();
            }
            markerMyLocation.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Reads the camera target on the handler thread that the map callbacks use, then runs the
     * blocking Geocoder lookup on a new thread.
     */
    private class UpdateMarkerAddress implements Runnable {
        @Override
        public void run() {
            if (googleMap != null) {
                mLatLng = googleMap.getCameraPosition().target;
                new Thread(() -> {
                    Geocoder gcd = new Geocoder(VCEngine.appInfo().getAppCtx(), Locale.getDefault());
                    List<Address> addresses = null;
                    String adressStr = "";
                    try {
                        // Asks the geocoder for at most one result; only the first address is
                        // used.
                        addresses = gcd.getFromLocation(mLatLng.latitude, mLatLng.longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            StringBuilder builder = new StringBuilder();
                            // Joins the non-empty parts in the order street, house number, admin
                            // area, sub-admin area, locality, using ", " as separator. For
                            // example, street "Main St", number "5" and locality "Springfield",
                            // with the rest null, give "Main St, 5, Springfield".
                            if ((address.getThoroughfare() != null) && !address.getThoroughfare().isEmpty())
                                builder.append(address.getThoroughfare());
                            if ((address.getSubThoroughfare() != null) && !address.getSubThoroughfare().isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append(", ");
                                }
                                builder.append(address.getSubThoroughfare());
                            }
                            if ((address.getAdminArea() != null) && !address.getAdminArea().isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append(", ");
                                }
                                builder.append(address.getAdminArea());
                            }
                            if ((address.getSubAdminArea() != null) && !address.getSubAdminArea().isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append(", ");
                                }
                                builder.append(address.getSubAdminArea());
                            }
                            if ((address.getLocality() != null) && !address.getLocality().isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append(", ");
                                }
                                builder.append(address.getLocality());
                            }
                            adressStr = builder.toString();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String finalAdressStr = adressStr;
                    // Returns to the handler thread before touching the panel. If the panel has
                    // not been created yet, the text is dropped.
                    VCEngine.getHandler().post(() -> {
                        if (locationSendPanel != null) {
                            locationSendPanel.setAddressStr(finalAdressStr.isEmpty()? getResources().getString(R.string.unknown_address): finalAdressStr);
                        }
                    });
                }).start();
            }
        }
    }
}
