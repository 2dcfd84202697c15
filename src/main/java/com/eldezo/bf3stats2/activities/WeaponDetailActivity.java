/*
 * Shows one weapon's stats for the current player, its service star progress and its unlocks in a
 * list below a header. The layout and header are built once in onCreate. Each onStart reads the
 * current player and the weapon_name extra, such as the one UnlockAdapter sends. loadWeapon then
 * binds the values, requests the image and hands the weapon's unlocks to WeaponUnlockAdapter.
 * Nothing is bound when there is no current player. The binder is cleared in onDestroy.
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
import com.eldezo.bf3statsfetch.entities.raw.Weapon;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

public class WeaponDetailActivity extends SherlockFragmentActivity {
    private final DataStructure data = App.getInstance().getPlayerStore().getDataStructure();
    PlayerData player;
    final ImageLoader imageLoader = App.getInstance().getImageLoader();

    private StatsViewBinder viewBinder;

    private WeaponUnlockAdapter unlockAdapter;
    private ListView unlocksList;
    View unlocksLabel;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewBinder = new StatsViewBinder(this);
        this.setContentView(R.layout.weapon_details);
        initViews();
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up acts like back, and the item still falls through to the superclass.
                onBackPressed();
            } break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        unlockAdapter = new WeaponUnlockAdapter(this);
        unlocksList = (ListView) findViewById(R.id.lstWeaponUnlocks);
        // Inflated against the list without attaching, then added as a header, so list positions
        // start after it.
        final ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.weapon_details_header, unlocksList, false);
        unlocksLabel = header.findViewById(R.id.lblUnlocks);
        unlocksList.addHeaderView(header);
        unlocksList.setAdapter(unlockAdapter);
    }

    @Override protected void onStart() {
        super.onStart();
        // Re-read on every onStart so the screen follows whichever player is current when it
        // becomes visible.
        player = App.getInstance().getPlayerStore().getCurrentStats();
        final Intent intent = getIntent();
        loadWeapon(intent.getStringExtra("weapon_name"));
    }

    @Override protected void onDestroy() {
        viewBinder.clear();
        super.onDestroy();
    }

    private void loadWeapon(final String name) {
        if (player != null) {
            // The extra must name a key in the weapons map, since the weapon and its unlocks are
            // used without null checks.
            final Weapon weapon = data.stats.weapons.get(name);
            bindWeapon(weapon);
            loadWeaponImage(weapon);
            // Runs on every onStart, so the adapter receives this weapon's unlocks again whenever
            // the activity restarts.
            unlockAdapter.setUnlocks(weapon.unlocks);
        }
    }

    private void loadWeaponImage(final Weapon weapon) {
        final ImageView img = (ImageView) findViewById(R.id.imgWeapon);
        if (weapon.img != null) {
            final ImageRef imgRef = new ImageRefBuilder(weapon.img)
            .view(img, this)
            .build();
            imageLoader.request(imgRef);
        }
    }

    private void bindWeapon(final Weapon weapon) {
        viewBinder.setTextValue(R.id.lblWeaponName, weapon.name);
        viewBinder.setTextValue(R.id.lblWeaponDesc, weapon.desc);
        viewBinder.setLongValue(R.id.details_weapon_kills, weapon.getKills(player.player));
        // Two decimals in the default locale, so 1.234 shows as 1.23.
        viewBinder.setTextValue(R.id.details_weapon_killsmin, String.format("%.2f", weapon.getKillsMin(player.player)));
        viewBinder.setPercentValue(R.id.details_weapon_accuracy, weapon.getAccuracy(player.player));
        viewBinder.setLongValue(R.id.details_weapon_headshots, weapon.getHeadshots(player.player));
        viewBinder.setLongValue(R.id.details_weapon_hits, weapon.getHits(player.player));
        viewBinder.setLongValue(R.id.details_weapon_shots, weapon.getShots(player.player));
        viewBinder.setDurationValue(R.id.details_weapon_time, weapon.getTime(player.player));

        final ServiceStar star = weapon.star;
        // A weapon without a service star leaves the star views as laid out.
        if (star != null) bindServiceStar(star);
    }

    private void bindServiceStar(final ServiceStar star) {
        viewBinder.setTextValue(R.id.lblServiceStarCount, "x" + star.getCount(player.player));
        viewBinder.setProgressValue(R.id.pgrServiceStar, (int) (star.getPercentCompleted(player.player) * 100.0), 100);
        viewBinder.setPercentValue(R.id.lblServiceStarPercent, star.getPercentCompleted(player.player));
        // The remainder keeps only the progress toward the next star: curr 2350 with needed 1000
        // gives 350, shown as "350 / 1000" followed by nname.
        viewBinder.setTextValue(R.id.lblServiceStarProgress, String.format("%d / %d %s", star.getCurr(player.player) % star.needed, star.needed, star.nname));
    }

}
