/*
 * Keeps the server's supported and unsupported area lists in one static cache and decides whether
 * a Place's town and district lie in the served area. getSupportLocations fetches the lists
 * asynchronously and stores them through cacheSupportLocations. Failures are ignored, so any
 * earlier cache stays in place. isSupportedLocation reads the cache and treats every place as
 * supported until it has been filled once.
 */
package com.belbenex.xenhan.location;

import com.belbenex.searchview.model.Place;
import com.belbenex.xenhan.model.SupportedLocation;
import com.belbenex.xenhan.model.response.ResponseSupportLocations;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;

import java.util.HashMap;
import java.util.List;

public class LocationUtils {

    /**
     * Shared by all callers; null until the first response is cached, then replaced as a whole by
     * each later one.
     */
    public static SupportedLocation supportedLocations;

    public static void getSupportLocations(){
        ServiceUtils.getSupportLocations(new RequestCallback<ResponseSupportLocations.ResponseLocationSupportString>() {
            @Override
            public void onResponse(ResponseSupportLocations.ResponseLocationSupportString response) {
                cacheSupportLocations(response);
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {

            }
        });
    }

    /**
     * Maps are keyed by town, each value a list of districts; response must be non-null, and the
     * method always returns true.
     */
    public static boolean cacheSupportLocations(ResponseSupportLocations.ResponseLocationSupportString response){
        HashMap<String, List<String>> support = response.getSupport();
        HashMap<String, List<String>> notSupport = response.getNotSupport();
        SupportedLocation supportedLocation = new SupportedLocation();
        supportedLocation.setSupportLocations(support);
        supportedLocation.setNotSupportLocations(notSupport);
        supportedLocation.setSupportAll(response.isSupportAll());
        supportedLocations = supportedLocation;
        return true;
    }

    /**
     * Checks in this order: the support-all flag; then the town's supported list, where an empty
     * list admits the whole town and otherwise the district must be listed; then the town's
     * unsupported list, where an empty list excludes the whole town and otherwise listed districts
     * are excluded. Example: support {A:[X]} with place A/Y gives false without ever reaching the
     * unsupported map.
     */
    public static boolean isSupportedLocation(Place address){
        // Without cached support data every location is treated as supported
        boolean isSupported = true;
        String provincPickup = address.getTown();
        String districtPickup = address.getDistrict();
        if (supportedLocations != null) {
            HashMap<String, List<String>> supportedLocations = LocationUtils.supportedLocations.getSupportLocations();
            HashMap<String, List<String>> notSupportedLocations = LocationUtils.supportedLocations.getNotSupportLocations();
            boolean isSupportAll = LocationUtils.supportedLocations.isSupportAll();
            if (isSupportAll) {
                return true;
            }

            if (supportedLocations != null) {
                List<String> districtSupport = supportedLocations.get(provincPickup);
                if (districtSupport != null) {
                    // The two size checks cover every size, so a non-null list for the town always
                    // decides the answer here.
                    if (districtSupport.size() < 1) {
                        return true;
                    }

                    if (districtSupport.size() > 0) {
                        return isDistrictInArray(districtPickup, districtSupport);
                    }
                }
            }

            if (notSupportedLocations != null) {
                List<String> districtNotSupport = notSupportedLocations.get(provincPickup);
                if (districtNotSupport != null) {
                    if (districtNotSupport.size() < 1) {
                        return false;
                    }

                    if (districtNotSupport.size() > 0) {
                        return !isDistrictInArray(districtPickup, districtNotSupport);
                    }
                }
            }

            // The cache exists but the town is in neither map, so the place is unsupported.
            isSupported = false;
        }

        return isSupported;
    }

    /**
     * A linear scan; list elements must be non-null, and upper-casing uses the default locale.
     */
    private static boolean isDistrictInArray(String district, List<String> array) {
        for (int i=0 ; i < array.size() ; i++) {
            // Case-insensitive match. A null district matches none.
            if (district != null && district.toUpperCase().equals(array.get(i).toUpperCase())){
                return true;
            }
        }

        return false;
    }
}
