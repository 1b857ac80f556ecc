/*
 * Serves a pager with one help page per image URI. getCount reports the list size, and getItem
 * builds a fresh HelpImageFragment for a position, handing it that position's URI through its
 * arguments bundle.
 */
package com.belbenex.xenhan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belbenex.xenhan.fragment.HelpImageFragment;

import java.util.List;

public class HelpViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> uris;

    public HelpViewPagerAdapter(FragmentManager fm, List<String> uris) {
        super(fm);
        this.uris = uris;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call. Passing the URI in the arguments, not a field,
        // keeps it across fragment recreation by the state pager.
        Fragment fragment = new HelpImageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.belbenex.xenhan.key.image.uri", uris.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return uris.size();
    }
}
