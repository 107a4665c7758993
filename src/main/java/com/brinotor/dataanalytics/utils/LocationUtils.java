/*
 * Resolves the device's current city asynchronously and hands it to a callback. It needs fine or
 * coarse location permission. It takes the first network-provider location fix, sends the latitude
 * and longitude to a reverse-geocoding HTTP service and reads result.addressComponent.city from
 * the JSON reply. Every failure path reports "unknown". If no fix arrives and the provider is
 * never disabled, the callback is not called.
 */
package com.brinotor.dataanalytics.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.connection.HttpRequest;
import com.tormerio.commons.connection.HttpRequest.Listener;
import com.tormerio.commons.connection.http.HttpConstants;
import com.tormerio.commons.utils.HSError;

import org.json.JSONObject;

/**
 * 用于获取当前所在城市
 */
public class LocationUtils {

    public interface CityCallback {
        void onCityResolved(String city);
    }

    public static void resolveCity(final CityCallback callback) {
        // Either permission is enough. Only when both are denied does the method report "unknown"
        // at once.
        if (ActivityCompat.checkSelfPermission(AppFramework.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(AppFramework.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            callback.onCityResolved("unknown");
            return;
        }
        try {
            final LocationManager locationManager = (LocationManager) AppFramework.getContext().getSystemService(Context.LOCATION_SERVICE);
            if(locationManager == null) {
                callback.onCityResolved("unknown");
                return;
            }
            // A minimum time and distance of 0 accept the very first fix. This call without a
            // Looper argument needs a thread that has one; otherwise it throws, and the outer
            // catch reports "unknown".
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    String url = "http://api.map.baidu.com/geocoder?output=json&location=" + location.getLatitude() + "," + location.getLongitude();
                    HttpRequest httpRequest = new HttpRequest(url, HttpConstants.HttpMethod.GET);
                    httpRequest.setListener(new Listener() {
                        @Override
                        public void onConnectionFinished(HttpRequest request) {
                            try {
                                JSONObject jsonBody = request.getResponseJson();
                                // getJSONObject throws when "result" is absent rather than
                                // returning null, so that case reaches the catch and reports
                                // "unknown".
                                if(jsonBody == null || jsonBody.getJSONObject("result") == null) {
                                    callback.onCityResolved("unknown");
                                } else {
                                    String city = jsonBody.getJSONObject("result")
                                            .getJSONObject("addressComponent").getString("city");
                                    // Removes that character wherever it appears in the returned
                                    // city name.
                                    city = city.replace("市", "");
                                    callback.onCityResolved(city);
                                }
                            } catch (Exception e) {
                                callback.onCityResolved("unknown");
                            }
                        }

                        @Override
                        public void onConnectionFailed(HttpRequest request, HSError error) {
                            callback.onCityResolved("unknown");
                        }
                    });
                    httpRequest.startAsync();
                    // The listener unregisters itself after the first fix, so each resolveCity
                    // call sends at most one geocoding request.
                    locationManager.removeUpdates(this);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Stops listening and reports "unknown" when the network provider is turned
                    // off before a fix arrives.
                    locationManager.removeUpdates(this);
                    callback.onCityResolved("unknown");
                }
            });
        } catch (Exception e) {
            callback.onCityResolved("unknown");
        }
    }
}
