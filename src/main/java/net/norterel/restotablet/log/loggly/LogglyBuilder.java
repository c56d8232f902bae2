/*
 * Accumulates tags and key-value pairs for one Loggly entry and turns them into a Loggly object
 * with a comma-separated tag string and a semicolon-separated message.
 */
package net.norterel.restotablet.log.loggly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norterel.restotablet.utils.StringsFunc;

public class LogglyBuilder {

    private static final String EQUALS_CHARACTER = "=";

    private final StringBuilder sb = new StringBuilder();

    private final List<String> tagList = new ArrayList<>();

    public LogglyBuilder addTag(String tag) {
        tagList.add(StringsFunc.removeWhiteSpacePerUnderLine(tag));
        return this;
    }

    public String getTag() {
        String tmp = Arrays.toString(tagList.toArray());
        // Arrays.toString gives "[a, b]"; cutting the first and last character leaves "a, b", and
        // an empty list yields an empty string.
        return tmp.substring(1, tmp.length() - 1);
    }

    public String getMessage() {
        return sb.toString();
    }

    public LogglyBuilder add(String key, Object value) {

        if (sb.length() > 0) {
            sb.append("; ");
        }

        sb.append(key);

        if (value != null) {
            // A null value leaves the key alone, so add("A", 1) then add("B", null) gives "A=1;
            // B".
            sb.append(EQUALS_CHARACTER).append(value);
        }

        return this;
    }

    public Loggly build() {

        Loggly loggly = new Loggly();
        loggly.setTag(getTag());
        loggly.setMessage(getMessage());

        return loggly;
    }
}
