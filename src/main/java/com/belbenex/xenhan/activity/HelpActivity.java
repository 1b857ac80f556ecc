/*
 * Shows a pager of help images chosen by the screen type in the launching intent, with close, next
 * and previous buttons. getImages builds the URL list once in onCreate. That one list feeds the
 * adapter and also the bounds checks in the button handlers. onPageSelected records the current
 * page and sets which arrows are visible. nextAction and previousAction move the pager from that
 * recorded position, so a swipe and a button press keep the two in step.
 */
package com.belbenex.xenhan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.HelpViewPagerAdapter;
import com.belbenex.xenhan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ImageView nextButton;
	private ImageView previousButton;
	private ViewPager viewPager;
	private int currentPosition = 0;
	private List<String> uris;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.closeButton).setOnClickListener(this);
		nextButton = (ImageView) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
		previousButton = (ImageView) findViewById(R.id.previousButton);
		previousButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(this);
		// The next arrow is made visible only when there is more than one image; the previous
		// arrow keeps its layout state until a page is selected.
		uris = getImages();
		if (uris.size() > 1) {
			nextButton.setVisibility(View.VISIBLE);
		}
		HelpViewPagerAdapter adapter = new HelpViewPagerAdapter(getSupportFragmentManager(), uris);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Builds the help image URLs for the screen type passed in the intent.
	 */
	private List<String> getImages() {
		// Type 0, which is the default when the extra is absent, or any value outside 1 to 4
		// yields an empty list, so the pager has no pages. Types 2 and 3 give two images each, and
		// types 1 and 4 give one.
		int type = getIntent().getIntExtra("com.belbenex.xenhan.key.help.screen.type", 0);
		List<String> uris = new ArrayList<>();
		switch (type) {
			case 1:
				uris.add(AppConfig.SUPPORT_HELP_IMAGE_PREFIX + getString(R.string.help_new_order_img));
				break;
			case 2:
				uris.add(AppConfig.SUPPORT_HELP_IMAGE_PREFIX + getString(R.string.help_shipper_history1_img));
				uris.add(AppConfig.SUPPORT_HELP_IMAGE_PREFIX + getString(R.string.help_pickup_order_img));
				break;
			case 3:
				uris.add(AppConfig.SUPPORT_HELP_IMAGE_PREFIX + getString(R.string.help_merchant_1_img));
				uris.add(AppConfig.SUPPORT_HELP_IMAGE_PREFIX + getString(R.string.help_merchant_2_img));
				break;
			case 4:
				uris.add(AppConfig.SUPPORT_HELP_IMAGE_PREFIX + getString(R.string.help_create_new_order_img));
				break;
			default:

				break;
		}
		return uris;
	}

	private void nextAction() {
		// With three images the positions run 0 to 2; from position 2 the check fails and next
		// does nothing.
		if ((uris.size() > 1 && currentPosition < uris.size() - 1)) {
			viewPager.setCurrentItem(currentPosition + 1);
		}
	}

	private void previousAction() {
		if (currentPosition > 0) {
			viewPager.setCurrentItem(currentPosition - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeButton:
				onBackPressed();
				break;
			case R.id.nextButton:
				nextAction();
				break;
			case R.id.previousButton:
				previousAction();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// Example with three images: page 0 shows only next, page 2 shows only previous, and page
		// 1 shows both. With a single image no branch matches, so the arrows keep their state.
		if (position == 0 && uris.size() > 1) {
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.GONE);
		} else if (uris.size() > 1 && position == uris.size() - 1) {
			nextButton.setVisibility(View.GONE);
			previousButton.setVisibility(View.VISIBLE);
		} else if (uris.size() > 2 && (position > 0 && position < uris.size() - 1)) {
			nextButton.setVisibility(View.VISIBLE);
			previousButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
