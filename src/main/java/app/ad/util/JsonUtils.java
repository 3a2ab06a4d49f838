package app.ad.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * put without the checked exception; a failed put is only logged.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Logger.d(e.getMessage());
        }
    }

    /**
     * The strings of an array field, empty when the field is missing.
     */
    public static List<String> optStringList(JSONObject object, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = object.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
