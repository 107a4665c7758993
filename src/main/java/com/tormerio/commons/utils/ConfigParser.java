package com.tormerio.commons.utils;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Parses a config text (YAML, or JSON, which the YAML parser reads as well) into nested maps.
 */
public class ConfigParser {

    public enum Format {
        YAML, JSON
    }

    /**
     * The format named by the file name or URL: ".json" is JSON, anything else YAML.
     */
    public static Format formatOf(String name) {
        String path = name == null ? "" : name.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".json") ? Format.JSON : Format.YAML;
    }

    /**
     * The top-level map, or null when the text is not a map or cannot be parsed.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(InputStream in, Format format) {
        try {
            Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            return root instanceof Map ? (Map<String, Object>) root : null;
        } catch (Exception e) {
            Logger.warn("ConfigParser", "parse " + format + " failed: " + e);
            return null;
        }
    }
}
