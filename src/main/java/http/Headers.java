package http;

import java.util.LinkedHashMap;
import java.util.Map;

public class Headers {

    public final Map<String, String> values = new LinkedHashMap<>();

    /**
     * A later value for the same name replaces the earlier one.
     */
    public Headers add(String name, String value) {
        values.put(name, value);
        return this;
    }
}
