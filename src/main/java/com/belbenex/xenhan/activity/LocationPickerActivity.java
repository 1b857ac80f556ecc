/*
 * Lets the user pick an address on a map or through a place search box, and returns it to the
 * caller. The chosen Place lives in selectedAddress. It may arrive in the intent and is replaced
 * by a reverse lookup after the user pans, by a submitted query, or by a chosen suggestion; it is
 * null while a lookup is pending. Done validates the place, caches it and finishes with result 102
 * and the place in the intent, while back finishes with 101. changeLocationByUser lets the camera
 * listener skip the reverse lookup after a move made by code.
 */
package com.belbenex.xenhan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belbenex.searchview.CachedAddressesUtil;
import com.belbenex.searchview.PlaceSearchView;
import com.belbenex.searchview.model.AutoCompletePlace;
import com.belbenex.searchview.model.Place;
import com.belbenex.searchview.services.GoogleAPIRetrofit;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.LocationUtils;
import com.belbenex.xenhan.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class LocationPickerActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static String TAG = LocationPickerActivity.class.getSimpleName();

    /**
     * Null until getMapAsync delivers the map; setupMap and every camera move below rely on it
     * being set.
     */
    GoogleMap googleMap;

    GoogleAPIRetrofit googleApi = new GoogleAPIRetrofit();

    Place selectedAddress = null;

    /**
     * Set to false just before a camera move made by code. The camera listener then skips the
     * reverse lookup once and sets the flag back to true, so a later pan by the user triggers a
     * lookup again.
     */
    Boolean changeLocationByUser = true;

    PlaceSearchView searchView;

    TextView addressText;

    Toolbar toolbar;

    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);
        // get the actionbar;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // get point address
        Intent myIntent = getIntent();
        if (myIntent.hasExtra("picked-up-address")) {
            // A place passed in by the caller makes setupMap centre the map on it instead of on
            // the last GPS fix.
            selectedAddress = myIntent.getExtras().getParcelable("picked-up-address");
        }
        searchView = (PlaceSearchView) findViewById(R.id.searchBox);
        // Runs when the finger lifts off the button. Nothing happens while selectedAddress is
        // null, for example while a lookup is pending.
        findViewById(R.id.doneBtn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && selectedAddress != null) {
                    checkSupportedLocation(selectedAddress);
                }
                return false;
            }
        });
        findViewById(R.id.backBtn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns 101 with no address, the same code the system back key uses once the
                // search box is closed.
                setResult(101);
                finish();
                return false;
            }
        });
        findViewById(R.id.titleText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showSearch();
            }
        });
        addressText = (TextView) findViewById(R.id.addressText);
        // googleMap is still null on first creation, so the fragment is asked for the map
        // asynchronously and setupMap runs only once the map arrives.
        if (googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap _googleMap) {
                            googleMap = _googleMap;
                            setupMap();
                        }
                    });

        }
        geocoder = new Geocoder(this, new Locale(getApplicationContext().getString(R.string.app_locale)));
        setupSearchBox();

        ProjectApplication.getInstance().trackScreenView(TAG);
    }

    private void checkSupportedLocation(Place _address) {
        // Only a place that LocationUtils accepts is cached and returned; otherwise an alert is
        // shown and the picker stays open for another choice.
        if (LocationUtils.isSupportedLocation(_address)) {
            //add to cached list
            CachedAddressesUtil cachedAddressesUtil = new CachedAddressesUtil(getApplicationContext());
            cachedAddressesUtil.addAddressToCache(_address);
            Intent intent = getIntent();
            // The launching intent is reused as the result, so the caller gets its own extras back
            // with picked-up-address overwritten by the new place.
            intent.putExtra("picked-up-address", selectedAddress);
            setResult(102, intent);
            finish();
        } else {
            Utils.showAlertDialogWithMessage(this,
                    getString(R.string.title_dialog_notification),
                    String.format(Locale.getDefault(), "%s", getString(R.string.not_support_label)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box; only a second press leaves with result 101.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            setResult(101);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_location_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The search view attaches itself to the toolbar's search menu item.
        searchView.setMenuItem(item);
        return true;
    }

    private void setupSearchBox() {
        searchView.setVoiceSearch(true);
        searchView.setBackground(toolbar.getBackground());
        searchView.setCursorDrawable(R.drawable.search_text_cursor);

        searchView.setOnQueryTextListener(new PlaceSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchLocationByText(query.trim());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Setup suggestions
        CachedAddressesUtil cachedAddressesUtil = new CachedAddressesUtil(getApplicationContext());
        // Addresses cached by checkSupportedLocation are offered again as suggestions.
        searchView.setSuggestions(cachedAddressesUtil);

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = searchView.getSuggestItem(position);
                // Suggestions come in two kinds. Autocomplete results carry only a place id and
                // need a details request before use, while cached entries are already full Places.
                // A failed details request leaves the current selection unchanged.
                if (item instanceof AutoCompletePlace) {
                    AutoCompletePlace suggestion = (AutoCompletePlace) item;
                    googleApi.getAddress(suggestion.getPlace_id(), new GoogleAPIRetrofit.PlaceAPIListener() {
                        @Override
                        public void didGetPlace(Place place) {
                            didSelectedPlace(place);
                        }

                        @Override
                        public void didFail() {
                            // do nothing
                        }
                    });
                } else if (item instanceof Place) {
                    Place place = (Place) item;
                    didSelectedPlace(place);
                }
            }
        });
        searchView.setOnSearchViewListener(new PlaceSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });
    }

    /**
     * Puts the chosen place into the label, the query and selectedAddress, then closes the search
     * and centres the map on it. changeLocationByUser is cleared before the move, so the camera
     * change does not start a reverse lookup that would replace the chosen place.
     */
    private void didSelectedPlace(Place place) {
        String text = place.getFormatted_address();
        addressText.setText(text);
        searchView.setQuery(text, false);
        selectedAddress = place;
        searchView.dismissSuggestions();
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        changeLocationByUser = false;
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 9999/RESULT_OK pair is handled here. The first recognised phrase fills the query. A
        // null or empty list, or an empty phrase, changes nothing.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submitted text is looked up, and if a place comes back it becomes the selection and the map
     * zooms to level 18 on it. A null place, a failure or a thrown exception leaves the current
     * selection as it is.
     */
    private void searchLocationByText(String text) {
        try {
            googleApi.searchAddress(text, new GoogleAPIRetrofit.PlaceAPIListener() {
                @Override
                public void didGetPlace(Place place) {
                    if (place != null) {
                        selectedAddress = place;
                        addressText.setText(selectedAddress.getFormatted_address());
                        changeLocationByUser = false;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedAddress.getGeometry().getLocation().getLat(), selectedAddress.getGeometry().getLocation().getLng())));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0F));
                    }
                }

                @Override
                public void didFail() {

                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * While the reply is pending, the label shows finding_address and selectedAddress is null, so
     * done does nothing. A target of exactly 0,0 is skipped entirely and keeps the previous
     * selection and text; a target of (0, 10) still passes because its longitude is not zero. A
     * failure or a thrown exception leaves the selection null and shows unknown_address.
     */
    private void getAddressByLocation(LatLng latLng) {
        try {
            if (latLng.latitude != 0 || latLng.longitude != 0) {
                selectedAddress = null;
                addressText.setText(getString(R.string.finding_address));
                googleApi.searchAddress(latLng, new GoogleAPIRetrofit.PlaceAPIListener() {
                    @Override
                    public void didGetPlace(Place place) {
                        addressText.setText(place.getFormatted_address());
                        selectedAddress = place;
                    }

                    @Override
                    public void didFail() {
                        selectedAddress = null;
                        addressText.setText(getString(R.string.unknown_address));
                    }
                });
            }
        } catch (Exception ex) {
            selectedAddress = null;
            addressText.setText(getString(R.string.unknown_address));
            ProjectApplication.getInstance().trackException(ex);
        }
    }

    private void setupMap() {
        // The my-location layer is turned on only if at least one of the fine or coarse location
        // permissions is granted; otherwise only an error is logged and setup continues.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "can not set map's my location");
        } else
            googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Log.e("onCameraChange", String.valueOf(cameraPosition.target.latitude) + "-" + String.valueOf(cameraPosition.target.longitude));
                // The flag is read and then set back to true on each change, so it suppresses the
                // lookup for a single change only.
                if (changeLocationByUser) {
                    getAddressByLocation(cameraPosition.target);
                }
                changeLocationByUser = true;
            }
        });
        // An address from the caller wins: the map zooms to 18 on it and its text is shown with no
        // lookup. Otherwise the last GPS fix, if there is one, centres the map and is reverse
        // looked up. With no fix the map keeps its default camera.
        if (selectedAddress != null && selectedAddress.getGeometry() != null && selectedAddress.getGeometry().getLocation() != null) {
            double latitude = selectedAddress.getGeometry().getLocation().getLat();
            double longitude = selectedAddress.getGeometry().getLocation().getLng();
            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0F));
            addressText.setText(selectedAddress.getFormatted_address());
            changeLocationByUser = false;
        } else {
            Location location = ProjectApplication.getGpsTracker().getLastLocation();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0F));
                try {
                    getAddressByLocation(latLng);
                } catch (Exception ignore) {
                    ProjectApplication.getInstance().trackException(ignore);
                }
            }
        }
    }


    /**
     * The map is handled by the anonymous callback given to getMapAsync in onCreate, so this
     * method has nothing to do.
     */
    @Override
    public void onMapReady(GoogleMap map) {
    }
}
