/*
 * Gives static access to a GsonHelper held through a weak reference. Once the helper is collected,
 * the next call creates a new one, which also builds a new Gson.
 */
package app.support;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * Json helper based on GsonHelper 
 */
public final class JsonHelper {
	
	/** Internal {@link GsonHelper} instance */
	private static WeakReference<GsonHelper> gsonHolder;

	public static <T> T fromJson(String json, Class<T> klass) {
		return getHelper().fromJson(json, klass);
	}

	public static <T> T fromJsonType(String json, Type type) {
		return getHelper().fromJsonType(json, type);
	}
	
	/**
	 * Callers may get a different helper across calls, so nothing should rely on its identity.
	 */
	public static GsonHelper getHelper() {
		GsonHelper helper = (gsonHolder == null) ? null : gsonHolder.get();
		if (helper == null) {
			helper = new GsonHelper();
			gsonHolder = new WeakReference<GsonHelper>(helper);
		}
			
		return helper;
	}
	
	public static String toJson(Object src) {
		return getHelper().toJson(src);
	}
}
