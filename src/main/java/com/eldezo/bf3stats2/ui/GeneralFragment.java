/*
 * Shows one player's general stats screen. After the activity is created, it builds a view binder,
 * subscribes to the shared player stats manager and binds whatever stats are current, then rebinds
 * on each player change. Change callbacks are posted to the UI thread before updatePlayer runs.
 * updatePlayer stores the player in a volatile field that every bind method reads. Values come
 * from the shared DataStructure, whose getters take the player and return that player's number for
 * each stat, and the binder writes them into views by resource id. Nothing is bound until the view
 * exists, and the listener is removed when the view is destroyed.
 */
package com.eldezo.bf3stats2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.cache.StatsListener;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.StatsViewBinder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

public class GeneralFragment extends Fragment implements StatsListener {

    /**
     * Shared singletons are taken from App at construction, so App must be initialized before this
     * fragment is created, including when the system recreates it.
     */
    private final ImageLoader imageLoader;
    private final PlayerStatsManager dataManager;
    private StatsViewBinder viewBinder;
    /**
     * Written on the UI thread in updatePlayer and read by every bind method; volatile so a write
     * is visible to whichever thread reads it next.
     */
    private volatile Player player;
    /**
     * Holds stat definitions rather than values: each accessor takes a Player and returns that
     * player's number, so this final reference is kept across player changes.
     */
    private final DataStructure data;

    public GeneralFragment() {
        imageLoader = App.getInstance().getImageLoader();
        dataManager = App.getInstance().getPlayerStore();
        data = dataManager.getDataStructure();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The binder is created before the listener is registered and before the first update,
        // since every bind method writes through it.
        viewBinder = new StatsViewBinder(getActivity());
        dataManager.addListener(this);
        // Binds the stats already loaded, if any, so the screen does not wait for the next change
        // notification.
        updatePlayer(dataManager.getCurrentStats());
    }

    @Override
    public void onDestroyView() {
        // The listener is removed first so no further change callbacks are scheduled for this
        // fragment; the binder is then cleared.
        dataManager.removeListener(this);
        viewBinder.clear();
        super.onDestroyView();
    }

