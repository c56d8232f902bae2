/*
 * Builds a configured Gson and routes serialization and deserialization through it. The instance
 * is held by a weak reference, so it can be collected when unused. get() then builds an equally
 * configured one, and every method goes through get() rather than reading the field.
 */
package net.norterel.restotablet.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.support.AnnotationExclusionStrategy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Date;

public class GsonHelper implements JsonFactory<Gson> {
    private WeakReference<Gson> gson;

    @Override
    public Gson get() {
        Gson instance = gson == null ? null : gson.get();
        if (instance == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Upper-camel naming maps a field such as nomeProduto to the JSON key NomeProduto. The
            // exclusion strategy applies only when serializing, and Date values go through the
            // custom adapters.
            gsonBuilder
                    .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                    .addSerializationExclusionStrategy(AnnotationExclusionStrategy.create())
                    .registerTypeAdapter(Date.class, CustomDateSerialize.create())
                    .registerTypeAdapter(Date.class, CustomDateDeserialize.create());
            instance = gsonBuilder.create();
            gson = new WeakReference<Gson>(instance);
        }

        return instance;
    }

    @Override
    public <T> T deserialize(String json, Class<T> classOf) {
        return get().fromJson(json, classOf);
    }

    @Override
    public <T> T deserialize(String json, Type typeOfT) {
        return get().fromJson(json, typeOfT);
    }

    @Override
    public String serialize(Object object) {
        return get().toJson(object);
    }
}
