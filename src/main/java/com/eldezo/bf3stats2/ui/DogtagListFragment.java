/*
 * Hosts the taken-dogtag list and keeps it in step with the player store. In onActivityCreated the
 * adapter is built, loaded with the current stats, and only then is the fragment registered as a
 * listener. Player changes come through onPlayerChanged and are posted to the UI thread before
 * they reach the adapter. onDestroyView undoes the setup in reverse order.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats3.R;

public class DogtagListFragment extends Fragment implements StatsListener {

    DogtagListAdapter adapter;
    /**
     * Shared loader, read by the adapter to request row images.
     */
    final ImageLoader imageLoader;
    private final PlayerStatsManager dataSource;

    public DogtagListFragment() {
        dataSource = App.getInstance().getPlayerStore();
        imageLoader = App.getInstance().getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dogtag_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in the constructor, because its sorter needs the activity and the
        // header views to exist.
        adapter = new DogtagListAdapter(this);
        ListView lstDogtags = (ListView)getView().findViewById(R.id.lstDogtags);
        lstDogtags.setAdapter(adapter);
        // Loads the current stats first, then subscribes so later player changes reach the
        // adapter.
        adapter.setData(dataSource.getCurrentStats());
        dataSource.addListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes first so no player change reaches the adapter after the view is
        // gone; release then drops the header click listeners.
        dataSource.removeListener(this);
        adapter.release();
        super.onDestroyView();
    }

    @Override
    public void onStatsRefreshed() {
    }

    @Override
    public void onPlayerChanged(final PlayerData data) {
        // Posted with runOnUiThread so the adapter's list changes and notify run on the UI thread,
        // whatever thread delivers the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setData(data);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Bug 19917:
         * Ensure there is at least one key/value pair in the Bundle that
         * will be saved here.
         */
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
    }

}
