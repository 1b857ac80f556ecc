// Stand-in for Google Play services' Task: the finished result of a stand-in service call. The only one
// is the anonymous sign-in, which always succeeds. Listeners are called on the main thread on a later
// turn of its loop, as the real ones are.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    public boolean isSuccessful() {
        return true;
    }

    public Exception getException() {
        return null;
    }

    /** The listener is dropped if the activity has finished by then. */
    public Task<T> addOnCompleteListener(final Activity activity, final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    listener.onComplete(Task.this);
                }
            }
        });
        return this;
    }
}
