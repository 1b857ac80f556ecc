/*
 * Wraps the Google Places autocomplete and Geocoding web APIs behind callback methods. All
 * instances share one lazily built Retrofit whose Gson converter maps JSON into the response
 * models, and each instance makes its own GoogleApi proxy from it. Every request method first
 * calls stopAll, so an instance has at most one call in flight: starting a geocode cancels a
 * pending autocomplete and the reverse. Results reach callers through AutoCompleteListener or
 * PlaceAPIListener, with geocode results cut to the first match and district and town filled in
 * before delivery.
 */
package com.belbenex.searchview.services;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.belbenex.searchview.model.AutoCompletePlace;
import com.belbenex.searchview.model.Place;
import com.belbenex.searchview.model.response.AutoCompleteResponse;
import com.belbenex.searchview.model.response.PlaceResponse;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public class GoogleAPIRetrofit
{
    /**
     * Holds the single Retrofit built by sharedGoogleApisRetrofit; it serves all four endpoints.
     */
    private static Retrofit autoCompleteRetrofit = null;
    private static Retrofit googlePlaceRetrofit = null;
    /**
     * The last enqueued calls, kept only so stopAll can cancel them.
     */
    private Call autoCompleteCall = null;
    private Call placeCall = null;
    /**
     * Sent as the language query parameter on every request.
     */
    private String language = "vi";
    private String apiKey = "YOUR_GOOGLE_API_KEY";

    /**
     * Built during construction, so the shared Retrofit exists before any request is made.
     */
    GoogleApi googleApi = sharedGoogleApisRetrofit().create(GoogleApi.class);

    /**
     * Creates the Retrofit on first use; the base URL comes from the system property
     * xenhan.places.url when set, otherwise from the Google Maps host given as the default.
     */
    public static Retrofit sharedGoogleApisRetrofit() {
        if (autoCompleteRetrofit == null) {
            autoCompleteRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("xenhan.places.url", "https://maps.googleapis.com/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return autoCompleteRetrofit;
    }

    /**
     * Cancellation is handed to CancelTask so it runs off the calling thread; both references are
     * then cleared so a later stopAll does not cancel the same call again.
     */
    public void stopAll()
    {
        if (autoCompleteCall != null)
        {
            new CancelTask().execute(autoCompleteCall);
        }
        if (placeCall != null)
        {
            new CancelTask().execute(placeCall);
        }
        placeCall = null;
        autoCompleteCall = null;
    }

    /**
     * Receives autocomplete predictions, or didFail when the request fails or the body has no
     * prediction list.
     */
    public interface AutoCompleteListener
    {
        void didGetPlaces(List<AutoCompletePlace> places);
        void didFail();
    }

    /**
     * Receives one geocoded place, or didFail when the request fails or returns no results.
     */
    public interface PlaceAPIListener
    {
        void didGetPlace(Place place);
        void didFail();
    }

    public void suggestPlaces(String keyword, final AutoCompleteListener listener)
    {
        stopAll();
        // The keyword goes to the autocomplete endpoint, which the interface limits to geocode
        // types.
        autoCompleteCall = googleApi.getAutoComplete(keyword, language, apiKey);
        autoCompleteCall.enqueue(new Callback<AutoCompleteResponse>() {
            @Override
            public void onResponse(Response<AutoCompleteResponse> response, Retrofit retrofit) {
                // Only a missing body or a null predictions list counts as failure; an empty
                // prediction list still goes to didGetPlaces.
                if (response != null && response.body() != null && response.body().getPredictions() != null)
                {
                    if (listener != null)
                    {
                        listener.didGetPlaces(response.body().getPredictions());
                    }
                }
                else if (listener != null)
                {
                    listener.didFail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null)
                {
                    listener.didFail();
                }
            }
        });
    }

    /**
     * Resolves a place_id to a full address through the geocoding endpoint.
     */
    public void getAddress(String place_id, final PlaceAPIListener listener)
    {
        stopAll();
        placeCall = googleApi.getAddress(place_id, language, apiKey);
        placeCall.enqueue(new Callback<PlaceResponse>() {
            @Override
            public void onResponse(Response<PlaceResponse> response, Retrofit retrofit) {
                // Needs at least one result and uses only the first; with a null listener the
                // result is simply dropped.
                if (response != null && response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0)
                {
                    if (listener != null)
                    {
                        Place place = response.body().getResults().get(0);
                        // District and town are derived from the address components so callers
                        // receive them as plain fields.
                        place.setDistrict(place.getDistrictFromAddressComponents());
                        place.setTown(place.getTownFromAddressComponents());
                        listener.didGetPlace(place);
                    }
                }
                else if (listener != null)
                {
                    listener.didFail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null)
                {
                    listener.didFail();
                }
            }
        });
    }

    /**
     * Forward geocoding from free text, with the same result handling as getAddress.
     */
    public void searchAddress(String address, final PlaceAPIListener listener)
    {
        stopAll();
        placeCall = googleApi.searchAddress(address, language, apiKey);
        placeCall.enqueue(new Callback<PlaceResponse>() {
            @Override
            public void onResponse(Response<PlaceResponse> response, Retrofit retrofit) {
                if (response != null && response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0)
                {
                    if (listener != null)
                    {
                        Place place = response.body().getResults().get(0);
                        place.setDistrict(place.getDistrictFromAddressComponents());
                        place.setTown(place.getTownFromAddressComponents());
                        listener.didGetPlace(place);
                    }
                }
                else if (listener != null)
                {
                    listener.didFail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null)
                {
                    listener.didFail();
                }
            }
        });
    }

    /**
     * Reverse geocoding: latitude 10.5 and longitude 106.7 become the latlng value 10.5,106.7
     * through String.valueOf.
     */
    public void searchAddress(LatLng latLng, final PlaceAPIListener listener)
    {
        stopAll();
        placeCall = googleApi.nearbyAddress(String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude), language, apiKey);
        placeCall.enqueue(new Callback<PlaceResponse>() {
            @Override
            public void onResponse(Response<PlaceResponse> response, Retrofit retrofit) {
                if (response != null && response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0)
                {
                    if (listener != null)
                    {
                        Place place = response.body().getResults().get(0);
                        place.setDistrict(place.getDistrictFromAddressComponents());
                        place.setTown(place.getTownFromAddressComponents());
                        listener.didGetPlace(place);
                    }
                }
                else if (listener != null)
                {
                    listener.didFail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null)
                {
                    listener.didFail();
                }
            }
        });
    }

    // API
    public interface GoogleApi
    {
        @GET("maps/api/place/autocomplete/json?types=geocode")
        @Headers({
                "Accept: application/json",
                "Content-Type: application/json; charset=UTF-8"
        })
        Call<AutoCompleteResponse> getAutoComplete(
                @Query("input") String input,
                @Query("language") String language,
                @Query("key") String key);

        /**
         * The three geocode methods share one endpoint and differ only in the query that names the
         * target: place_id, address or latlng.
         */
        @GET("maps/api/geocode/json?sensor=false")
        @Headers({
                "Accept: application/json",
                "Content-Type: application/json; charset=UTF-8"
        })
        Call<PlaceResponse> getAddress(
                @Query("place_id") String place_id,
                @Query("language") String language,
                @Query("key") String key);

        @GET("maps/api/geocode/json?sensor=false")
        @Headers({
                "Accept: application/json",
                "Content-Type: application/json; charset=UTF-8"
        })
        Call<PlaceResponse> searchAddress(
                @Query("address") String address,
                @Query("language") String language,
                @Query("key") String key);

        @GET("maps/api/geocode/json?sensor=false")
        @Headers({
                "Accept: application/json",
                "Content-Type: application/json; charset=UTF-8"
        })
        Call<PlaceResponse> nearbyAddress(
                @Query("latlng") String latlng,
                @Query("language") String language,
                @Query("key") String key);
    }

    /**
     * Runs Call.cancel on a background thread; only the first argument is cancelled, matching
     * stopAll's one call per execute.
     */
    private class CancelTask extends AsyncTask<Call, Void, Void>
    {

        @Override
        protected Void doInBackground(Call... params) {
            Call call = params[0];
            call.cancel();
            return null;
        }
    }
}
