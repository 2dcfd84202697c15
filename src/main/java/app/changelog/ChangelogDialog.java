/*
 * Builds changelog dialogs from res/xml/changelog.xml. readVersions parses every version entry,
 * createDialog keeps those newer than a given version code, and buildView sorts them and turns
 * each into a text row under a master layout. The version code whose notes were last shown is kept
 * in the default shared preferences; shouldShow compares it with the installed version, and
 * createUpdateDialog moves it forward. The last dialog built is kept in a field so its button
 * listeners can dismiss it, and buildFullDialog supplies the complete list.
 */
package app.changelog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldezo.bf3stats3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Release notes from res/xml/changelog.xml: the changes since the version last seen, once per new
 * version, and the full list on request.
 */
public class ChangelogDialog {
    /**
     * Lives in the same default preferences file as the app's settings, so the key must not clash
     * with theirs.
     */
    private static final String LAST_VERSION_KEY = "changelog_last_version";

    private final Context context;
    private final SharedPreferences prefs;
    private AlertDialog dialog;

    public ChangelogDialog(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True when this version is newer than the one whose notes were last shown.
     */
    public boolean shouldShow() {
        // With nothing saved the default 0 is below any installed version code, so a fresh install
        // shows the notes.
        return currentVersionCode() > prefs.getInt(LAST_VERSION_KEY, 0);
    }

    /**
     * The changes since the version last seen; marks this version as seen.
     */
    public AlertDialog createUpdateDialog() {
        // Read before the write below, so the dialog still covers the versions between the old
        // mark and now. The mark is saved when the dialog is created, not when it is shown or
        // closed.
        int lastSeen = prefs.getInt(LAST_VERSION_KEY, 0);
        prefs.edit().putInt(LAST_VERSION_KEY, currentVersionCode()).commit();
        return createDialog(lastSeen);
    }

    /**
     * The changes of this version.
     */
    public AlertDialog createChangelogDialog() {
        // With current code 8 the cut-off is 7, so only entries coded 8 or higher pass the filter.
        return createDialog(currentVersionCode() - 1);
    }

    /**
     * Keeps entries whose code is strictly above sinceVersion: with sinceVersion 5 and entries 4
     * to 8, versions 6, 7 and 8 are shown. An entry without a code attribute reads as 0, so it is
     * left out whenever sinceVersion is 0 or more.
     */
    private AlertDialog createDialog(int sinceVersion) {
        List<VersionEntry> newer = new ArrayList<VersionEntry>();
        for (VersionEntry entry : readVersions()) {
            if (entry.versionCode > sinceVersion) {
                newer.add(entry);
            }
        }
        // Stored in the field so dismiss() can close the dialog that the listeners were attached
        // to.
        dialog = new AlertDialog.Builder(context)
                .setTitle(StringIds.changelog_title)
                .setView(buildView(newer))
                .setPositiveButton(StringIds.changelog_ok_button, new OkListener(this))
                .setNeutralButton(StringIds.changelog_show_full, new ShowFullListener(this))
                .create();
        return dialog;
    }

    /**
     * Every version, whatever was seen; returns the builder so the caller decides when to create
     * and show it.
     */
    AlertDialog.Builder buildFullDialog() {
        return new AlertDialog.Builder(context)
                .setTitle(StringIds.changelog_full_title)
                .setView(buildView(readVersions()))
                .setPositiveButton(StringIds.changelog_ok_button, null);
    }

    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View buildView(List<VersionEntry> versions) {
        // Sorts the given list in place with VersionDescComparator, so the caller's list changes
        // order too.
        Collections.sort(versions, new VersionDescComparator(this));
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; it becomes the dialog's whole content view.
        View master = inflater.inflate(LayoutIds.changelog_master, null);
        ViewGroup container = (ViewGroup) master.findViewById(R.id.changelog_container);
        for (VersionEntry entry : versions) {
            // Inflated against the container for its layout parameters but not attached, then
            // added explicitly below.
            TextView text = (TextView) inflater.inflate(LayoutIds.changelog, container, false);
            // A version with changes A and B gives the heading line followed by "• A" and "• B" on
            // their own lines; an empty change list still leaves a single bare bullet.
            text.setText(context.getString(StringIds.changelog_version_format, entry.versionName)
                    + "\n• " + TextUtils.join("\n• ", entry.changes));
            container.addView(text);
        }
        return master;
    }

    private List<VersionEntry> readVersions() {
        List<VersionEntry> versions = new ArrayList<VersionEntry>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.changelog);
        try {
            // State of the version being read: reset at each version start tag and stored at its
            // end tag.
            int code = 0;
            String name = null;
            List<String> changes = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("version")) {
                    code = parser.getAttributeIntValue(null, "code", 0);
                    name = parser.getAttributeValue(null, "name");
                    changes = new ArrayList<String>();
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("change")) {
                    // nextText reads the element's text and leaves the parser on its end tag. A
                    // change element outside any version finds changes null and fails.
                    changes.add(parser.nextText());
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("version")) {
                    versions.add(new VersionEntry(code, name, changes));
                }
            }
        } catch (Exception e) {
            // Parse and I/O errors become unchecked, so a malformed changelog makes dialog
            // creation fail.
            throw new RuntimeException(e);
        } finally {
            // Closes the resource parser on every path, including failures.
            parser.close();
        }
        return versions;
    }

    private int currentVersionCode() {
        try {
            // Version code of the installed package; a failed lookup surfaces as an unchecked
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
