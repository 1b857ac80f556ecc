/*
 * Drives a search panel inside a layout supplied by the caller, gathering a date range, order
 * statuses and a keyword into one ShipperSearchOptions. The constructor wires the panel's
 * controls: the date pickers and the status dialog write into searchOptions as the user picks.
 * Filter stores the trimmed keyword and hands that same options object to the listener, while
 * Cancel resets it and clears the fields. showOverlay and hideOverlay fade the supplied layout in
 * and out over 500 ms.
 */
package com.belbenex.xenhan.activity.shipper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.model.search.SearchStatus;
import com.belbenex.xenhan.model.search.ShipperSearchOptions;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class ShipperOrdersSearchView extends View
{
    /**
     * The layout the panel controls; isVisible reports its visibility flag, not its alpha.
     */
    private View itemView;
    private ShipperOrdersSearchViewListener listener;
    private AppCompatActivity mContext;
    private TextView statusText;
    /**
     * Shared by all the handlers; it is created at the end of the constructor, which works because
     * the handlers only read it when tapped later.
     */
    private ShipperSearchOptions searchOptions;
    private EditText fromDateText, toDateText;
    private EditText keywordText;

    public interface ShipperOrdersSearchViewListener
    {
        void hideOverlay();
        void onUpdatedSearchOption(ShipperSearchOptions options);
        void onCancel();
    }

    public ShipperOrdersSearchView(final AppCompatActivity context, View view, final ShipperOrdersSearchViewListener listener)
    {
        super(context);

        mContext = context;
        itemView = view;
        // Starts hidden so that the first showOverlay call passes the isVisible check and fades
        // in.
        itemView.setVisibility(View.INVISIBLE);
        this.listener = listener;

        view.findViewById(R.id.hideBtnLayout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fades the panel out, then notifies the listener so the host can react to the
                // close.
                hideOverlay();
                listener.hideOverlay();
            }
        });

        statusText = (TextView) view.findViewById(R.id.statusText);
        keywordText = (EditText) view.findViewById(R.id.keywordText);

        // swallows taps so they do not reach the layout behind
        view.findViewById(R.id.contentSearchLayout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        final DatePickerDialog.OnDateSetListener onFromDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                searchOptions.fromDate.year = year;
                // DatePicker months run 0 to 11 while fromDate stores 1 to 12; picking the third
                // month delivers month = 2, which is stored as 3.
                searchOptions.fromDate.month = month+1;
                searchOptions.fromDate.day = dayOfMonth;
                fromDateText.setText(searchOptions.fromDate.toDateString());

                // When toDate is unset or fromDate.isGreaterThan(toDate) holds, toDate is set to
                // the picked day too; e.g. picking day 12 while toDate is day 5 of that month sets
                // both ends to day 12.
                if (searchOptions.toDate.isNotAvailable() || searchOptions.fromDate.isGreaterThan(searchOptions.toDate))
                {
                    searchOptions.toDate.year = year;
                    searchOptions.toDate.month = month+1;
                    searchOptions.toDate.day = dayOfMonth;
                    toDateText.setText(searchOptions.toDate.toDateString());
                }
            }
        };

        fromDateText = (EditText) view.findViewById(R.id.fromDateText);
        fromDateText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dpd;

                // With no from date yet the picker opens on today; otherwise it opens on the
                // stored date, turning the 1-based month back into month - 1.
                if (searchOptions.fromDate.isNotAvailable())
                {
                    dpd = new DatePickerDialog(getContext(), onFromDateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }else {
                    dpd = new DatePickerDialog(getContext(),
                            onFromDateSetListener,
                            searchOptions.fromDate.year,
                            searchOptions.fromDate.month-1,
                            searchOptions.fromDate.day);
                }
                // The same Calendar holds the current time, so days after today cannot be picked.
                dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dpd.setTitle(getContext().getResources().getString(R.string.from_date));
                dpd.show();
            }
        });

        final DatePickerDialog.OnDateSetListener onToDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                searchOptions.toDate.year = year;
                searchOptions.toDate.month = month+1;
                searchOptions.toDate.day = dayOfMonth;
                toDateText.setText(searchOptions.toDate.toDateString());

                // Mirrors the from-date rule: an unset fromDate, or one that isGreaterThan the new
                // toDate, is moved to the picked day.
                if (searchOptions.fromDate.isNotAvailable() ||  searchOptions.fromDate.isGreaterThan(searchOptions.toDate))
                {
                    searchOptions.fromDate.year = year;
                    searchOptions.fromDate.month = month+1;
                    searchOptions.fromDate.day = dayOfMonth;
                    fromDateText.setText(searchOptions.fromDate.toDateString());
                }
            }
        };

        toDateText = (EditText) view.findViewById(R.id.toDateText);
        toDateText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dpd;

                // Opens on today or on the stored to date, following the from picker.
                if (searchOptions.toDate.isNotAvailable())
                {
                    dpd = new DatePickerDialog(getContext(), onToDateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                }else {
                    dpd = new DatePickerDialog(getContext(), onToDateSetListener,
                            searchOptions.toDate.year,
                            searchOptions.toDate.month-1,
                            searchOptions.toDate.day);
                }
                dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                dpd.setTitle(getContext().getResources().getString(R.string.to_date));
                dpd.show();
            }
        });

        statusText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    // Only OK in the dialog calls back, so cancelling it skips updateStatuses and
                    // leaves the label text unchanged.
                    SelectOrderStatusDialog dialog = new SelectOrderStatusDialog(mContext, searchOptions.getStatuses(), new SelectOrderStatusDialog.SelectOrderStatusDialogListener()
                    {
                        @Override
                        public void didDismissWithStatuses(ArrayList<SearchStatus> statuses)
                        {
                            // Stored first so the label below is built after the new statuses are
                            // in place.
                            searchOptions.updateStatuses(statuses);
                            statusText.setText(searchOptions.getSearchStatusText(getContext()));
                        }
                    });

                    dialog.show();
            }
        });

        view.findViewById(R.id.cancelBtnLayout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideOverlay();
                // Besides resetting the options, the four text fields are cleared here so that the
                // panel shows no stale values when it is reopened.
                searchOptions.reset();
                listener.onCancel();

                fromDateText.setText("");
                toDateText.setText("");
                statusText.setText("");
                keywordText.setText("");
            }
        });

        view.findViewById(R.id.filterBtnLayout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideOverlay();
                // The keyword is read only on Filter, with surrounding spaces trimmed; the
                // listener gets this same instance, so later edits in the panel change the object
                // it holds.
                searchOptions.setKeyword(keywordText.getText().toString().trim());
                listener.onUpdatedSearchOption(searchOptions);
            }
        });

        searchOptions = new ShipperSearchOptions();
    }

    public void showHide(final boolean show)
    {
        if (show)
        {
            // Only a hidden panel is faded in; alpha is zeroed first so the fade starts from
            // transparent rather than from an earlier value.
            if (!isVisible())
            {
                itemView.setVisibility(View.VISIBLE);
                itemView.setAlpha(0);
                itemView.animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        itemView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else
        {
            // Visibility stays VISIBLE until a fade-out ends, so during those 500 ms isVisible
            // still returns true and a show request is ignored.
            if (isVisible())
            {
                // Each setListener call replaces the animator's previous listener, so only the
                // latest fade sets the final visibility.
                itemView.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        // INVISIBLE, unlike GONE, keeps the panel's space in the layout while it
                        // is hidden.
                        itemView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    boolean isVisible()
    {
        // Checks the visibility flag only, so an alpha of 0 partway through a fade does not count
        // as hidden.
        return itemView.getVisibility() == View.VISIBLE ? true:false;
    }

    public void showOverlay()
    {
        showHide(true);
    }

    public void hideOverlay()
    {
        showHide(false);
    }
}
