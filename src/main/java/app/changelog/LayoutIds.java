package app.changelog;

/**
 * Resource ids of the changelog layouts.
 */
public final class LayoutIds {
	public static final int changelog;

	public static final int changelog_master;

	static {
		changelog = 2130968577;
		changelog_master = 2130968578;
	}
}
