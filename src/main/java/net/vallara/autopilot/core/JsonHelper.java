/*
 * Null-tolerant helpers over Gson trees: typed getters turn a missing object, a missing key or a
 * wrong JSON type into null. The parse and read methods likewise turn text that is not a JSON
 * object, a missing file or any parse error into null. The file and asset readers both decode
 * UTF-8 and share parse(), which relies on asObject(), the single type check behind all the object
 * getters.
 */
package net.vallara.autopilot.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Null-safe Gson helpers. Getters answer null for a missing object, key or wrong type.
 */
public final class JsonHelper {

    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();

    private JsonHelper() {
    }

    public static void put(JsonObject obj, String key, Number value) {
        obj.addProperty(key, value);
    }

    public static void put(JsonObject obj, String key, boolean value) {
        obj.addProperty(key, value);
    }

    /**
     * Gson's addProperty stores a null string as JsonNull, so the key is present with a null value
     * rather than left out.
     */
    public static void put(JsonObject obj, String key, String value) {
        obj.addProperty(key, value);
    }

    public static void put(JsonObject obj, String key, JsonElement value) {
        obj.add(key, value);
    }

    public static JsonObject asObject(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static JsonObject asJsonObject(JsonElement element) {
        return asObject(element);
    }

    public static JsonObject toJsonObject(JsonElement element) {
        return asObject(element);
    }

    public static JsonObject getObject(JsonObject obj, String key) {
        return obj == null ? null : asObject(obj.get(key));
    }

    public static JsonObject getJsonObject(JsonObject obj, String key) {
        return getObject(obj, key);
    }

    /**
     * Any primitive gives its text, e.g. 3 gives "3" and true gives "true"; arrays, objects and
     * JSON null give null.
     */
    public static String asString(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }

    public static String getString(JsonObject obj, String key) {
        return obj == null ? null : asString(obj.get(key));
    }

    public static Boolean toBoolean(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        // Only the texts "true" and "false" in any case count, so "TRUE" gives true while "yes" or
        // the number 1 give null.
        String text = element.getAsString();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return Boolean.parseBoolean(text);
        }
        return null;
    }

    public static Boolean getBoolean(JsonObject obj, String key) {
        return obj == null ? null : toBoolean(obj.get(key));
    }

    public static Long getLong(JsonObject obj, String key) {
        JsonElement element = obj == null ? null : obj.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        // A fractional number is cut by Gson's longValue, e.g. the number 12.7 gives 12; text such
        // as "abc" throws NumberFormatException here and gives null.
        try {
            return element.getAsLong();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses a JSON object; anything else, or broken text, gives null.
     */
    public static JsonObject parseObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            // A valid document that is not an object, such as [1, 2], passes the parser, but
            // asObject() turns it into null.
            return asObject(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Callers own the reader's stream and close it; Gson reports parse errors as runtime
     * exceptions, hence this catch.
     */
    private static JsonObject parse(Reader reader) {
        try {
            return asObject(JsonParser.parseReader(reader));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads a JSON object from a file path; null when missing or broken.
     */
    public static JsonObject readJson(String path) {
        File file = new File(path);
        // isFile() is false both for a missing path and for a directory, so neither reaches the
        // stream.
        if (!file.isFile()) {
            return null;
        }
        // try-with-resources closes the stream whether parsing succeeds or not, and a failure to
        // open the file also gives null.
        try (InputStream in = new FileInputStream(file)) {
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a JSON object from the app's assets; null when the name is empty, the file is missing
     * or it does not parse.
     */
    public static JsonObject loadJson(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        // AssetManager.open throws IOException for a missing asset, which the catch turns into
        // null.
        try (InputStream in = context.getAssets().open(name)) {
            return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(JsonElement element) {
        return PRETTY.toJson(element);
    }

    /**
     * Pretty-prints JSON text; text that does not parse is returned as it is.
     */
    public static String formatJson(String json) {
        try {
            return PRETTY.toJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    /**
     * Compact single-line form, with the text "null" for a missing object instead of an exception.
     */
    public static String toLogString(JsonObject obj) {
        return obj == null ? "null" : obj.toString();
    }
}
