/*
 * Replays a step script against the real activities under Robolectric: run parses each step, acts
 * on the top screen, pumps the main looper, then opens any activity the step started. screens and
 * controllers are parallel stacks, pushed together by open and popped together by back or by a
 * finished add screen, so the top of screens is the current screen. Text lookups search the
 * showing dialog or else the screen, and show prints the view tree and saves a numbered PNG.
 */
package com.eldezo.bf3stats2;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.eldezo.bf3stats2.activities.MainActivity;
import com.eldezo.bf3stats3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start, not part of the test run: launches the app as Android would, runs the steps
 * of -Dsteps (separated by ';') and prints what each screen shows, with a PNG of it in target/.
 * Steps: launch, intent:Name:plat, menu:new_player|update_all|update_current_player|settings|
 * compare_player|changelog_menu_item, add:Name:plat, pick:row, page:n, click:text, hold:text (a long
 * press), account:name (a Google account on the device), back, wait, show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp")
public class Start {
    /**
     * The position is the menu item id handed to RoboMenuItem; the empty entry keeps the names at
     * ids 1 to 6, and an unknown name gives id -1.
     */
    private static final String[] MENU = {"", "new_player", "update_all", "update_current_player", "settings", "compare_player", "changelog_menu_item"};
    private final Deque<Activity> screens = new ArrayDeque<Activity>();
    private final Deque<ActivityController<? extends Activity>> controllers = new ArrayDeque<ActivityController<? extends Activity>>();
    /**
     * Numbers the PNGs from 1, since show increments it before use.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        // Without -Dsteps only launch and show run. Each step is split on ':', so a name or text
        // containing a colon cannot be passed.
        for (String step : System.getProperty("steps", "launch;show").split(";")) {
            System.out.println("> " + step);
            String[] arg = step.trim().split(":");
            switch (arg[0]) {
                case "launch": open(new Intent(Intent.ACTION_MAIN).setClass(App.getInstance(), MainActivity.class)); break;
                case "intent": open(new Intent().setClass(App.getInstance(), MainActivity.class).putExtra("player", new com.eldezo.bf3statsfetch.PlayerIdentity(arg[1], arg[2]))); break;
                // Calls the handler directly with a wrapped fake item, so only its id reaches
                // onOptionsItemSelected, and the top screen must be a MainActivity.
                case "menu": ((MainActivity) screens.peek()).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(java.util.Arrays.asList(MENU).indexOf(arg[1])))); break;
                case "add": add(arg[1], arg[2]); break;
                case "pick": ((AbsListView) screens.peek().findViewById(R.id.player_list)).performItemClick(null, Integer.parseInt(arg[1]), 0); break;
                case "page": ((ViewPager) find(screens.peek().getWindow().getDecorView(), ViewPager.class)).setCurrentItem(Integer.parseInt(arg[1]), false); break;
                case "click": clickText(arg[1]); break;
                case "hold": holdText(arg[1]); break;
                // Finishes the screen and drives its controller to destroyed; on an empty stack
                // pop throws NoSuchElementException.
                case "back": screens.pop().finish(); controllers.pop().pause().stop().destroy(); break;
                case "account": shadowOf(AccountManager.get(App.getInstance())).addAccount(new Account(arg[1], "com.google")); break;
                case "wait": settle(); break;
                case "show": show(); break;
                default: throw new IllegalArgumentException(step);
            }
            idle();
            // Only the first activity started during the step is opened, and only while a screen
            // is on the stack.
            Intent next = screens.isEmpty() ? null : shadowOf(screens.peek()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // An intent with no component, such as an implicit view intent, would leave the app, so it
        // is reported and no screen is pushed.
        if (intent.getComponent() == null) {
            System.out.println("[outside the app] " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the new activity through create, start, resume and becoming visible before
        // it becomes the top screen.
        controllers.push(Robolectric.buildActivity(type, intent).setup());
        screens.push(controllers.peek().get());
        idle();
    }

    private void add(String name, String platform) throws Exception {
        Activity add = screens.peek();
        ((EditText) add.findViewById(R.id.player_name_field)).setText(name);
        // The platform is chosen by its label, so the argument must read exactly as the radio
        // button's text.
        clickText(platform);
        // Remembered so that any toast shown after the tap ends the wait below.
        android.widget.Toast before = ShadowToast.getLatestToast();
        add.findViewById(R.id.add_player_button).performClick();
        // Waits up to 300 rounds of 50 ms real time, each also moving the looper clock 500 ms,
        // until the screen finishes or a new toast appears.
        for (int i = 0; i < 300 && !add.isFinishing() && ShadowToast.getLatestToast() == before; i++) {
            idle();
            Thread.sleep(50);
        }
        // A finished add screen is dropped from both stacks without being destroyed; an add that
        // did not finish leaves it on top.
        if (add.isFinishing()) {
            screens.pop();
            controllers.pop();
        }
    }

    /**
     * While a dialog shows, a tap reaches only the dialog.
     */
    private View findOnScreen(String text) {
        // Prints a note and returns null when no visible view shows exactly this text; callers
        // then do nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screens.peek().getWindow().getDecorView();
        View view = findText(screen, text);
        if (view == null) {
            System.out.println("(nothing on the screen reads \"" + text + "\")");
        }
        return view;
    }

    private void holdText(String text) {
        View view = findOnScreen(text);
        if (view == null) return;
        // Climbs to the first long-clickable ancestor but stops at a list's direct child, the row,
        // so the press lands on the row.
        while (!view.isLongClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        // Without a listener of its own, a long press opens the context menu that a list row's list has.
        view.performLongClick();
    }

    private void clickText(String text) {
        View view = findOnScreen(text);
        if (view == null) return;
        View row = view;
        // Climbs to the nearest view with a click listener, stopping at a row whose parent is a
        // list.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        // A radio button is checked directly, whatever its ancestors handle.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        } else if (!row.hasOnClickListeners() && row.getParent() instanceof AbsListView) {
            // A row without its own listener is clicked through the list, so the item click
            // handler gets the row's position and id.
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            // Otherwise the view found while climbing is clicked, or the topmost ancestor when
            // none had a listener.
            row.performClick();
        }
    }

    private static View findText(View view, String text) {
        // Depth-first, and the first match in child order wins; the whole text must be equal, and
        // the view must be shown with some part inside the window.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        // Returns the first view of the type in depth-first order, the root included, or null when
        // there is none.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void settle() throws Exception {
        // 200 rounds give 100 s of looper time and about 10 s of real time for background work.
        for (int i = 0; i < 200; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    private static void idle() {
        // Moves the clock on, so that screen transitions finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private void show() throws Exception {
        Activity activity = screens.peek();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        // Looked up by reflection on whatever activity is on top; the call throws if that class
        // has no getSupportActionBar.
        ActionBar bar = (ActionBar) activity.getClass().getMethod("getSupportActionBar").invoke(activity);
        if (bar != null) {
            System.out.println("[action bar] " + bar.getTitle() + (bar.getSubtitle() != null ? " / " + bar.getSubtitle() : ""));
        }
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // The shadow's latest toast is printed even if it appeared in an earlier step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a screen not yet laid out still gets a 1 by
        // 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        clearTransitions(root);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream does not create it.
        File png = new File("target/screen-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[png] " + png);
    }

    /**
     * Nothing draws frames here, so views that a screen transition removed would stay drawn.
     */
    private static void clearTransitions(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearTransitions(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only text views with text and progress bars with a positive max are printed. Nested
        // views keep the caller's indent, so depth is not shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar && ((ProgressBar) view).getMax() > 0) {
            System.out.println(indent + "ProgressBar: " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
