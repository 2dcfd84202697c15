package app.changelog;

import com.eldezo.bf3stats3.R;

/**
 * Resource ids of the changelog layouts.
 */
public final class LayoutIds {
	public static final int changelog;

	public static final int changelog_master;

	static {
		changelog = R.layout.changelog;
		changelog_master = R.layout.changelog_master;
	}
}
