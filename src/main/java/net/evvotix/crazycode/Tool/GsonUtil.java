/*
 * Deserializes JSON into the given class with a new Gson on each call; parse errors come back as
 * null, so callers must check for it.
 */
package net.evvotix.crazycode.Tool;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {

    /**
     * Null for blank or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