    @Override
    public void onPlayerChanged(final PlayerData playerData) {
        // The manager may call back off the UI thread, so the update is posted to it, because view
        // writes must happen there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayer(playerData);
            }
        });
    }

    @Override
    public void onStatsRefreshed() {
    }

    /**
     * Nothing happens while there is no view. A null PlayerData only clears the field and leaves
     * previously bound values on screen. Otherwise the header is bound first, then each section in
     * turn.
     */
    final void updatePlayer(PlayerData playerData) {
        View view = getView();
        if (view != null) {
            if (playerData == null) {
                player = null;
            } else {
                player = playerData.player;
                bindHeader();
                bindInfo();
                bindGeneralStats();
                bindCombatStats();
                bindTeamStats();
                bindScores();
            }
        }
    }

    private void bindScores() {
        viewBinder.setLongValue(R.id.stats_general_scores_assault, data.stats.scores.getAssault(player));
        viewBinder.setLongValue(R.id.stats_general_scores_engineer, data.stats.scores.getEngineer(player));
        viewBinder.setLongValue(R.id.stats_general_scores_support, data.stats.scores.getSupport(player));
        viewBinder.setLongValue(R.id.stats_general_scores_recon, data.stats.scores.getRecon(player));
        // The vehicles row shows the combined all-vehicle score.
        viewBinder.setLongValue(R.id.stats_general_scores_vehicles, data.stats.scores.getVehicleall(player));
        viewBinder.setLongValue(R.id.stats_general_scores_award, data.stats.scores.getAward(player));
        viewBinder.setLongValue(R.id.stats_general_scores_unlocks, data.stats.scores.getUnlock(player));
        viewBinder.setLongValue(R.id.stats_general_scores_team, data.stats.scores.getTeam(player));
        viewBinder.setLongValue(R.id.stats_general_scores_squad, data.stats.scores.getSquad(player));
        viewBinder.setLongValue(R.id.stats_general_scores_bonus, data.stats.scores.getBonus(player));
        viewBinder.setLongValue(R.id.stats_general_scores_objective, data.stats.scores.getObjective(player));
        viewBinder.setLongValue(R.id.stats_general_scores_general, data.stats.scores.getGeneral(player));
    }

    private void bindTeamStats() {
        viewBinder.setLongValue(R.id.stats_general_team_killassists, data.stats.global.getKillassists(player));
        viewBinder.setLongValue(R.id.stats_general_team_destroyassists, data.stats.global.getVehicledestroyassist(player));
        viewBinder.setLongValue(R.id.stats_general_team_damageassists, data.stats.global.getDamagaassists(player));
        viewBinder.setLongValue(R.id.stats_general_team_suppression, data.stats.global.getSuppression(player));
        viewBinder.setLongValue(R.id.stats_general_team_revives, data.stats.global.getRevives(player));
        viewBinder.setLongValue(R.id.stats_general_team_resupplies, data.stats.global.getResupplies(player));
        viewBinder.setLongValue(R.id.stats_general_team_heals, data.stats.global.getHeals(player));
        viewBinder.setLongValue(R.id.stats_general_team_repairs, data.stats.global.getRepairs(player));
    }

    private void bindCombatStats() {
        viewBinder.setLongValue(R.id.stats_general_combat_kills, data.stats.global.getKills(player));
        viewBinder.setLongValue(R.id.stats_general_combat_deaths, data.stats.global.getDeaths(player));
        viewBinder.setDoubleValue(R.id.stats_general_combat_kdratio, data.stats.global.getKillDeathRatio(player));
        viewBinder.setLongValue(R.id.stats_general_combat_longestheadshot, data.stats.global.getLongesths(player));
        viewBinder.setLongValue(R.id.stats_general_combat_headshots, data.stats.global.getHeadshots(player));
        viewBinder.setLongValue(R.id.stats_general_combat_killstreakbonus, data.stats.global.getKillstreakbonus(player));
        viewBinder.setLongValue(R.id.stats_general_combat_vehicledestroyed, data.stats.global.getVehicledestroyed(player));
        viewBinder.setLongValue(R.id.stats_general_combat_shots, data.stats.global.getShots(player));
        viewBinder.setLongValue(R.id.stats_general_combat_hits, data.stats.global.getHits(player));
        viewBinder.setPercentValue(R.id.stats_general_combat_accuracy, data.stats.global.getAccuracy(player));
    }

    private void bindGeneralStats() {
        viewBinder.setLongValue(R.id.stats_general_general_roundsplayed, data.stats.global.getRounds(player));
        // The finished-rounds row is fed from the elo games count, and the skill row below from
        // the elo value.
        viewBinder.setLongValue(R.id.stats_general_general_finishedrounds, data.stats.global.getEloGames(player));
        viewBinder.setLongValue(R.id.stats_general_general_skill, data.stats.global.getElo(player));
        viewBinder.setLongValue(R.id.stats_general_general_wins, data.stats.global.getWins(player));
        viewBinder.setLongValue(R.id.stats_general_general_losses, data.stats.global.getLosses(player));
        viewBinder.setDoubleValue(R.id.stats_general_general_wlratio, data.stats.global.GetWinLossRatio(player));
    }

    private void bindInfo() {
        viewBinder.setTextValue(R.id.stats_general_info_country, player.country_name);
        viewBinder.setTextValue(R.id.stats_general_info_rank,
                String.format("%s (%d)", player.stats.rank.name, player.stats.rank.nr));

        viewBinder.setLongValue(R.id.stats_general_info_score, data.stats.scores.getScore(player));
        viewBinder.setDurationValue(R.id.stats_general_info_time, data.stats.global.getTime(player));
        // The score is scaled by 60 before dividing by the time value, and the int cast truncates
        // the result. For example, score 12000 and time 3600 give 12000*60.0/3600 = 200.
        viewBinder.setLongValue(R.id.stats_general_info_scoreminute, (int)((data.stats.scores.getScore(player)*60.0) / (data.stats.global.getTime(player))));
    }

    private void bindHeader() {
        viewBinder.setTextValue(R.id.lblPlatform, player.getPlatform().asPrettyName());
        viewBinder.setTextValue(R.id.lblPlayerName, player.name);
        // The progress bar takes ints, so both counts are cast, and the max is the total needed
        // for the next rank; for example, 3000 of 8000 fills the bar 37.5%.
        viewBinder.setProgressValue(R.id.pgrbLevel, (int) player.getCurrentPointToNextRank(), (int) player.getTotalPointsToNextRank());
        // %d accepts only integral values, so both getters must return an integral type; the label
        // reads like "3000 / 8000".
        viewBinder.setTextValue(R.id.lblPointsLevel, String.format("%d / %d", player.getCurrentPointToNextRank(), player.getTotalPointsToNextRank()));

        viewBinder.setTextValue(R.id.lblRankNumber, getString(R.string.rank) + " " + player.stats.rank.nr);

        // getView() is non-null here because updatePlayer calls the bind methods only after
        // checking it.
        final ImageView imageView = (ImageView) getView().findViewById(R.id.imgPlayerLevel);

        // The reference ties the medium rank image to this ImageView and activity, and the shared
        // loader is then asked to fill it.
        ImageRef imageRef = new ImageRefBuilder(player.stats.rank.img_medium)
                                .view(imageView, getActivity())
                                .build();

        imageLoader.request(imageRef);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /* Workaround for bug 19917 */
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        // The dummy entry is added before the superclass saves, so outState always holds at least
        // this one key.
        super.onSaveInstanceState(outState);
    }
}
