/*
 * Reads one value of the given Type from a streaming JsonReader, using a new Gson on each call.
 */
package net.evvotix.crazycode.network;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

public class Convert {

    public static <T> T fromJson(JsonReader reader, Type type) {
        return new Gson().fromJson(reader, type);
    }
}
