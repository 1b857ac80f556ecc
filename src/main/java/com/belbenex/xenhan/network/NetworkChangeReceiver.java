/*
 * Shows a long toast on each received broadcast, telling the user whether the connection dropped
 * or came back, based on ConnectionDetector's status. Boot-completed broadcasts show nothing.
 */
package com.belbenex.xenhan.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		int status = ConnectionDetector.getConnectivityStatus(context);
        // The toast is built on the application context with empty text; each branch below sets
        // the text before showing it.
        final Toast toast = Toast.makeText(ProjectApplication.getInstance().getApplicationContext(), "", Toast.LENGTH_LONG);

		toast.setDuration(Toast.LENGTH_LONG);

        String actionBootComplete = "android.intent.action.BOOT_COMPLETED";
        if (!actionBootComplete.equals(intent.getAction())){
            // A status of 0 shows the connection-failure text; any other status value shows the
            // success text.
            if (status == 0) {

                toast.setText(context.getString(R.string.connection_fail));
                toast.show();
            }
            else {
                toast.setText(context.getString(R.string.connection_success));
                toast.show();
            }
        }
	}

}
