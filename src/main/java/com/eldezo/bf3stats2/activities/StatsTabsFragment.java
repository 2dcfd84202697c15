/*
 * Fragment whose view holds a ViewPager filled by TabPagerAdapter with the stats pages.
 */
package com.eldezo.bf3stats2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldezo.bf3stats2.TabPagerAdapter;
import com.eldezo.bf3stats3.R;

/**
 * The current player's stats pages in a pager, one page per enabled tab in the saved order.
 */
public class StatsTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_tabs, container, false);
        // A new adapter for every new view, so the tab order saved since is the one shown.
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment, so they go with it
        // rather than with the activity.
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), getActivity()));
        return view;
    }
}
