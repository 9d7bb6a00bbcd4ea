package app.tfs.db;

/**
 * Sets the shared instance here too, so a framework-created object becomes the one getInstance
 * returns.
 */
public class DbStandardLegacy extends database.ProviderDatabase {
	private static DbStandardLegacy instance = null;

	public static DbStandardLegacy getInstance() {
		if (instance == null) {
			instance = new DbStandardLegacy();
			instance.onCreate();
		}
		return instance;
	}

	public static enum StorageKey {	catalystLocalStorage }

	@Override
	public boolean onCreate() {
		instance = this;
		setName("RKStorage");
		setDebug(false);
		super.configure("app.tfs.prod_RKStorage", "RKStorage", 1, false);

		registerTables(StorageKey.class);

		return super.onCreate();
	}
}
