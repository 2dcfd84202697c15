/*
 * Dialog button handler that, on any click, gets a builder for the full changelog from its
 * ChangelogDialog and shows the resulting dialog.
 */
package app.changelog;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ShowFullListener implements DialogInterface.OnClickListener {
    final ChangelogDialog dialog;
    ShowFullListener(ChangelogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder fullDialog = dialog.buildFullDialog();
        fullDialog.show();
    }
}
