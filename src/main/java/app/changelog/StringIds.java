/*
 * Gathers the string resource ids used by the changelog dialogs into constants, copied from the
 * generated R class by a static initializer when StringIds is first loaded.
 */
package app.changelog;

import com.eldezo.bf3stats3.R;

/**
 * Resource ids of the changelog strings.
 */
public final class StringIds {
	public static final int changelog_full_title;

	public static final int changelog_ok_button;

	public static final int changelog_show_full;

	public static final int changelog_title;

	public static final int changelog_version_format;

	static {
		changelog_full_title = R.string.changelog_full_title;
		changelog_ok_button = R.string.changelog_ok_button;
		changelog_show_full = R.string.changelog_show_full;
		changelog_title = R.string.changelog_title;
		changelog_version_format = R.string.changelog_version_format;
	}
}
