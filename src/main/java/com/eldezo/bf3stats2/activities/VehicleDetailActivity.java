/*
 * Shows one vehicle's stats for the current player, its category totals and service star, and the
 * category's unlocks in a list. onCreate sets up the list with a header that holds the stat
 * fields. Each onStart re-reads the current player and the vehicle_name extra, then loadVehicle
 * fills the views through a StatsViewBinder and requests the image from the shared ImageLoader. A
 * vehicle with an empty category string hides the category block and the unlocks label and empties
 * the list. The binder is cleared in onDestroy.
 */
package com.eldezo.bf3stats2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.StatsViewBinder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.ServiceStar;
import com.eldezo.bf3statsfetch.entities.raw.Vehicle;
import com.eldezo.bf3statsfetch.entities.raw.VehicleCategory;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

import java.util.ArrayList;

public class VehicleDetailActivity extends SherlockFragmentActivity {
    /**
     * Fetched once when the activity object is built, whereas the player is re-read on every
     * onStart.
     */
    private final DataStructure data = App.getInstance().getPlayerStore().getDataStructure();
    PlayerData player;
    final ImageLoader imageLoader = App.getInstance().getImageLoader();

    private StatsViewBinder viewBinder;

    private VehicleUnlockAdapter unlockAdapter;
    private View categoryScores;
    private View unlocksLabel;
    private ListView unlocksList;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewBinder = new StatsViewBinder(this);
        this.setContentView(R.layout.vehicle_details);
        initViews();
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up in the action bar acts like back. The method still falls through to the
                // superclass afterwards.
                onBackPressed();
            } break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        unlockAdapter = new VehicleUnlockAdapter(this);
        unlocksList = (ListView) findViewById(R.id.lstVehicleUnlocks);
        // Inflated against the list but not attached, so it gets list layout params. addHeaderView
        // then places it above the rows, which shifts list positions by one.
        final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.vehicle_details_header, unlocksList, false);
        categoryScores = header.findViewById(R.id.loVehicleCategoryScores);
        unlocksLabel = header.findViewById(R.id.lblUnlocks);
        unlocksList.addHeaderView(header);
        unlocksList.setAdapter(unlockAdapter);
    }

    @Override protected void onStart() {
        super.onStart();
        // Null when no player is current, in which case loadVehicle leaves every view unfilled.
        player = App.getInstance().getPlayerStore().getCurrentStats();
        final Intent intent = getIntent();
        loadVehicle(intent.getStringExtra("vehicle_name"));
    }

    @Override protected void onDestroy() {
        viewBinder.clear();
        super.onDestroy();
    }

    private void loadVehicle(final String name) {
        if (player != null) {
            // The name must be a key of the vehicles map, because the vehicle is used without a
            // null check.
            final Vehicle vehicle = data.stats.vehicles.get(name);
            bindVehicle(vehicle);
            loadVehicleImage(vehicle);
            // An empty category string marks a vehicle that has no category.
            if (vehicle.category.length() > 0) {
                categoryScores.setVisibility(View.VISIBLE);
                // The category key must exist in vehcats, since its name, totals and unlocks are
                // read directly.
                final VehicleCategory category = data.stats.vehcats.get(vehicle.category);
                bindCategory(category);
                unlockAdapter.setUnlocks(category.unlocks);
                // The label is hidden when the unlock list is empty, so no heading appears over
                // zero rows.
                if (category.unlocks.size() == 0) {
                    unlocksLabel.setVisibility(View.GONE);
                } else {
                    unlocksLabel.setVisibility(View.VISIBLE);
                }
            } else {
                categoryScores.setVisibility(View.GONE);
                unlocksLabel.setVisibility(View.GONE);
                // An empty list clears unlocks left from an earlier load, because onStart can run
                // again on the same activity.
                unlockAdapter.setUnlocks(new ArrayList());
            }
        }
    }

    private void loadVehicleImage(final Vehicle vehicle) {
        final ImageView img = (ImageView) findViewById(R.id.imgVehicle);
        // Without an img reference no request is made, and the ImageView keeps its current
        // drawable.
        if (vehicle.img != null) {
            final ImageRef imgRef = new ImageRefBuilder(vehicle.img)
            .view(img, this)
            .build();
            imageLoader.request(imgRef);
        }
    }

    private void bindVehicle(final Vehicle vehicle) {
        viewBinder.setTextValue(R.id.lblVehicleName, vehicle.name);
        viewBinder.setTextValue(R.id.lblVehicleDesc, vehicle.desc);
        viewBinder.setLongValue(R.id.details_vehicle_kills, vehicle.getKills(player.player));
        // Two decimals in the default locale, so 1.234 shows as 1.23, or as 1,23 where a comma is
        // the separator.
        viewBinder.setTextValue(R.id.details_vehicle_killsmin, String.format("%.2f", vehicle.getKillsMinute(player.player)));
        viewBinder.setLongValue(R.id.details_vehicle_destroyed, vehicle.getDestroyed(player.player));
        viewBinder.setDurationValue(R.id.details_vehicle_time, vehicle.getTime(player.player));
    }

    private void bindCategory(final VehicleCategory category) {
        viewBinder.setTextValue(R.id.lblVehicleCategoryName, category.name);
        viewBinder.setLongValue(R.id.details_vehicle_cat_kills, category.getKills(player.player));
        viewBinder.setTextValue(R.id.details_vehicle_cat_killsmin, String.format("%.2f", category.getKillsMinute(player.player)));
        viewBinder.setDurationValue(R.id.details_vehicle_cat_time, category.getTime(player.player));
        viewBinder.setLongValue(R.id.details_vehicle_cat_score, category.getScore(player.player));

        final ServiceStar star = category.star;
        // A category without a service star leaves the star views untouched.
        if (star != null) bindServiceStar(star);
    }

    private void bindServiceStar(final ServiceStar star) {
        // The count shows as x followed by the number, for example x3. The bar gets the fraction
        // times 100 against a max of 100, while the percent label receives the raw fraction.
        viewBinder.setTextValue(R.id.lblServiceStarCount, "x" + star.getCount(player.player));
        viewBinder.setProgressValue(R.id.pgrServiceStar, (int) (star.getPercentCompleted(player.player) * 100.0), 100);
        viewBinder.setPercentValue(R.id.lblServiceStarPercent, star.getPercentCompleted(player.player));
        viewBinder.setTextValue(R.id.lblServiceStarProgress, star.getProgressString(player.player));
    }

}
