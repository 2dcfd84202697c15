/*
 * Shows two players' statistics side by side and marks which player leads in each row. onCreate
 * sets up the action bar, the view binder and the compare_score layout, then loadPlayers reads two
 * PlayerIdentity extras, closes the screen if either is missing or not tracked by the shared
 * PlayerStatsManager, and stores the loaded PlayerData in two fields. fillAllSections then fills
 * the info, general, combat, team and score sections. Each fill method writes player 1's values,
 * then player 2's, then passes a signed difference for every row to highlightLeader, so all fill
 * methods need both fields set first.
 */
package com.eldezo.bf3stats2.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.PlayerData;
import com.eldezo.bf3stats2.cache.PlayerStatsManager;
import com.eldezo.bf3stats2.utils.StatsViewBinder;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataStructure;

/**
 * Comparison screen; the "_1" view ids hold player 1's values and the "_2" ids hold player 2's.
 */
public class CompareActivity extends SherlockActivity {
	/**
	 * Taken from the App singleton when the instance is built, before onCreate runs.
	 */
	private final PlayerStatsManager statsService = App.getInstance().getPlayerStore();
	private StatsViewBinder statsFiller;
	/**
	 * Read from statsService in a field initializer, so statsService must stay declared above this
	 * field or it would still be null here.
	 */
	private final DataStructure statsData = statsService.getDataStructure();
	/**
	 * Both player fields are written once in loadPlayers and only read after that by the fill
	 * methods.
	 */
	private volatile PlayerData player1Stats;
	private volatile PlayerData player2Stats;
	/**
	 * Order matters: the binder is created before loadPlayers so that onDestroy can still clear it
	 * when loadPlayers finishes the activity early.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		statsFiller = new StatsViewBinder(this);

		// The layout is set before loadPlayers, because the fill methods write into view ids that
		// come from compare_score.
		setContentView(R.layout.compare_score);
		loadPlayers();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home (up) button behaves like the back button; the call still falls through
				// to the superclass, and its result is returned.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		// Clears the binder before the superclass tears the activity down; statsFiller is never
		// null here because onCreate creates it before anything can finish the activity.
		statsFiller.clear();
		super.onDestroy();
	}
	/**
	 * Gets both players from the launching intent and, only if both are valid, loads their stats
	 * and fills every section.
	 */
	private void loadPlayers() {
		final Intent intent = getIntent();
		PlayerIdentity player1, player2;
		// Both extras must be present under the keys "player1" and "player2" as PlayerIdentity
		// objects; any other type fails this cast with a ClassCastException.
		player1 = (PlayerIdentity) intent.getSerializableExtra("player1");
		player2 = (PlayerIdentity) intent.getSerializableExtra("player2");
		// finish() does not leave onCreate on its own, so the return is needed; without it the
		// fill methods would run with null player data.
		if (player1 == null || player2 == null) { finish(); return; }	//Check that we actually have 2 players
		//Both players must be known to the stats store
		if (!statsService.isTracked(player1) || !statsService.isTracked(player2)) { finish(); return; }
		// The store's results are kept in the shared fields that every fill method reads.
		player1Stats = statsService.getOrLoadStats(player1);
		player2Stats = statsService.getOrLoadStats(player2);
		// Runs on the same call path as onCreate, so every section is filled before the screen is
		// first shown.
		fillAllSections();
	}
	/**
	 * Sections are independent of each other; each one reads the two player fields and writes its
	 * own rows.
	 */
	private void fillAllSections() {
		fillInfoStats();
		fillGeneralStats();
		fillCombatStats();
		fillTeamStats();
		fillScores();
	}
	/**
	 * Fills the per-class and other score rows for both players, then highlights each row's
	 * leader.
	 */
	private void fillScores() {
		// Each getter reads one score out of the shared DataStructure for the given player object;
		// the same getters are called again further down to build the differences.
		statsFiller.setLongValue(R.id.stats_general_scores_assault_1, statsData.stats.scores.getAssault(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_engineer_1, statsData.stats.scores.getEngineer(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_support_1, statsData.stats.scores.getSupport(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_recon_1, statsData.stats.scores.getRecon(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_vehicles_1, statsData.stats.scores.getVehicleall(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_award_1, statsData.stats.scores.getAward(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_unlocks_1, statsData.stats.scores.getUnlock(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_team_1, statsData.stats.scores.getTeam(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_squad_1, statsData.stats.scores.getSquad(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_bonus_1, statsData.stats.scores.getBonus(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_objective_1, statsData.stats.scores.getObjective(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_general_1, statsData.stats.scores.getGeneral(player1Stats.player));
		// Same twelve rows as above, in the same order, for player 2.
		statsFiller.setLongValue(R.id.stats_general_scores_assault_2, statsData.stats.scores.getAssault(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_engineer_2, statsData.stats.scores.getEngineer(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_support_2, statsData.stats.scores.getSupport(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_recon_2, statsData.stats.scores.getRecon(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_vehicles_2, statsData.stats.scores.getVehicleall(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_award_2, statsData.stats.scores.getAward(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_unlocks_2, statsData.stats.scores.getUnlock(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_team_2, statsData.stats.scores.getTeam(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_squad_2, statsData.stats.scores.getSquad(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_bonus_2, statsData.stats.scores.getBonus(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_objective_2, statsData.stats.scores.getObjective(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_scores_general_2, statsData.stats.scores.getGeneral(player2Stats.player));
		// Every score difference is player 1 minus player 2, so a higher score for player 1 gives
		// a positive value; for example assault 1000 against 1500 passes -500.
		statsFiller.highlightLeader(R.id.stats_general_scores_assault_1, R.id.stats_general_scores_assault_2,
				statsData.stats.scores.getAssault(player1Stats.player)-statsData.stats.scores.getAssault(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_engineer_1, R.id.stats_general_scores_engineer_2,
				statsData.stats.scores.getEngineer(player1Stats.player)-statsData.stats.scores.getEngineer(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_support_1, R.id.stats_general_scores_support_2,
				 statsData.stats.scores.getSupport(player1Stats.player)-statsData.stats.scores.getSupport(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_recon_1, R.id.stats_general_scores_recon_2,
				 statsData.stats.scores.getRecon(player1Stats.player)-statsData.stats.scores.getRecon(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_vehicles_1, R.id.stats_general_scores_vehicles_2,
				statsData.stats.scores.getVehicleall(player1Stats.player)-statsData.stats.scores.getVehicleall(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_award_1, R.id.stats_general_scores_award_2,
				statsData.stats.scores.getAward(player1Stats.player)-statsData.stats.scores.getAward(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_unlocks_1, R.id.stats_general_scores_unlocks_2,
				statsData.stats.scores.getUnlock(player1Stats.player)-statsData.stats.scores.getUnlock(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_team_1, R.id.stats_general_scores_team_2,
				statsData.stats.scores.getTeam(player1Stats.player)-statsData.stats.scores.getTeam(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_squad_1, R.id.stats_general_scores_squad_2,
				statsData.stats.scores.getSquad(player1Stats.player)-statsData.stats.scores.getSquad(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_bonus_1, R.id.stats_general_scores_bonus_2,
				statsData.stats.scores.getBonus(player1Stats.player)-statsData.stats.scores.getBonus(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_objective_1, R.id.stats_general_scores_objective_2,
				statsData.stats.scores.getObjective(player1Stats.player)-statsData.stats.scores.getObjective(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_scores_general_1, R.id.stats_general_scores_general_2,
				statsData.stats.scores.getGeneral(player1Stats.player)-statsData.stats.scores.getGeneral(player2Stats.player));
	}

	/**
	 * Fills the teamwork rows (assists, suppression, revives, resupplies, heals, repairs) for both
	 * players and highlights each row's leader.
	 */
	private void fillTeamStats() {
		// The getter names are used as the global stats object declares them, including
		// getDamagaassists.
		statsFiller.setLongValue(R.id.stats_general_team_killassists_1, statsData.stats.global.getKillassists(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_destroyassists_1, statsData.stats.global.getVehicledestroyassist(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_damageassists_1, statsData.stats.global.getDamagaassists(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_suppression_1, statsData.stats.global.getSuppression(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_revives_1, statsData.stats.global.getRevives(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_resupplies_1, statsData.stats.global.getResupplies(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_heals_1, statsData.stats.global.getHeals(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_repairs_1, statsData.stats.global.getRepairs(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_killassists_2, statsData.stats.global.getKillassists(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_destroyassists_2, statsData.stats.global.getVehicledestroyassist(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_damageassists_2, statsData.stats.global.getDamagaassists(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_suppression_2, statsData.stats.global.getSuppression(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_revives_2, statsData.stats.global.getRevives(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_resupplies_2, statsData.stats.global.getResupplies(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_heals_2, statsData.stats.global.getHeals(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_team_repairs_2, statsData.stats.global.getRepairs(player2Stats.player));

		// All eight teamwork rows count in favour of the larger value: each difference is player 1
		// minus player 2.
		statsFiller.highlightLeader(R.id.stats_general_team_killassists_1, R.id.stats_general_team_killassists_2,
				statsData.stats.global.getKillassists(player1Stats.player)-statsData.stats.global.getKillassists(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_destroyassists_1, R.id.stats_general_team_destroyassists_2,
				statsData.stats.global.getVehicledestroyassist(player1Stats.player)-statsData.stats.global.getVehicledestroyassist(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_damageassists_1, R.id.stats_general_team_damageassists_2,
				 statsData.stats.global.getDamagaassists(player1Stats.player)-statsData.stats.global.getDamagaassists(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_suppression_1, R.id.stats_general_team_suppression_2,
				 statsData.stats.global.getSuppression(player1Stats.player)-statsData.stats.global.getSuppression(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_revives_1, R.id.stats_general_team_revives_2,
				statsData.stats.global.getRevives(player1Stats.player)-statsData.stats.global.getRevives(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_resupplies_1, R.id.stats_general_team_resupplies_2,
				statsData.stats.global.getResupplies(player1Stats.player)-statsData.stats.global.getResupplies(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_heals_1, R.id.stats_general_team_heals_2,
				statsData.stats.global.getHeals(player1Stats.player)-statsData.stats.global.getHeals(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_team_repairs_1, R.id.stats_general_team_repairs_2,
				statsData.stats.global.getRepairs(player1Stats.player)-statsData.stats.global.getRepairs(player2Stats.player));
	}

	/**
	 * Fills the combat rows for both players; most rows are counts, but K/D is shown as a decimal
	 * and accuracy as a percentage.
	 */
	private void fillCombatStats() {
		statsFiller.setLongValue(R.id.stats_general_combat_kills_1, statsData.stats.global.getKills(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_deaths_1, statsData.stats.global.getDeaths(player1Stats.player));
		// The ratio goes through setDoubleValue rather than setLongValue, so it is not truncated
		// to a whole number.
		statsFiller.setDoubleValue(R.id.stats_general_combat_kdratio_1, statsData.stats.global.getKillDeathRatio(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_longestheadshot_1, statsData.stats.global.getLongesths(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_headshots_1, statsData.stats.global.getHeadshots(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_killstreakbonus_1, statsData.stats.global.getKillstreakbonus(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_vehicledestroyed_1, statsData.stats.global.getVehicledestroyed(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_shots_1, statsData.stats.global.getShots(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_hits_1, statsData.stats.global.getHits(player1Stats.player));
		// Accuracy is shown through setPercentValue; its leader is worked out further down with
		// the value scaled by 100.
		statsFiller.setPercentValue(R.id.stats_general_combat_accuracy_1, statsData.stats.global.getAccuracy(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_kills_2, statsData.stats.global.getKills(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_deaths_2, statsData.stats.global.getDeaths(player2Stats.player));
		statsFiller.setDoubleValue(R.id.stats_general_combat_kdratio_2, statsData.stats.global.getKillDeathRatio(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_longestheadshot_2, statsData.stats.global.getLongesths(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_headshots_2, statsData.stats.global.getHeadshots(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_killstreakbonus_2, statsData.stats.global.getKillstreakbonus(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_vehicledestroyed_2, statsData.stats.global.getVehicledestroyed(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_shots_2, statsData.stats.global.getShots(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_combat_hits_2, statsData.stats.global.getHits(player2Stats.player));
		statsFiller.setPercentValue(R.id.stats_general_combat_accuracy_2, statsData.stats.global.getAccuracy(player2Stats.player));

		// Player 1 minus player 2, so the player with more kills gives the sign a leader gets in
		// every other row.
		statsFiller.highlightLeader(R.id.stats_general_combat_kills_1, R.id.stats_general_combat_kills_2,
				statsData.stats.global.getKills(player1Stats.player)-statsData.stats.global.getKills(player2Stats.player));
		// The operands are reversed here, player 2 minus player 1, so fewer deaths gives the sign
		// that more kills gives above; for example 300 deaths against 400 passes +100 for player
		// 1.
		statsFiller.highlightLeader(R.id.stats_general_combat_deaths_1, R.id.stats_general_combat_deaths_2,
				statsData.stats.global.getDeaths(player2Stats.player)-statsData.stats.global.getDeaths(player1Stats.player));
		// Both ratios are scaled by 100 before subtracting, so a K/D of 1.25 against 1.20 passes
		// about 5 instead of about 0.05.
		statsFiller.highlightLeader(R.id.stats_general_combat_kdratio_1, R.id.stats_general_combat_kdratio_2,
				 statsData.stats.global.getKillDeathRatio(player1Stats.player)*100-statsData.stats.global.getKillDeathRatio(player2Stats.player)*100);
		statsFiller.highlightLeader(R.id.stats_general_combat_longestheadshot_1, R.id.stats_general_combat_longestheadshot_2,
				 statsData.stats.global.getLongesths(player1Stats.player)-statsData.stats.global.getLongesths(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_combat_headshots_1, R.id.stats_general_combat_headshots_2,
				statsData.stats.global.getHeadshots(player1Stats.player)-statsData.stats.global.getHeadshots(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_combat_killstreakbonus_1, R.id.stats_general_combat_killstreakbonus_2,
				statsData.stats.global.getKillstreakbonus(player1Stats.player)-statsData.stats.global.getKillstreakbonus(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_combat_vehicledestroyed_1, R.id.stats_general_combat_vehicledestroyed_2,
				statsData.stats.global.getVehicledestroyed(player1Stats.player)-statsData.stats.global.getVehicledestroyed(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_combat_shots_1, R.id.stats_general_combat_shots_2,
				statsData.stats.global.getShots(player1Stats.player)-statsData.stats.global.getShots(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_combat_hits_1, R.id.stats_general_combat_hits_2,
				statsData.stats.global.getHits(player1Stats.player)-statsData.stats.global.getHits(player2Stats.player));
		// Accuracy uses the same scaling by 100 as the K/D row, so small gaps between the two
		// fractions show up as larger differences.
		statsFiller.highlightLeader(R.id.stats_general_combat_accuracy_1, R.id.stats_general_combat_accuracy_2,
				statsData.stats.global.getAccuracy(player1Stats.player)*100-statsData.stats.global.getAccuracy(player2Stats.player)*100);
	}
	/**
	 * Fills the rounds, skill, win and loss rows for both players and highlights each row's
	 * leader.
	 */
	private void fillGeneralStats() {
		statsFiller.setLongValue(R.id.stats_general_general_roundsplayed_1, statsData.stats.global.getRounds(player1Stats.player));
		// The finished-rounds row is filled from getEloGames and the skill row from getElo.
		statsFiller.setLongValue(R.id.stats_general_general_finishedrounds_1, statsData.stats.global.getEloGames(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_skill_1, statsData.stats.global.getElo(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_wins_1, statsData.stats.global.getWins(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_losses_1, statsData.stats.global.getLosses(player1Stats.player));
		statsFiller.setDoubleValue(R.id.stats_general_general_wlratio_1, statsData.stats.global.GetWinLossRatio(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_roundsplayed_2, statsData.stats.global.getRounds(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_finishedrounds_2, statsData.stats.global.getEloGames(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_skill_2, statsData.stats.global.getElo(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_wins_2, statsData.stats.global.getWins(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_general_losses_2, statsData.stats.global.getLosses(player2Stats.player));
		statsFiller.setDoubleValue(R.id.stats_general_general_wlratio_2, statsData.stats.global.GetWinLossRatio(player2Stats.player));

		statsFiller.highlightLeader(R.id.stats_general_general_roundsplayed_1, R.id.stats_general_general_roundsplayed_2,
				statsData.stats.global.getRounds(player1Stats.player)-statsData.stats.global.getRounds(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_general_finishedrounds_1, R.id.stats_general_general_finishedrounds_2,
				statsData.stats.global.getEloGames(player1Stats.player)-statsData.stats.global.getEloGames(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_general_skill_1, R.id.stats_general_general_skill_2,
				statsData.stats.global.getElo(player1Stats.player)-statsData.stats.global.getElo(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_general_wins_1, R.id.stats_general_general_wins_2,
				statsData.stats.global.getWins(player1Stats.player)-statsData.stats.global.getWins(player2Stats.player));
		// Losses are reversed like deaths: player 2 minus player 1, so fewer losses count in
		// player 1's favour.
		statsFiller.highlightLeader(R.id.stats_general_general_losses_1, R.id.stats_general_general_losses_2,
				statsData.stats.global.getLosses(player2Stats.player)-statsData.stats.global.getLosses(player1Stats.player));
		// The win/loss ratio is scaled by 100 before subtracting, in the same way as the K/D row.
		statsFiller.highlightLeader(R.id.stats_general_general_wlratio_1, R.id.stats_general_general_wlratio_2,
				statsData.stats.global.GetWinLossRatio(player1Stats.player)*100-statsData.stats.global.GetWinLossRatio(player2Stats.player)*100);

	}
	/**
	 * Fills the name, country, rank, score, play time and score-per-minute rows, then highlights
	 * the four numeric ones.
	 */
	private void fillInfoStats() {
		// Score per minute is score * 60.0 / time, truncated to int; for example 120000 over a
		// time of 36000 gives 200. A zero time makes the double division infinite (or NaN when the
		// score is zero too), which the int cast turns into Integer.MAX_VALUE (or 0).
		int scoreMinute1 = (int) (statsData.stats.scores.getScore(player1Stats.player)*60.0/statsData.stats.global.getTime(player1Stats.player));
		int scoreMinute2 = (int) (statsData.stats.scores.getScore(player2Stats.player)*60.0/statsData.stats.global.getTime(player2Stats.player));
		// Name and country are plain text and are not compared.
		statsFiller.setTextValue(R.id.stats_general_info_name_1, player1Stats.player.name);
		statsFiller.setTextValue(R.id.stats_general_info_country_1, player1Stats.player.country_name);
		// The rank is shown as "name (number)", for example "Colonel (45)" for rank name Colonel
		// and nr 45.
		statsFiller.setTextValue(R.id.stats_general_info_rank_1,
				String.format("%s (%d)", player1Stats.player.stats.rank.name, player1Stats.player.stats.rank.nr));
		statsFiller.setLongValue(R.id.stats_general_info_score_1, statsData.stats.scores.getScore(player1Stats.player));
		statsFiller.setDurationValue(R.id.stats_general_info_time_1, statsData.stats.global.getTime(player1Stats.player));
		statsFiller.setLongValue(R.id.stats_general_info_scoreminute_1, scoreMinute1);

		statsFiller.setTextValue(R.id.stats_general_info_name_2, player2Stats.player.name);
		statsFiller.setTextValue(R.id.stats_general_info_country_2, player2Stats.player.country_name);
		statsFiller.setTextValue(R.id.stats_general_info_rank_2,
				String.format("%s (%d)", player2Stats.player.stats.rank.name, player2Stats.player.stats.rank.nr));
		statsFiller.setLongValue(R.id.stats_general_info_score_2, statsData.stats.scores.getScore(player2Stats.player));
		statsFiller.setDurationValue(R.id.stats_general_info_time_2, statsData.stats.global.getTime(player2Stats.player));
		statsFiller.setLongValue(R.id.stats_general_info_scoreminute_2, scoreMinute2);

		// The rank rows are compared by rank.nr alone, so the higher number gives a positive
		// difference for player 1.
		statsFiller.highlightLeader(R.id.stats_general_info_rank_1, R.id.stats_general_info_rank_2,
				player1Stats.player.stats.rank.nr-player2Stats.player.stats.rank.nr);
		// Overall score and play time use player 1 minus player 2 like the other count rows.
		statsFiller.highlightLeader(R.id.stats_general_info_score_1, R.id.stats_general_info_score_2,
				statsData.stats.scores.getScore(player1Stats.player)-statsData.stats.scores.getScore(player2Stats.player));
		statsFiller.highlightLeader(R.id.stats_general_info_time_1, R.id.stats_general_info_time_2,
				 statsData.stats.global.getTime(player1Stats.player)-statsData.stats.global.getTime(player2Stats.player));
		// Both per-minute values are already truncated ints, so two players who differ by less
		// than one point per minute give a difference of 0.
		statsFiller.highlightLeader(R.id.stats_general_info_scoreminute_1, R.id.stats_general_info_scoreminute_2,
				 scoreMinute1-scoreMinute2);
	}

}
