package app;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * # LocationHelper
 * Handles Google Play Services location tracking and location settings for a given activity.
 *
 * This class uses FusedLocationProviderClient for location updates and
 * GoogleApiClient for the Play Services connection.
 */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /** Reference to the current activity context */
    Activity activity;

    /** Google API Client for managing the connection */
    public static GoogleApiClient client;

    /** Location request configuration */
    LocationRequest locationRequest;

    /** Client to fetch fused location updates */
    FusedLocationProviderClient fusedClient;

    /**
     * Constructor for LocationHelper.
     *
     * Initializes the Google location request and client if available.
     *
     * @param activity The activity context used for permissions and location callbacks
     */
    public LocationHelper(Activity activity) {
        this.activity = activity;
        if (client != null) {
            client.disconnect();
        }
        client = buildClient();

        if (client != null) {
            createLocationRequest();
            client.connect();
        }
    }

    /**
     * Called when the Google API client fails to connect.
     *
     * @param result Connection failure result
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Handle connection failure if needed
    }

    /**
     * Called when the Google API client is successfully connected.
     *
     * Initializes the FusedLocationProviderClient and starts requesting updates.
     *
     * @param connectionHint Connection hint provided by Google Play services
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);

        try {
            fusedClient.requestLocationUpdates(locationRequest, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    AppConfig.lastLocation = locationResult.getLastLocation();
                }
            }, Looper.myLooper());
        } catch (SecurityException e) {
            try {
                e.printStackTrace();
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        }
    }

    /**
     * Builds and returns a Google API client for location services.
     *
     * @return the built GoogleApiClient instance
     */
    public GoogleApiClient buildClient() {
        return new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Configures the location request parameters and prompts the user to enable location settings.
     *
     * Sets high accuracy priority, update interval, and checks device location readiness.
     */
    public void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(60000);
        locationRequest.setFastestInterval(15 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result =
                LocationServices
                        .getSettingsClient(activity)
                        .checkLocationSettings(builder.build());

        LocationSettingsRequest.Builder builder2 = new LocationSettingsRequest.Builder();
        builder2.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder2.build();

        LocationServices.getSettingsClient(activity).checkLocationSettings(locationSettingsRequest);

        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response =
                            task.getResult(ApiException.class);

                    // User settings satisfy the location request requirements.
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                try {
                                    resolvable.startResolutionForResult(activity, 19);
                                } catch (IntentSender.SendIntentException sendEx) {
                                    Log.e("Applicationsett", sendEx.toString());
                                }
                            } catch (Exception e) {
                                // Ignored
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Called when the Google API client is temporarily disconnected.
     *
     * @param cause The reason for disconnection
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Handle suspension of connection if needed
    }
}
