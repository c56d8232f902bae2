/*
 * Turns a JSON string in day/month/year, 24-hour form into a java.util.Date for Gson. A missing
 * element, JSON null or a blank string gives null instead of an error.
 */
package net.norterel.restotablet.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;


import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Deserialize date
 *
 */
public class CustomDateDeserialize implements JsonDeserializer<Date> {

    private final DateTimeFormatter formatter;

    public CustomDateDeserialize() {
        // The formatter has no zone set, so Joda parses the text in the default time zone.
        formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");
    }

    public static CustomDateDeserialize create() {
        return new CustomDateDeserialize();
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // A JSON object or array here makes Gson's getAsJsonPrimitive throw IllegalStateException.
        String dateAsString = json.getAsJsonPrimitive().getAsString();
        if (dateAsString.trim().isEmpty()) {
            return null;
        }
        // Text that does not match the pattern makes Joda throw IllegalArgumentException, which
        // reaches Gson's caller.
        return formatter.parseDateTime(dateAsString).toDate();
    }

}
