/*
 * Shows the five kit rows and a grid of specializations for the current player, rebinding both
 * when the shared stats manager reports a new player. onActivityCreated attaches a
 * SpecializationAdapter to the grid before registering as a listener, then runs updatePlayer.
 * updatePlayer stores the player, rebinds the kit rows and has the adapter re-sort and redraw. The
 * package-private data, player and imageLoader fields are read by that adapter. Tapping a kit row
 * opens KitDetailActivity for that kit.
 */
package com.eldezo.bf3stats2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.activities.KitDetailActivity;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.utils.ExpandableHeightGridView;
import com.eldezo.bf3stats2.utils.StatsViewBinder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Kit;
import com.eldezo.bf3statsfetch.entities.raw.Kits;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class KitsFragment extends Fragment implements StatsListener {
    private final PlayerStatsManager dataManager;
    private SpecializationAdapter adapter;
    final ImageLoader imageLoader;
    final DataStructure data;
    /**
     * Set only in updatePlayer. SpecializationAdapter reads it for sorting, cell progress and the
     * info dialog, and skips progress drawing while it is null.
     */
    volatile Player player;

    public KitsFragment() {
        dataManager = App.getInstance().getPlayerStore();
        imageLoader = App.getInstance().getImageLoader();
        data = dataManager.getDataStructure();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kits, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before updatePlayer runs, because updatePlayer calls
        // adapter.refresh().
        adapter = new SpecializationAdapter(this);
        ExpandableHeightGridView lstSpecs = (ExpandableHeightGridView)getView().findViewById(R.id.grdSpecializations);
        lstSpecs.setAdapter(adapter);
        lstSpecs.setExpanded(true);

        dataManager.addListener(this);
        updatePlayer(dataManager.getCurrentStats());
    }

    @Override
    public void onDestroyView() {
        dataManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPlayerChanged(final PlayerData playerData) {
        // Callbacks may arrive off the UI thread, so the update, which touches views and the
        // adapter, is posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayer(playerData);
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onActivityCreated, so kits bound there are bound again here; bindKits
        // does nothing while player is null.
        bindKits();
    }

    final void updatePlayer(PlayerData playerData) {
        View view = getView();
        if (view != null) {
            if (playerData == null) {
                player = null;
            } else {
                player = playerData.player;
            }

            // Unlike the kit rows, the adapter is refreshed even with a null player; refresh then
            // skips sorting and only redraws.
            bindKits();
            adapter.refresh();
        }
    }

    private void bindKits() {
        if (player != null) {
            // Kit definitions come from the shared data, and the player is passed to each getter
            // inside bindKit.
            Kits kits = data.stats.kits;
            bindKit(kits.assault, R.id.loKitAssualt);
            bindKit(kits.engineer, R.id.loKitEngineer);
            bindKit(kits.recon, R.id.loKitRecon);
            bindKit(kits.support, R.id.loKitSupport);
            bindKit(kits.general, R.id.loKitGeneral);
        }
    }

    private void bindKit(Kit kit, int containerId) {
        View container = getView().findViewById(containerId);
        // Every kit container reuses the same child ids, so the binder is rooted at the container
        // to reach that row's views.
        StatsViewBinder viewBinder = new StatsViewBinder(container);

        viewBinder.setTextValue(R.id.lblKitName, kit.name);

        // Only entries of type "kit" have service star progress; any other type gets empty labels
        // and an empty bar.
        if (kit.type.equals("kit")) {
            viewBinder.setTextValue(R.id.lblServiceStarCount, "x" + kit.star.getCount(player));
            // The completion fraction is scaled to the 0..100 bar; for example, 0.42 gives 42 of
            // 100.
            viewBinder.setProgressValue(R.id.pgrServiceStar, (int) (100.0 * kit.star.getPercentCompleted(player)), 100);
            viewBinder.setPercentValue(R.id.lblServiceStarPercent, kit.star.getPercentCompleted(player));
            viewBinder.setTextValue(R.id.lblServiceStarProgress, kit.star.getProgressString(player));
        } else {
            viewBinder.setTextValue(R.id.lblServiceStarCount, "");
            viewBinder.setProgressValue(R.id.pgrServiceStar, 0, 100);
            viewBinder.setTextValue(R.id.lblServiceStarPercent, "");
            viewBinder.setTextValue(R.id.lblServiceStarProgress, "");
        }

        // The listener is set on every bind, replacing the one from the previous bind of this row.
        container.setOnClickListener(createClickListener(kit));
    }

    private View.OnClickListener createClickListener(Kit kit) {
        // Only the name is captured, and it is sent as the "kit_name" extra for the detail screen.
        final String kitName = kit.name;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KitDetailActivity.class);
                intent.putExtra("kit_name", kitName);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Workaround for bug 19917 */
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // The dummy entry is added before the superclass saves, so outState always holds at least
        // this one key.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStatsRefreshed() {
    }
}
