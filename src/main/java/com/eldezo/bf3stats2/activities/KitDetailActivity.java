/*
 * Shows one kit's name, score, play times and service star progress for the current player,
 * together with a grid backed by an UnlockAdapter. onCreate only sets the layout. onStart creates
 * the binder and the adapter, resolves the kit named by the "kit_name" extra, reads the current
 * stats and calls updateKitView. Because all of this is in onStart, it runs again each time the
 * activity starts.
 */
package com.eldezo.bf3stats2.activities;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.utils.ExpandableHeightGridView;
import com.eldezo.bf3stats2.utils.StatsViewBinder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Kit;
import com.eldezo.bf3statsfetch.entities.raw.Kits;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

public class KitDetailActivity extends SherlockFragmentActivity {
	Kit kit;
	PlayerData playerStats;
	private UnlockAdapter kitItemAdapter;
	private final PlayerStatsManager statsService = App.getInstance().getPlayerStore();
	private StatsViewBinder statsFiller;
	private ExpandableHeightGridView kitItemsGrid;
	final ImageLoader imageLoader = App.getInstance().getImageLoader();
	/**
	 * Depends on statsService, which is declared above it, being initialised first.
	 */
	final DataStructure statsData = statsService.getDataStructure();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kit_info);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		statsFiller = new StatsViewBinder(this);
		// The kit must be resolved before updateKitView, which reads kit.name and kit.type.
		kit = getKitByName(getIntent().getStringExtra("kit_name"));
		playerStats = statsService.getCurrentStats();
		kitItemAdapter = new UnlockAdapter(this);
		kitItemsGrid = (ExpandableHeightGridView) findViewById(R.id.grdKitItems);
		// Expanded mode is switched on before the adapter is attached.
		kitItemsGrid.setExpanded(true);
		kitItemsGrid.setAdapter(kitItemAdapter);
		updateKitView();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onDestroy() {
		statsFiller.clear();
		super.onDestroy();
	}
	/**
	 * Only the five exact, case-sensitive names below are accepted; any other name throws
	 * IllegalArgumentException, and a null name throws NullPointerException from equals.
	 */
	private Kit getKitByName(String kitName){
		Kit selectedKit;
		Kits kits = statsData.stats.kits;
		if (kitName.equals("Assault")) selectedKit = kits.assault;
		else if (kitName.equals("Engineer")) selectedKit = kits.engineer;
		else if (kitName.equals("Recon")) selectedKit = kits.recon;
		else if (kitName.equals("Support")) selectedKit = kits.support;
		else if (kitName.equals("General")) selectedKit = kits.general;
		else throw new IllegalArgumentException();
		return selectedKit;
	}
	private void updateKitView() {
		statsFiller.setTextValue(R.id.lblKitName, kit.name);
		// The kit name is always shown; without current stats, or when the kit type is not "kit",
		// the header is hidden and the stat labels stay unset.
		if (playerStats == null || !kit.type.equals("kit")) {hideKitStats(); return;}
		statsFiller.setLongValue(R.id.lblKitScore, kit.getScore(playerStats.player));
		statsFiller.setDurationValue(R.id.lblKitTime, kit.getTime(playerStats.player));
		statsFiller.setDurationValue(R.id.lblKitTimeRu, kit.getTimeRussia(playerStats.player));
		statsFiller.setDurationValue(R.id.lblKitTimeUs, kit.getTimeUs(playerStats.player));
		// Shown as, for example, "x3" for three stars.
		statsFiller.setTextValue(R.id.lblServiceStarCount, "x" + kit.star.getCount(playerStats.player));
		// The completed fraction is scaled to 0–100 and truncated, so 0.456 gives 45.
		statsFiller.setProgressValue(R.id.pgrServiceStar, (int) (100*kit.star.getPercentCompleted(playerStats.player)), 100);
		statsFiller.setPercentValue(R.id.lblServiceStarPercent, kit.star.getPercentCompleted(playerStats.player));
		statsFiller.setTextValue(R.id.lblServiceStarProgress, kit.star.getProgressString(playerStats.player));
	}
	private void hideKitStats() {
		findViewById(R.id.loKitInfoHeader).setVisibility(View.GONE);
	}

}
