/*
 * Hosts a ShipperNewOrdersFragment under a fixed title and a back button, and logs the screen once
 * per creation.
 */
package com.belbenex.xenhan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.fragment.ShipperNewOrdersFragment;

/**
 * The shipper's new order list ("screen 2"), opened from a new-order notification, with a back
 * button.
 */
public class NotificationNewOrdersActivity extends AppCompatActivity {
	/**
	 * Screen name passed to trackScreenView, which only logs it.
	 */
	private static String TAG = NotificationNewOrdersActivity.class.getSimpleName();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_new_orders);
		ProjectApplication.getInstance().trackScreenView(TAG);
		((TextView) findViewById(R.id.titleText)).setText(R.string.receive_new_order_title);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so the activity is left the same way as with the
				// system back key.
				NotificationNewOrdersActivity.this.onBackPressed();
			}
		});
		// On restore the fragment manager re-adds the saved fragment.
		if (savedInstanceState == null) {
			// Without this check, a restored activity would get a second fragment on top of the
			// one re-added.
			getSupportFragmentManager().beginTransaction().add(R.id.new_orders_fragment, new ShipperNewOrdersFragment()).commit();
		}
	}
}
