/*
 * Immutable holder for one changelog version: its numeric code, display name and list of change
 * lines.
 */
package app.changelog;

import java.util.List;

public class VersionEntry {
    public final int versionCode;
    public final String versionName;
    public final List<String> changes;

    VersionEntry(int code, String name, List<String> changes) {
        this.versionCode = code;
        this.versionName = name;
        this.changes = changes;
    }
}
