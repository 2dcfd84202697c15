/*
 * Drives the compare flow through Robolectric. compare() opens the Compare dialog from
 * MainActivity's menu, clicks dialog rows and confirms, then returns the Intent that MainActivity
 * started. show() feeds that Intent into a fully set-up CompareActivity. mark() reads a value's
 * typeface and colour to classify it, so the tests check leader marking from what is drawn.
 * addPlayers must run before launch() so the dialog lists the players in stored order, and the
 * tests rely on row indexes matching that order.
 */
package com.eldezo.bf3stats2.activities;

import static com.eldezo.bf3stats2.AppRun.ALPHA;
import static com.eldezo.bf3stats2.AppRun.BRAVO;
import static com.eldezo.bf3stats2.AppRun.CHARLIE;
import static com.eldezo.bf3stats2.AppRun.addPlayers;
import static com.eldezo.bf3stats2.activities.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Comparing two players: the menu's Compare dialog, and the compare screen's leader marks.
 */
@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    /** Opens the Compare dialog (menu id 5), toggles the rows in order and presses OK. */
    private static Intent compare(MainActivity activity, int... rows) {
        activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(5)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // performItemClick toggles a row's checked state, so passing the same row twice unchecks
        // it again; the row index serves as both position and id.
        for (int row : rows) list.performItemClick(null, row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK handler posted, such as the error toast or
        // the activity start, before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the Intent, so each compare call sees only the start
        // caused by its own OK press; null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static CompareActivity show(Intent intent) {
        // setup() runs the lifecycle through resume and makes the activity visible, so the views
        // are laid out and filled from the Intent's player1 and player2 extras.
        return Robolectric.buildActivity(CompareActivity.class, intent).setup().get();
    }

    private static CompareActivity show(PlayerIdentity player1, PlayerIdentity player2) {
        // Builds the same extras that the dialog path produces, so a test can compare any two
        // players, even the same one twice, without going through the menu.
        return show(new Intent().putExtra("player1", player1).putExtra("player2", player2));
    }

    private static TextView view(CompareActivity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /** "lead", "trail" or "even": how the value is marked. */
    private static String mark(CompareActivity screen, int id) {
        TextView value = view(screen, id);
        // Bold is expected only in white; bold in any other colour yields "?" so an unexpected
        // style fails the assertion instead of passing as lead.
        if (value.getTypeface() == Typeface.DEFAULT_BOLD) return value.getCurrentTextColor() == Color.WHITE ? "lead" : "?";
        // Non-bold light grey means the value trails; non-bold in any other colour counts as a
        // tie.
        return value.getCurrentTextColor() == Color.LTGRAY ? "trail" : "even";
    }

    @Test
    public void twoPlayersCheckedInTheDialogAreComparedSideBySide() throws Exception {
        addPlayers(ALPHA, BRAVO);
        // Rows 0 and 1 are Alpha and Bravo, in the order that addPlayers stored them.
        CompareActivity screen = show(compare(launch(), 0, 1));

        assertEquals("Alpha", view(screen, R.id.stats_general_info_name_1).getText().toString());
        assertEquals("Bravo", view(screen, R.id.stats_general_info_name_2).getText().toString());
        assertEquals("298", view(screen, R.id.stats_general_combat_kills_1).getText().toString());
        // The count is grouped with a space as the thousands separator, so 1572 reads "1 572".
        assertEquals("1 572", view(screen, R.id.stats_general_combat_kills_2).getText().toString());
        assertEquals("trail", mark(screen, R.id.stats_general_combat_kills_1));
        assertEquals("lead", mark(screen, R.id.stats_general_combat_kills_2));
    }

    @Test
    public void anyOtherNumberCheckedGivesTheErrorToast() throws Exception {
        addPlayers(ALPHA, BRAVO, CHARLIE);
        MainActivity activity = launch();

        // With only one row checked, compare returns null because no activity was started.
        assertNull(compare(activity, 1));
        assertEquals("Error: Select exactly 2 players", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove that a second toast was shown, rather
        // than re-reading the first.
        ShadowToast.reset();
        // All three rows are checked, which is also rejected.
        assertNull(compare(activity, 0, 1, 2));
        assertEquals("Error: Select exactly 2 players", ShadowToast.getTextOfLatestToast());

        // Three checked and one unchecked again leaves two: they are compared.
        Intent intent = compare(activity, 0, 1, 2, 2);
        // The extras are checked against the stored identities at indexes 0 and 1, confirming that
        // dialog rows follow store order.
        List<PlayerIdentity> players = App.getInstance().getPlayerStore().getPlayers();
        assertEquals(players.get(0), intent.getSerializableExtra("player1"));
        assertEquals(players.get(1), intent.getSerializableExtra("player2"));
    }

    @Test
    public void theLeaderIsTheHigherValueOrTheLowerOneForDeathsAndLossesAndATieMarksNoOne() throws Exception {
        addPlayers(ALPHA, BRAVO);
        CompareActivity screen = show(ALPHA, BRAVO); // Bravo: more of everything but skill and longest headshot
        assertEquals("lead", mark(screen, R.id.stats_general_combat_kills_2));
        // Skill is one of the values where Alpha is higher, so the first column leads.
        assertEquals("lead", mark(screen, R.id.stats_general_general_skill_1));
        assertEquals("lead", mark(screen, R.id.stats_general_combat_deaths_1)); // 313 against 1 232
        assertEquals("trail", mark(screen, R.id.stats_general_combat_deaths_2));
        assertEquals("lead", mark(screen, R.id.stats_general_general_losses_1)); // 14 against 54
        assertEquals("lead", mark(screen, R.id.stats_general_combat_kdratio_2)); // 0.95 against 1.28

        // Showing Bravo on both sides makes every pair equal, so even deaths, where the lower
        // value leads, stay unmarked.
        CompareActivity tie = show(BRAVO, BRAVO);
        assertEquals("even", mark(tie, R.id.stats_general_combat_kills_1));
        assertEquals("even", mark(tie, R.id.stats_general_combat_deaths_2));
    }
}
