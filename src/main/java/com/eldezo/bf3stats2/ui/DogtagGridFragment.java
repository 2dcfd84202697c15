/*
 * Fragment that shows the current player's dogtags through DogtagGridAdapter and follows changes
 * of the current player. The adapter is built once the activity exists and filled from
 * PlayerStatsManager, and the fragment stays registered as a listener until its view is destroyed;
 * updates arriving off the UI thread are posted back before reaching the adapter. When the feature
 * flag is off, the hide checkbox is disabled and two radio buttons open a purchase prompt.
 */
package com.eldezo.bf3stats2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats3.R;

/**
 * Grid of the current player's dogtags. A highlight mode dims either untaken or locked tags, and
 * an optional filter hides them. Without the premium version, only the Taken mode shows any tags.
 */
public class DogtagGridFragment extends Fragment implements StatsListener {
    /**
     * Taken from the App singleton when the fragment object is constructed.
     */
    final PlayerStatsManager statsManager = App.getInstance().getPlayerStore();
    final ImageLoader imageLoader = App.getInstance().getImageLoader();
    DogtagGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dogtag_grid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new DogtagGridAdapter(this);
        // May be null when no player is current; setData receives it as is.
        adapter.setData(statsManager.getCurrentStats());

        // Found through the activity, whose view hierarchy holds the fragment's view by
        // onActivityCreated.
        GridView gridView = (GridView) getActivity().findViewById(R.id.grdDogtags);
        gridView.setAdapter(adapter);

        // Registered after the adapter exists, so any change arriving now has an adapter to
        // update.
        statsManager.addListener(this);

        // Runs after the adapter has attached its own listeners. This only adds click listeners to
        // the radio buttons and disables the checkbox.
        disableForNonPremium();
    }

    private void disableForNonPremium() {
        // Premium users keep every control enabled.
        if (hasPlayer()) return;

        CheckBox checkBox = (CheckBox) getActivity().findViewById(R.id.chkHideUntakenLocked);
        checkBox.setEnabled(false);

        // rdUnlocked and rdAll are the two restricted modes.
        final RadioButton r1 = (RadioButton) getActivity().findViewById(R.id.rdUnlocked);
        final RadioButton r2 = (RadioButton) getActivity().findViewById(R.id.rdAll);

        // Built once and shown again on every click of a restricted option.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.buy_donate_key_for_unlocked_access);
        builder.setPositiveButton(R.string.buy_donation_key_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // A market: URI, opened by whichever store app handles that scheme.
                intent.setData(Uri.parse("market://details?id=com.eldezo.bf3stats3.donate"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        };
        // Clicking a restricted option shows the purchase prompt. The selection still changes, and
        // getCount then reports an empty grid.
        r1.setOnClickListener(listener);
        r2.setOnClickListener(listener);
    }

    @Override
    public void onDestroyView() {
        // Paired with addListener in onActivityCreated, so no callback reaches a destroyed view.
        statsManager.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPlayerChanged(final PlayerData data) {
        // The manager may call from a worker thread, and adapter changes must happen on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setData(data);
            }
        });
    }

    @Override
    public void onStatsRefreshed() {
    }

    /**
     * Whether the licence (the premium version) is present: DogtagGridAdapter gates the Unlocked
     * and All modes and the hide box on it.
     */
    boolean hasPlayer() {
        return App.getInstance().isFeatureEnabled();
    }
}
