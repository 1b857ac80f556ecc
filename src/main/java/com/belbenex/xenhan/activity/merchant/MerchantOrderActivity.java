/*
 * Hosts the merchant order list. It inflates the screen, records a screen view with the
 * application tracker, wires the back, help and search buttons, and attaches a
 * MerchantOrdersWithSearchFragment to the fragment container. The search button does not search by
 * itself; it forwards to the fragment, which owns the overlay and the query state.
 */
package com.belbenex.xenhan.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.HelpActivity;
import com.belbenex.xenhan.app.ProjectApplication;

public class MerchantOrderActivity extends AppCompatActivity {
	/**
	 * Screen name passed to trackScreenView, taken from the simple class name.
	 */
	private static String TAG = MerchantOrderActivity.class.getSimpleName();
	/**
	 * Set by one of the two branches at the end of onCreate. It stays null when the layout lacks
	 * the container, which is why the search click checks it.
	 */
	MerchantOrdersWithSearchFragment merchantOrdersFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_orders);
		ProjectApplication.getInstance().trackScreenView(TAG);

		this.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantOrderActivity.this.onBackPressed();
			}
		});

		RelativeLayout helpLayout= (RelativeLayout)this.findViewById(R.id.helpLayout);
		helpLayout.setVisibility(View.VISIBLE);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MerchantOrderActivity.this, HelpActivity.class);
				// The integer under this key tells HelpActivity which help screen to show.
				intent.putExtra("com.belbenex.xenhan.key.help.screen.type", 3);
				MerchantOrderActivity.this.startActivity(intent);
			}
		});

		RelativeLayout searchBtnLayout = (RelativeLayout)this.findViewById(R.id.searchBtnLayout);
		searchBtnLayout.setVisibility(View.VISIBLE);
		searchBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when the layout has no fragment container.
				if (merchantOrdersFragment != null) {
					merchantOrdersFragment.showSearchOverlay();
				}
			}
		});

		if (findViewById(R.id.merchant_orders_fragment) != null) {
			// On restore the fragment manager re-adds the saved fragment, so adding another here
			// would stack a duplicate; the restored one is taken instead.
			if (savedInstanceState != null) {
				merchantOrdersFragment = (MerchantOrdersWithSearchFragment) getSupportFragmentManager().findFragmentById(R.id.merchant_orders_fragment);
				return;
			}
			merchantOrdersFragment = new MerchantOrdersWithSearchFragment();
			// The launching intent's extras become the fragment's arguments, so any extras the
			// caller put in the intent reach the fragment.
			merchantOrdersFragment.setArguments(this.getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.merchant_orders_fragment, merchantOrdersFragment).commit();
		}
	}


}
