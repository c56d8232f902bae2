package app.database;

/**
 * Schema version of SSRestoTablet.db. Every helper that opens the file (app.database stores and
 * mvc.control DAOs) passes this same number, so none of them sees a downgrade.
 */
public final class DatabaseVersion {

	private static final int VERSION = 1;

	private DatabaseVersion() {
	}

	public static int getVersion() {
		return VERSION;
	}
}
