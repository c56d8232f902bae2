package app.support;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Date;

import net.norterel.restotablet.utils.CustomDateDeserialize;
import net.norterel.restotablet.utils.CustomDateSerialize;

/**
 * Json serializer helper based on GSON library
 */
public class GsonHelper {
	
	/** {@link Gson} instance wrapped in {@link WeakReference} */
	private WeakReference<Gson> gson;

	/**
	 * Deserialize a given JSON into POJO. 
	 * @param json JSON source.
	 * @param klass Java class to deserialize.
	 * @return POJO object. 
	 */
	public <T> T fromJson(String json, Class<T> klass) {
		return getGson().fromJson(json, klass);
	}

	/**
	 * Deserialize an JSON into POJO. 
	 * @param json JSON source.
	 * @param revType Java class to deserialize.
	 * @return POJO object. 
	 */
	public <T> T fromJsonType(String json, Type revType) {
		return getGson().fromJson(json, revType);
	}
	
	/**
	 * Return a singleton {@link Gson} instance. 
	 * @return the {@link Gson} instance.
	 */
	public Gson getGson() {
		Gson instance = gson == null ? null : gson.get();
		if (instance == null) {
			instance = createGsonBuilder().create();
			gson = new WeakReference<Gson>(instance);
		}
		
		return instance;
	}

	/**
	 * Create a new builder used to create the {@link Gson} instance. You can override
	 * to tune the JSON parser behavior. 
	 * @return the new builder.
	 */
	public GsonBuilder createGsonBuilder() {
		GsonBuilder builder = new GsonBuilder();
		builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
		builder.addSerializationExclusionStrategy(AnnotationExclusionStrategy.create());
		builder.registerTypeAdapter(Date.class, CustomDateSerialize.create());
		builder.registerTypeAdapter(Date.class, CustomDateDeserialize.create());
		return builder;
	}


	/**
	 * Serialize a POJO into JSON. 
	 * @param src POJO object.
	 * @return the serialized JSON. 
	 */
	public String toJson(Object src) {
		return getGson().toJson(src);
	}
	
}
