/*
 * Drives the order search overlay. It takes an already inflated layout, wires its date, status and
 * keyword fields to a MerchantSearchOptions object, and fades that layout in and out. The class is
 * a View only in type; the visible UI is the passed layout, kept in itemView. Each field edit
 * writes straight into searchOptions. The filter button trims the keyword and hands the options to
 * the listener, and cancel resets them and clears the fields. The close button hides the overlay
 * and calls listener.hideOverlay.
 */
package com.belbenex.xenhan.activity.merchant;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.shipper.SelectOrderStatusDialog;
import com.belbenex.xenhan.model.search.MerchantSearchOptions;
import com.belbenex.xenhan.model.search.SearchStatus;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class MerchantOrdersSearchView extends View {
	private EditText fromDateText;
	private EditText toDateText;
	private TextView statusText;
	private EditText keywordText;

	/**
	 * The overlay layout whose visibility and alpha showHide animates. It starts INVISIBLE.
	 */
	View itemView;
	Activity mContext;
	MerchantOrdersSearchViewListener listener;


	/**
	 * Shared by every field listener. It is created at the end of the constructor, which works
	 * because the listeners read it only when tapped, after construction has finished.
	 */
	private MerchantSearchOptions searchOptions;


	public MerchantOrdersSearchView(Activity context, final View view, final MerchantOrdersSearchViewListener listener) {
		super(context);
		this.mContext = context;
		this.itemView = view;
		this.itemView.setVisibility(View.INVISIBLE);
		this.listener = listener;

		view.findViewById(R.id.hideBtnLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantOrdersSearchView.this.hideOverlay();
				listener.hideOverlay();
			}
		});
		// Swallow taps on the content so they don't reach the overlay behind it
		view.findViewById(R.id.contentSearchLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// DatePicker months are 0-based while the options store 1-based months, so picking March
		// gives monthOfYear 2, stored as 3. If no end date is set yet, or the new start lies after
		// it, the end date moves to the same day so the range never runs backwards. For example,
		// with the end on the 5th, picking a start of the 10th moves the end to the 10th.
		final DatePickerDialog.OnDateSetListener onFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				searchOptions.fromDate.year = year;
				searchOptions.fromDate.month = monthOfYear+1;
				searchOptions.fromDate.day = dayOfMonth;
				fromDateText.setText(searchOptions.fromDate.toDateString());

				if (searchOptions.toDate.isNotAvailable() || searchOptions.fromDate.isGreaterThan(searchOptions.toDate)) {
					searchOptions.toDate.year = year;
					searchOptions.toDate.month = monthOfYear+1;
					searchOptions.toDate.day = dayOfMonth;
					toDateText.setText(searchOptions.toDate.toDateString());
				}
			}
		};

		fromDateText = (EditText) view.findViewById(R.id.fromDateText);
		fromDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();;
				DatePickerDialog dpd;

				// Opens on today when no start date is set, otherwise on the stored date, turning
				// the stored 1-based month back into a 0-based one with month-1.
				if (searchOptions.fromDate.isNotAvailable()) {
					dpd = new DatePickerDialog(
							getContext(),
							onFromDateSetListener,
							now.get(Calendar.YEAR),
							now.get(Calendar.MONTH),
							now.get(Calendar.DAY_OF_MONTH)
					);
				} else {
					dpd = new DatePickerDialog(
							getContext(),
							onFromDateSetListener,
							searchOptions.fromDate.year,
							searchOptions.fromDate.month-1,
							searchOptions.fromDate.day
					);
				}
				// Caps the picker at the current moment so no future date can be chosen.
				dpd.getDatePicker().setMaxDate(now.getTimeInMillis());
				dpd.setTitle(getContext().getResources().getString(R.string.from_date));
				dpd.show();
			}
		});

		// Mirrors the start-date listener: a new end date earlier than the start, or an unset
		// start, pulls the start date to the same day.
		final DatePickerDialog.OnDateSetListener onToDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				searchOptions.toDate.year = year;
				searchOptions.toDate.month = monthOfYear+1;
				searchOptions.toDate.day = dayOfMonth;
				toDateText.setText(searchOptions.toDate.toDateString());

				if (searchOptions.fromDate.isNotAvailable() || searchOptions.fromDate.isGreaterThan(searchOptions.toDate)) {
					searchOptions.fromDate.year = year;
					searchOptions.fromDate.month = monthOfYear+1;
					searchOptions.fromDate.day = dayOfMonth;
					fromDateText.setText(searchOptions.fromDate.toDateString());
				}
			}
		};

		toDateText = (EditText) view.findViewById(R.id.toDateText);
		toDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();;
				DatePickerDialog dpd;

				if (searchOptions.toDate.isNotAvailable()) {
					dpd = new DatePickerDialog(
							getContext(),
							onToDateSetListener,
							now.get(Calendar.YEAR),
							now.get(Calendar.MONTH),
							now.get(Calendar.DAY_OF_MONTH)
					);
				} else {
					dpd = new DatePickerDialog(
							getContext(),
							onToDateSetListener,
							searchOptions.toDate.year,
							searchOptions.toDate.month-1,
							searchOptions.toDate.day
					);
				}
				dpd.getDatePicker().setMaxDate(now.getTimeInMillis());
				dpd.setTitle(getContext().getResources().getString(R.string.to_date));
				dpd.show();
			}
		});

		statusText = (TextView) view.findViewById(R.id.statusText);
		keywordText = (EditText) view.findViewById(R.id.keywordText);

		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the current status list and reports back the chosen ones. Those
				// replace the stored statuses before the label text is rebuilt from them.
				SelectOrderStatusDialog dialog = new SelectOrderStatusDialog(mContext, searchOptions.getStatuses(), new SelectOrderStatusDialog.SelectOrderStatusDialogListener() {
					@Override
					public void didDismissWithStatuses(ArrayList<SearchStatus> statuses) {
						searchOptions.updateStatuses(statuses);
						statusText.setText(searchOptions.getSearchStatusText(getContext()));
					}
				});
				dialog.show();
			}
		});

		view.findViewById(R.id.cancelBtnLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantOrdersSearchView.this.hideOverlay();
				// The options are reset before the listener is notified, so the host reloads with
				// empty options. The fields are cleared afterwards to match.
				searchOptions.reset();
				listener.onCancel();

				fromDateText.setText("");
				toDateText.setText("");
				statusText.setText("");
				keywordText.setText("");
			}
		});
		view.findViewById(R.id.filterBtnLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MerchantOrdersSearchView.this.hideOverlay();
				// Only the keyword is read at filter time; dates and statuses were already written
				// by their own listeners.
				searchOptions.setKeyword(keywordText.getText().toString().trim());
				listener.onUpdatedSearchOption(searchOptions);
			}
		});


		searchOptions = new MerchantSearchOptions();
	}

	/**
	 * Fades over 500 ms. Showing sets the view VISIBLE at alpha 0 before animating so the fade-in
	 * can be seen. Hiding keeps the view VISIBLE until the fade ends, then sets it INVISIBLE.
	 * Because the check uses visibility, a hide call during a running fade-out still finds the
	 * view visible and starts the fade again.
	 */
	public void showHide(boolean show) {
		if (show) {
			if (!this.isVisible()) {
				itemView.setVisibility(View.VISIBLE);
				itemView.setAlpha(0f);
				itemView.animate()
						.alpha(1f)
						.setDuration(500)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								itemView.setVisibility(View.VISIBLE);
							}
						});
			}
		}
		else {
			if (this.isVisible()) {
				itemView.animate()
						.alpha(0f)
						.setDuration(500)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								itemView.setVisibility(View.INVISIBLE);
							}
						});
			}
		}
	}

	boolean isVisible() {
		return itemView.getVisibility() == View.VISIBLE;
	}

	public void showOverlay() {
		this.showHide(true);
	}

	public void hideOverlay() {
		this.showHide(false);
	}


	/**
	 * Implemented by the host: onUpdatedSearchOption is called on filter, onCancel on cancel, and
	 * hideOverlay when the close button is tapped.
	 */
	public interface MerchantOrdersSearchViewListener {
		void onUpdatedSearchOption(MerchantSearchOptions searchOptions);
		void onCancel();
		void hideOverlay();
	}
}
