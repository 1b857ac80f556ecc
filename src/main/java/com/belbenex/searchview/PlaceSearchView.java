/*
 * Shows a search overlay that starts hidden, opens from a menu item or showSearch, and closes from
 * its back button, closeSearch or an unhandled submit. Each text change runs textChanged. That
 * method updates the buttons and gives the host's OnQueryTextListener the first say. Only if the
 * host declines does the view either filter the cached list or ask GoogleAPIRetrofit for places
 * and feed the answer into PlaceSearchAdapter. setSuggestions must run before the field is shown
 * or edited, because suggestions are displayed through that adapter. The host must set both
 * listeners first, since the view calls them on every change, submit, open and close.
 */
package com.belbenex.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbenex.searchview.model.AutoCompletePlace;
import com.belbenex.searchview.services.GoogleAPIRetrofit;
import com.belbenex.xenhan.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Search box over the toolbar: a text field with back, voice and clear buttons, and a list of
 * suggestions below it. Typing asks the places autocomplete for suggestions; an empty field shows
 * the cached addresses. Voice search is started for result with REQUEST_VOICE on the host activity,
 * which hands the spoken text back through setQuery.
 */
public class PlaceSearchView extends FrameLayout {
    /**
     * Request code of the speech activity. The result reaches the host activity's
     * onActivityResult, not this view, so the host must match this value there.
     */
    private static final int REQUEST_VOICE = 9999;

    private View searchBar;
    private EditText searchText;
    private View voiceBtn;
    private View emptyBtn;
    private ListView suggestionsList;
    private PlaceSearchAdapter adapter;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    /**
     * Mirrors whether the overlay is showing; only showSearch and closeSearch change it.
     */
    private boolean searchOpen = false;
    /**
     * Set by setVoiceSearch. On its own it does not show the voice button; updateButtons also
     * needs an empty field and an installed recognizer.
     */
    private boolean voiceSearch = false;
    private GoogleAPIRetrofit googleApi = new GoogleAPIRetrofit();

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    public PlaceSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.place_search_view, this, true);
        searchBar = findViewById(R.id.search_top_bar);
        searchText = (EditText) findViewById(R.id.searchTextView);
        voiceBtn = findViewById(R.id.action_voice_btn);
        emptyBtn = findViewById(R.id.action_empty_btn);
        suggestionsList = (ListView) findViewById(R.id.suggestion_list);

        findViewById(R.id.action_up_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        emptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText(null);
            }
        });
        voiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits the query, whatever its actionId. Returning true
                // consumes the action, so the keyboard does not run its own.
                submitQuery();
                return true;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts hidden; only showSearch makes it visible again.
        setVisibility(GONE);
    }

    /**
     * The background goes to the search bar, so the suggestions keep their own.
     */
    @Override
    public void setBackground(Drawable background) {
        // The superclass constructor can apply a background attribute before searchBar is
        // assigned, so a null searchBar falls back to the frame itself.
        if (searchBar != null) {
            searchBar.setBackground(background);
        } else {
            super.setBackground(background);
        }
    }

    public void setCursorDrawable(int drawable) {
        // From Android 10 the cursor drawable has a public setter. Before that, the private
        // TextView field is set by reflection, and any failure is swallowed, which leaves the
        // default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchText.setTextCursorDrawable(drawable);
        } else {
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(searchText, drawable);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The voice button shows only when asked for and a speech recognizer is installed.
     */
    public void setVoiceSearch(boolean voiceSearch) {
        this.voiceSearch = voiceSearch;
        updateButtons();
    }

    private boolean isVoiceAvailable() {
        // True when at least one installed activity resolves the speech recognition intent.
        return !getContext().getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    private void startVoiceSearch() {
        // Only an Activity can start an activity for result, so with any other context the voice
        // button does nothing.
        if (getContext() instanceof Activity) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Asks for a single transcript, which the host passes to setQuery.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_VOICE);
        }
    }

    private void updateButtons() {
        // With text "abc" the clear button shows and the voice button hides. With an empty field,
        // voice search on and a recognizer installed, the clear button hides and the voice button
        // shows.
        boolean empty = TextUtils.isEmpty(searchText.getText());
        emptyBtn.setVisibility(empty ? GONE : VISIBLE);
        voiceBtn.setVisibility(empty && voiceSearch && isVoiceAvailable() ? VISIBLE : GONE);
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionsList.setOnItemClickListener(listener);
    }

    /**
     * Suggestions come from the places autocomplete while text is typed, and from the cached
     * addresses while the field is empty.
     */
    public void setSuggestions(CachedAddressesUtil cachedAddressesUtil) {
        adapter = new PlaceSearchAdapter(getContext(), null, cachedAddressesUtil);
        suggestionsList.setAdapter(adapter);
    }

    public Object getSuggestItem(int position) {
        // Needs setSuggestions to have run, since the adapter is created there.
        return adapter.getItem(position);
    }

    public void dismissSuggestions() {
        suggestionsList.setVisibility(GONE);
    }

    private void showSuggestions(CharSequence text) {
        // Filter.filter works asynchronously, so the list becomes visible before its filtered
        // content is published.
        adapter.getFilter().filter(text);
        suggestionsList.setVisibility(VISIBLE);
    }

    private void textChanged(final CharSequence text) {
        updateButtons();
        // A true return means the host handled the change, so no suggestions are fetched or
        // filtered.
        if (queryTextListener.onQueryTextChange(text.toString())) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            // Pending place lookups are stopped before the empty field shows the cached list.
            googleApi.stopAll();
            showSuggestions(text);
            return;
        }
        googleApi.suggestPlaces(text.toString(), new GoogleAPIRetrofit.AutoCompleteListener() {
            @Override
            public void didGetPlaces(List<AutoCompletePlace> places) {
                // The answer replaces the adapter's suggested data and is then filtered with the
                // text that started this lookup.
                adapter.setSuggestedData(places);
                showSuggestions(text);
            }

            @Override
            public void didFail() {
            }
        });
    }

    /**
     * A listener that does not handle the query leaves the search closed.
     */
    private void submitQuery() {
        CharSequence query = searchText.getText();
        // An empty field submits nothing. For example, "park" with a listener that returns true
        // leaves the overlay open and keeps the text.
        if (!TextUtils.isEmpty(query) && !queryTextListener.onQueryTextSubmit(query.toString())) {
            closeSearch();
        }
    }

    /** The code never asks to submit a query it sets. */
    public void setQuery(CharSequence query, boolean submit) {
        // setText fires the text watcher, so textChanged runs just as for typed text; the cursor
        // is then moved to the end.
        searchText.setText(query);
        searchText.setSelection(searchText.length());
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void showSearch() {
        searchOpen = true;
        // The view is made visible before requestFocus, since a hidden view cannot take focus.
        setVisibility(VISIBLE);
        searchText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        // After a close the field is empty, so this normally shows the cached addresses.
        showSuggestions(searchText.getText());
        searchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        searchOpen = false;
        googleApi.stopAll();
        // Clearing the text fires textChanged, which may show the list again, so
        // dismissSuggestions must come after it.
        searchText.setText(null);
        dismissSuggestions();
        searchText.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        setVisibility(GONE);
        // The listener is told last, once the field, the list and the keyboard are reset.
        searchViewListener.onSearchViewClosed();
    }
}
