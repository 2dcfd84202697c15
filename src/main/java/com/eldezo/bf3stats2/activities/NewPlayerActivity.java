/*
 * Reads a player name and a platform chosen in a radio group, and starts a PlayerLookupTask for
 * that identity. Either the add button or the Enter key in the name field starts it. Cancel and
 * the action-bar home icon both just go back. At most one lookup runs at a time, and presses while
 * one is pending or running are ignored.
 */
package com.eldezo.bf3stats2.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.PlayerIdentity;
import com.eldezo.bf3statsfetch.entities.Platform;

public class NewPlayerActivity extends SherlockActivity {

    // -------------------- MEMBERS --------------------

    private volatile PlayerLookupTask addPlayerTask;

    // -------------------- ACTIVITY CALLBACKS --------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.new_player);

        setupCancelButton();
        setupAddButton();

        setupNameField();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // ActionBar "home"/icon click - pop back to start screen
                onBackPressed();
                break;

            default:
                break;
        }
        // Home is handled above, yet the superclass result is still returned, as for any other
        // item.
        return super.onOptionsItemSelected(item);
    }

    // -------------------- HELPERS --------------------

    private void setupNameField() {
        EditText nameField = (EditText) findViewById(R.id.player_name_field);
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL with a key-down event is the Enter key; the event is read only when
                // actionId matches. Other actions return false, leaving the editor's default
                // handling.
                if ((actionId == EditorInfo.IME_NULL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    addPlayer();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setupAddButton() {
        Button addButton = (Button) findViewById(R.id.add_player_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPlayer();
            }
        });
    }

    private void setupCancelButton() {
        Button cancelButton = (Button) findViewById(R.id.cancel_player_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    final void addPlayer() {
        EditText nameField = (EditText) findViewById(R.id.player_name_field);

        String name = nameField.getText().toString();
        // Trimmed so surrounding spaces do not become part of the name; an empty name is still
        // passed on.
        name = name.trim();

        RadioGroup platformGroup = (RadioGroup) findViewById(R.id.platform_group);
        int checkedButtonId = platformGroup.getCheckedRadioButtonId();
        // The platform comes from the checked button's visible label, so each radio text must be a
        // string Platform.fromString accepts.
        Platform platform = Platform.fromString(((RadioButton) findViewById(checkedButtonId)).getText().toString());

        // Check if task is already running
        if (addPlayerTask == null || addPlayerTask.getStatus() == AsyncTask.Status.FINISHED) {
            // A new task object each time, since an AsyncTask can be executed only once.
            addPlayerTask = new PlayerLookupTask(this, new PlayerIdentity(name, platform));
            addPlayerTask.execute((Void) null);
        }
    }


}
