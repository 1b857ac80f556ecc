/*
 * Drives the location picker through Robolectric as a signed-in merchant, waiting on the main
 * looper until the address label or the suggestion list reaches the expected state. The end-to-end
 * test runs its steps in order on shared state: the rejected search leaves a dialog that must be
 * dismissed before the map step, and the place picked on the map is what the reopened picker later
 * offers from the cache. Two plain unit tests check the served-place rule of LocationUtils against
 * cached support and not-support lists, and the size limit, order and duplicate handling of
 * CachedAddressesUtil.
 */
package com.belbenex.xenhan.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.searchview.CachedAddressesUtil;
import com.belbenex.searchview.model.Place;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.LocationPickerActivity;
import com.belbenex.xenhan.location.LocationUtils;
import com.belbenex.xenhan.model.response.ResponseSupportLocations;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a place for an order: current position, voice and suggestion, typed search, the map, the cached list. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest extends MainTestCase {

    /**
     * Replaced on each open(), so after the second open the assertions act on the new picker and
     * not the one that already returned a result.
     */
    private LocationPickerActivity picker;
    /**
     * Set by the map-ready callback; open() clears it first so its wait cannot pass on the
     * previous picker's map.
     */
    private GoogleMap map;

    private void open() {
        map = null;
        picker = start(LocationPickerActivity.class, new Intent(app, LocationPickerActivity.class));
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Blocks until the asynchronous map callback has run; the map step later moves this map's
        // camera, so it must be set.
        waitFor(() -> map != null);
    }

    private void waitForAddress(final String start) {
        // Matches by prefix because only the leading place name of the geocoded address is
        // checked.
        waitFor(() -> ((TextView) picker.findViewById(R.id.addressText)).getText().toString().startsWith(start));
    }

    private ListView suggestions() {
        final ListView list = (ListView) picker.findViewById(R.id.suggestion_list);
        // The list counts as ready only when visible, adapted and non-empty, so callers can click
        // position 0 without an index error.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void choose(ListView list, int position) {
        // Passes the adapter's own row view and uses the position as both position and id, which
        // fires the list's item-click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The Done button acts on the finger's lift. */
    private void tapDone() {
        View done = picker.findViewById(R.id.doneBtn);
        long now = SystemClock.uptimeMillis();
        // The down and up events share a down time, and the up is stamped 80 ms later so the pair
        // reads as one short tap.
        done.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void pickByPositionVoiceSuggestionSearchMapAndCache() {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Registers an activity that resolves the speech-recognition intent, because the shadowed
        // package manager resolves none by default and the picker needs a recognizer to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        signIn("Picker Merchant", "0904000401", 1);
        open();
        waitForAddress("Hồ Hoàn Kiếm"); // the current position, reverse-geocoded

        // Spoken words fill the search; a suggestion picks the place.
        picker.findViewById(R.id.titleText).performClick();
        picker.findViewById(R.id.action_voice_btn).performClick();
        // Robolectric records the started activity instead of launching it; the recognizer's reply
        // is then fed back with receiveResult as a one-item results list.
        ShadowActivity.IntentForResult voice = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        shadowOf(picker).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("van mieu"))));
        // The spoken phrase must land in the search field before a suggestion is chosen.
        assertEquals("van mieu", ((EditText) picker.findViewById(R.id.searchTextView)).getText().toString());
        choose(suggestions(), 0);
        waitForAddress("Văn Miếu");

        // A place the service does not serve: told so, and the picker stays.
        picker.findViewById(R.id.titleText).performClick();
        EditText search = (EditText) picker.findViewById(R.id.searchTextView);
        search.setText("binh tay");
        // Calling onEditorAction directly stands for the keyboard's search key without an input
        // method.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForAddress("Chợ Bình Tây");
        tapDone();
        // Done on an unserved place shows the not-supported message as the only dialog so far and
        // leaves the picker running.
        assertEquals(picker.getString(R.string.not_support_label), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertFalse(picker.isFinishing());
        // Dismissing keeps the dialog from covering the later steps.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The map moved by hand: its centre is looked up and picked.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(21.0479, 105.8369)));
        waitForAddress("Chùa Trấn Quốc");
        tapDone();
        // 102 is the code the picker sets on an accepted pick; the place comes back as a
        // Parcelable under picked-up-address.
        assertEquals(102, shadowOf(picker).getResultCode());
        Place picked = shadowOf(picker).getResultIntent().getParcelableExtra("picked-up-address");
        assertEquals("Tây Hồ", picked.getDistrict());
        // The returned latitude 21.0480 differs from the camera's 21.0479, so it comes from the
        // looked-up place rather than the raw centre, and the 1e-6 tolerance keeps that difference
        // visible.
        assertEquals(21.0480, picked.getGeometry().getLocation().getLat(), 1e-6);

        // Next time, the empty search offers it from the cache.
        open();
        picker.findViewById(R.id.titleText).performClick();
        ListView cached = suggestions();
        // Position 0 holds the newest cached entry, the place just picked.
        assertEquals(picked.getFormatted_address(), ((Place) cached.getAdapter().getItem(0)).getFormatted_address());
        choose(cached, 0);
        waitForAddress("Chùa Trấn Quốc");
    }

    /**
     * Only town and district are set; every other field keeps its default.
     */
    private static Place place(String town, String district) {
        Place place = new Place();
        place.setTown(town);
        place.setDistrict(district);
        return place;
    }

    @Test
    public void servedPlacesFollowTheSupportAndNotSupportLists() {
        ResponseSupportLocations.ResponseLocationSupportString lists = new ResponseSupportLocations.ResponseLocationSupportString();
        HashMap<String, List<String>> support = new HashMap<>();
        support.put("Hà Nội", Arrays.asList("Hoàn Kiếm", "Tây Hồ"));
        support.put("Đà Nẵng", new ArrayList<String>());
        HashMap<String, List<String>> notSupport = new HashMap<>();
        notSupport.put("Hồ Chí Minh", Arrays.asList("Quận 6"));
        notSupport.put("Huế", new ArrayList<String>());
        lists.setSupport(support);
        lists.setNotSupport(notSupport);
        // The check reads this cached copy, so each change to the lists must be cached again to
        // count, as before the supportAll case below.
        LocationUtils.cacheSupportLocations(lists);

        // District matching ignores case: "tây hồ" matches the listed "Tây Hồ".
        assertTrue(LocationUtils.isSupportedLocation(place("Hà Nội", "tây hồ")));
        // A town in the support list with named districts serves only those districts; an unlisted
        // or null district is refused.
        assertFalse(LocationUtils.isSupportedLocation(place("Hà Nội", "Đống Đa")));
        assertFalse(LocationUtils.isSupportedLocation(place("Hà Nội", null)));
        // An empty support list serves the whole town.
        assertTrue(LocationUtils.isSupportedLocation(place("Đà Nẵng", "Hải Châu")));
        // A town in the not-support list serves every district but the listed ones, and also a
        // place with no district.
        assertTrue(LocationUtils.isSupportedLocation(place("Hồ Chí Minh", "Quận 1")));
        assertFalse(LocationUtils.isSupportedLocation(place("Hồ Chí Minh", "Quận 6")));
        assertTrue(LocationUtils.isSupportedLocation(place("Hồ Chí Minh", null)));
        // An empty not-support list refuses the whole town, and a town in neither list is refused.
        assertFalse(LocationUtils.isSupportedLocation(place("Huế", "Phú Hội")));
        assertFalse(LocationUtils.isSupportedLocation(place("Cần Thơ", "Ninh Kiều")));
        // supportAll overrides both lists once cached.
        lists.setSupportAll(true);
        LocationUtils.cacheSupportLocations(lists);
        assertTrue(LocationUtils.isSupportedLocation(place("Cần Thơ", "Ninh Kiều")));
        // With no cached lists at all, every place counts as served.
        LocationUtils.supportedLocations = null;
        assertTrue(LocationUtils.isSupportedLocation(place("Cần Thơ", "Ninh Kiều")));
    }

    @Test
    public void cachedAddressesKeepFiveNewestWithoutRepeats() {
        CachedAddressesUtil cache = new CachedAddressesUtil(app);
        // Trace: A; B,A; the repeated A is not added again and keeps its oldest slot, giving B,A;
        // then C,B,A; D,C,B,A; E,D,C,B,A; adding F evicts the oldest, A, leaving F,E,D,C,B.
        for (String name : new String[]{"A", "B", "A", "C", "D", "E", "F"}) {
            Place place = new Place();
            place.setFormatted_address(name);
            cache.addAddressToCache(place);
        }
        List<String> kept = new ArrayList<>();
        // A second instance reads back what the first one kept.
        for (Place place : new CachedAddressesUtil(app).getPickedAddressed()) {
            kept.add(place.getFormatted_address());
        }
        assertEquals(Arrays.asList("F", "E", "D", "C", "B"), kept);
    }
}
