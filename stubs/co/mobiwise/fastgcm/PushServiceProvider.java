// Stand-in for the push service's start with the app's process (Google Play services delivers
// pushes without the app asking): an empty provider, declared in the manifest, whose creation
// starts the delivery of this install's pushes once it has a token.
package co.mobiwise.fastgcm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class PushServiceProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        GCMManager.getInstance(getContext()).startPollingIfRegistered();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
