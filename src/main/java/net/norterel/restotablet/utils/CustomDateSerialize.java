package net.norterel.restotablet.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Serialize date, in the same pattern CustomDateDeserialize reads.
 */
public class CustomDateSerialize implements JsonSerializer<Date> {

    private final DateTimeFormatter formatter;

    public CustomDateSerialize() {
        formatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");
    }

    public static CustomDateSerialize create() {
        return new CustomDateSerialize();
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(formatter.print(new DateTime(src)));
    }
}
