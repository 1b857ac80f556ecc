// Stand-in for the Facebook SDK's login screen (declared in the manifest): there is no Facebook to
// sign in to, so it closes at once with RESULT_OK, and LoginManager signs in the account the run
// set (or cancels if none is set).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
