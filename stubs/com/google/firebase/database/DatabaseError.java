// Stand-in for Firebase Realtime Database's DatabaseError, the type of GeoQueryEventListener.onGeoQueryError.
// The stand-in query reports no errors.
package com.google.firebase.database;

public class DatabaseError {
}
