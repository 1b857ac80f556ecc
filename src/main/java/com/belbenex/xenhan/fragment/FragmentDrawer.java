/*
 * Builds the drawer's header, item list and language toggle. It forwards every selection to a
 * FragmentDrawerListener after closing the drawer. The host must call setDrawerListener and setUp
 * before the user can tap anything, since selectItem and the toggle use the listener, the drawer
 * layout and the container view. The language choice is stored in AppPreferences, with "vn" as the
 * default, and the labels are rebuilt from resources after each switch.
 */
package com.belbenex.xenhan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.app.LocaleHelper;
import com.belbenex.xenhan.data.AppPreferences;
import com.belbenex.xenhan.util.AppConfig;

/**
 * Navigation drawer of the main screen. The header reports position -1 (edit profile); each row of
 * nav_drawer_labels_for_ship reports its index (0 notifications, 1 new orders, 2 map, 3 support,
 * 4 logout). The language switch changes the app language and reports didChangeLanguage.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Links opening and closing the drawer to the toolbar's menu icon; set in setUp.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's view, found by the id passed to setUp; closeDrawer closes this one.
     */
    private View containerView;
    private ListView drawerList;
    private TextView editProfileText;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);

        void didChangeLanguage();
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        editProfileText = (TextView) layout.findViewById(R.id.drawerEditProfileText);
        layout.findViewById(R.id.drawerHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks the header, apart from the list's indexes, which start at 0.
                selectItem(view, -1);
            }
        });

        drawerList = (ListView) layout.findViewById(R.id.drawerList);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(view, position);
            }
        });
        updateLabels();

        final AppPreferences appPreferences = new AppPreferences(getActivity());
        ToggleButton languageBtn = (ToggleButton) layout.findViewById(R.id.drawerLanguageBtn);
        // Checked means Vietnamese, and a missing preference counts as "vn", so the toggle starts
        // checked. It is set before the listener is attached, so this initial state does not
        // switch the language.
        languageBtn.setChecked(appPreferences.getString("com.belbenex.xenhan.key.language.app", "vn").equalsIgnoreCase("vn"));
        languageBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String language = isChecked ? "vn" : "en";
                // The locale changes before updateLabels runs, so the reloaded strings come in the
                // new language. The choice is stored so that a later drawer reads it back.
                LocaleHelper.setLocale(getActivity(), language);
                appPreferences.putString("com.belbenex.xenhan.key.language.app", language);
                updateLabels();
                // The host is told last, once the drawer already shows the new language.
                drawerListener.didChangeLanguage();
            }
        });
        return layout;
    }

    /**
     * The header shows the signed-in user's current name, also after an edit of the profile.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a changed name shows. With no signed-in user, the
        // header keeps its text.
        if (AppConfig.user != null) {
            ((TextView) getView().findViewById(R.id.drawerUserNameText)).setText(AppConfig.user.getUserName());
        }
    }

    /**
     * Reloads the texts from resources, so they follow a language change.
     */
    private void updateLabels() {
        editProfileText.setText(R.string.drawer_edit_profile);
        // A new adapter is set each time, so the list shows the labels of the current language.
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav_drawer_labels_for_ship)));
    }

    private void selectItem(View view, int position) {
        mDrawerLayout.closeDrawer(containerView);
        drawerListener.onDrawerItemSelected(view, position);
    }

    /**
     * Wires the drawer to the toolbar's menu button. fragmentId is the id of this fragment's view
     * in the drawer layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The two strings are the toggle's accessibility descriptions for opening and closing.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer layout has restored its state, which
        // matches the icon to an open or closed drawer.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
