/*
 * Shows the tab configuration in a drag-sort list whose adapter also handles drops, so dragging
 * reorders the tabs. Saved tabs are loaded on each onResume, and whatever the adapter holds is
 * written back on each onPause. The reset button only swaps in the TabList defaults, which are
 * saved at the next pause.
 */
package com.eldezo.bf3stats2.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats2.TabList;
import com.eldezo.bf3stats2.cache.Settings2;
import com.eldezo.bf3stats3.R;
import com.mobeta.android.dslv.DragSortListView;

public class TabsConfigurationActivity extends SherlockListActivity {

    private Settings2 appPreferences;

    TabsConfigAdapter tabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A Settings2 built from this activity, not the instance held by App.
        appPreferences = new Settings2(this);

        setContentView(R.layout.tabs_config_view);

        DragSortListView listView = (DragSortListView) getListView();

        // Filled here and again in onResume, which follows onCreate and loads the same saved list.
        tabsAdapter = new TabsConfigAdapter(this, appPreferences.getTabsConfiguration());
        listView.setDropListener(tabsAdapter);
        setListAdapter(tabsAdapter);

        setupResetButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // ActionBar "home"/icon click - pop back to start screen
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupResetButton() {
        Button resetButton = (Button) findViewById(R.id.btn_reset_tabs_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabList defaults = TabList.defaultTabs();
                tabsAdapter.setTabs(defaults);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TabList tabs = appPreferences.getTabsConfiguration();
        tabsAdapter.setTabs(tabs);
    }

    @Override
    protected void onPause() {
        TabList tabList = tabsAdapter.getTabs();
        // Saved before super.onPause, so leaving the screen keeps both drag changes and a reset.
        appPreferences.setTabsConfiguration(tabList);

        super.onPause();
    }
}
