/*
 * Comparator that sorts version entries by versionCode in descending order, so newer codes come
 * first.
 */
package app.changelog;

import java.util.Comparator;

class VersionDescComparator implements Comparator<VersionEntry> {
    final ChangelogDialog dialog;

    VersionDescComparator(ChangelogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int compare(VersionEntry versionEntry, VersionEntry versionEntry2) {
        return compareVersionDesc(versionEntry, versionEntry2);
    }


    public int compareVersionDesc(VersionEntry first, VersionEntry second) {
        // For example, codes 5 and 3 give -1, so 5 sorts first; equal codes give 0.
        return first.versionCode < second.versionCode ? 1 : first.versionCode > second.versionCode ? -1 : 0;
    }
}
