/*
 * Contract for a JSON engine wrapper: expose the engine, read JSON into objects by class or
 * generic Type, and write objects as JSON.
 */
package net.norterel.restotablet.utils;

import java.lang.reflect.Type;

public interface JsonFactory<TypeData> {
    TypeData get();
    <T> T deserialize(String json, Class<T> classOf);
    <T> T deserialize(String json, Type typeOfT);
    String serialize(Object object);
}
