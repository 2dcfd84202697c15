package app.changelog;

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
		changelog_full_title = 2131492895;
		changelog_ok_button = 2131492897;
		changelog_show_full = 2131492898;
		changelog_title = 2131492899;
		changelog_version_format = 2131492900;
	}
}
