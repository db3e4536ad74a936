// Paper API stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Object root;

    public FileConfiguration(File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            root = new Yaml().load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return null;
            }
            node = section.get(key);
        }
        return node;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path, String defaultValue) {
        // A value that is not a string gives the default here; Bukkit's getString returns its
        // toString() text instead.
        return get(path) instanceof String value ? value : defaultValue;
    }

    public int getInt(String path, int defaultValue) {
        return get(path) instanceof Number value ? value.intValue() : defaultValue;
    }

    public long getLong(String path, long defaultValue) {
        return get(path) instanceof Number value ? value.longValue() : defaultValue;
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        return get(path) instanceof Boolean value ? value : defaultValue;
    }
}
