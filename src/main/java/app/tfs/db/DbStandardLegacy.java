/*
 * Lazily creates one shared provider for the "app.tfs.prod_RKStorage" authority with a single
 * table, catalystLocalStorage, and registers that table during onCreate.
 */
package app.tfs.db;

public class DbStandardLegacy extends provider.DbProvider {
	private static DbStandardLegacy instance = null;

	public static DbStandardLegacy getInstance() {
		if (instance == null) {
			instance = new DbStandardLegacy();
			instance.onCreate();
		}
		return instance;
	}

	public static enum StorageKey implements provider.Table {	catalystLocalStorage;
		public String getName() { return name(); }
		public android.net.Uri getUri() { return android.net.Uri.parse("content://app.tfs.prod_RKStorage/" + name()); }
	}

	@Override
	public boolean onCreate() {
		// Storing this first means a provider created by the platform, rather than through
		// getInstance, becomes the shared instance too.
		instance = this;
		super.setup("app.tfs.prod_RKStorage", "RKStorage", 1, false);

		addTables(StorageKey.class);

		return super.onCreate();
	}
}
