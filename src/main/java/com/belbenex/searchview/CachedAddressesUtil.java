/*
 * Keeps a most-recent-first list of up to five picked places and mirrors it to a private app file.
 * The constructor loads the file into memory, and each new, non-duplicate place is pushed to the
 * front before the whole list is rewritten. Storage uses Android Parcel bytes, so load and save
 * must keep the same typed-list layout.
 */
package com.belbenex.searchview;

import android.content.Context;
import android.os.Parcel;

import com.belbenex.searchview.model.Place;
import com.belbenex.xenhan.util.AppConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CachedAddressesUtil {
    private ArrayList<Place> pickedAddressed;
    private Context context;

    public CachedAddressesUtil(Context _context) {
        context = _context;
        pickedAddressed = new ArrayList<>();
        loadCachedAddresses();
    }

    public final List<Place> getPickedAddressed() {
        return pickedAddressed;
    }

    public void addAddressToCache(Place address) {
        if (address != null) {
            boolean isExist = false;
            try {
                for (Place pa : pickedAddressed) {
                    // Duplicates are matched only by formatted address; a place whose formatted
                    // address is null never matches, so it is always added.
                    if (address.getFormatted_address() != null && address.getFormatted_address().equals(pa.getFormatted_address())) isExist = true;
                }
            } catch (Exception e) {
            }
            if (!isExist) {
                pickedAddressed.add(0, address);
                // Caps the list at five: adding to a full list makes size 6, and the entry at
                // index 5, the oldest, is dropped.
                if (pickedAddressed.size() > 5) {
                    pickedAddressed.remove(pickedAddressed.size() - 1);
                }
                saveCachedAddresses();
            }
        }
    }

    private void loadCachedAddresses() {
        try {
            FileInputStream fis = context.openFileInput(AppConfig.PICK_UP_ADDRESS_CACHED_NAME());
            byte[] bytes = IOUtils.toByteArray(fis);
            fis.close();
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, so it is reset before the list is
            // read back.
            parcel.setDataPosition(0);
            // A missing or unreadable file throws before this point and is swallowed, leaving the
            // list empty.
            pickedAddressed.clear();
            List<Place> datas = new ArrayList<>();
            parcel.readTypedList(datas, Place.CREATOR);
            if (datas.size() > 0) {
                pickedAddressed.addAll(datas);
            }
            parcel.recycle();
        } catch (Exception e) {

        }
    }

    private void saveCachedAddresses() {
        try {
            // MODE_PRIVATE replaces the file, so each save stores the full current list rather
            // than appending to it.
            FileOutputStream fos = context.openFileOutput(AppConfig.PICK_UP_ADDRESS_CACHED_NAME(), Context.MODE_PRIVATE);
            // PARCEL
            Parcel parcel = Parcel.obtain();
            parcel.writeTypedList(pickedAddressed);
            byte[] bytes = parcel.marshall();
            fos.write(bytes, 0, bytes.length);
            fos.close();
            parcel.recycle();
        } catch (Exception e) {

        }
    }
}
