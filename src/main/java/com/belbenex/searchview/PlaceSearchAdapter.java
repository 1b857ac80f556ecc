/*
 * Feeds an auto-complete dropdown with one of two lists: place suggestions supplied from outside
 * while text is typed, or the cached picked addresses when the input is empty. The filter picks
 * and copies the list on its worker thread, publishResults swaps it into data on the UI thread,
 * and getView renders either element type by checking its class. setSuggestedData must be called
 * before filtering for typed text to show new suggestions.
 */
package com.belbenex.searchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbenex.searchview.model.AutoCompletePlace;
import com.belbenex.searchview.model.Place;
import com.belbenex.xenhan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom filter array adapter for auto-complete results, including caching
 * possibility.
 */
public class PlaceSearchAdapter extends BaseAdapter implements Filterable {


    /**
     * Raw list holding either AutoCompletePlace or Place items, depending on which filter branch
     * last produced results.
     */
    ArrayList data;
    LayoutInflater inflater;
    private Drawable suggestionIcon;
    private List<AutoCompletePlace> suggestedData;
    private CachedAddressesUtil cachedAddressesUtil;

    /**
     * Constructor.
     *
     * @param context                 context.
     * @param _suggestionIcon         icon shown beside each suggestion, may be null.
     * @param _cachedAddressesUtil    source of the previously picked addresses.
     */
    public PlaceSearchAdapter(Context context, Drawable _suggestionIcon, CachedAddressesUtil _cachedAddressesUtil) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList();
        suggestedData = new ArrayList<>();
        suggestionIcon = _suggestionIcon;
        cachedAddressesUtil = _cachedAddressesUtil;
    }

    public void setSuggestedData(List<AutoCompletePlace> _suggestedData) {
        // Stores the caller's list itself; it is copied only when filtering runs.
        this.suggestedData = _suggestedData;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Null or empty input shows the cached history; any other text shows the current
                // suggestions.
                if (!TextUtils.isEmpty(constraint)) {
                    // Use the suggested results.

                    if (suggestedData.size() > 0) {
                        // Copied so later changes to the suggestions list do not alter rows
                        // already published; with no suggestions, values stays null.
                        List<AutoCompletePlace> searchData = new ArrayList<>();
                        searchData.addAll(suggestedData);
                        filterResults.values = searchData;
                        filterResults.count = searchData.size();
                    }
                } else {
                    // Set back picked addresses.
                    List<Place> searchData = new ArrayList<>();
                    // The cache holds at most five places, most recent first.
                    searchData.addAll(cachedAddressesUtil.getPickedAddressed());
                    filterResults.values = searchData;
                    filterResults.count = searchData.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values come from typed text with no suggestions; the rows then stay as they
                // were.
                if (results.values != null) {
                    // Results are available, update the data.
                    data = (ArrayList) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow items when the results are swapped.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutoCompleteViewHolder mViewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_suggest_item, parent, false);
            mViewHolder = new AutoCompleteViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (AutoCompleteViewHolder) convertView.getTag();
        }
        // Row views are recycled, so text and title are cleared and the title hidden on every
        // bind; nothing here fills the title.
        mViewHolder.textView.setText("");
        mViewHolder.titleText.setText("");
        mViewHolder.titleText.setVisibility(View.GONE);

        Object address = getItem(position);
        // An item of any other type leaves the row blank.
        if (address instanceof AutoCompletePlace) {
            AutoCompletePlace aPlace = (AutoCompletePlace) address;
            mViewHolder.textView.setText(aPlace.getDescription());
        } else if (address instanceof Place) {
            Place place = (Place) address;
            mViewHolder.textView.setText(place.getFormatted_address());
        }

        return convertView;
    }

    private class AutoCompleteViewHolder {
        TextView titleText, textView;
        ImageView imageView;

        public AutoCompleteViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.suggestion_text);
            titleText = (TextView) view.findViewById(R.id.suggestion_title);
            // The icon view is looked up only when an icon was given; otherwise imageView stays
            // null.
            if (suggestionIcon != null) {
                imageView = (ImageView) view.findViewById(R.id.suggestion_icon);
                imageView.setImageDrawable(suggestionIcon);
            }
        }
    }
}
