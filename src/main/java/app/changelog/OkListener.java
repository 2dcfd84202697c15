/*
 * Dialog button handler that, on any click, only dismisses the ChangelogDialog it was built with.
 */
package app.changelog;

import android.content.DialogInterface;

class OkListener implements DialogInterface.OnClickListener {
    final ChangelogDialog dialog;
    OkListener(ChangelogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
