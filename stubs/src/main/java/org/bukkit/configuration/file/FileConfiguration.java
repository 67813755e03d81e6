// Stand-in for Bukkit's FileConfiguration, in YAML; path "a.b" is key b under key a.
package org.bukkit.configuration.file;

import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> root;

    public FileConfiguration(String yaml) { root = new Yaml().load(yaml); }
    public String saveToString() { return new Yaml().dumpAsMap(root); }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    public boolean contains(String path) { return get(path) != null; }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return contains(path) ? get(path).toString() : def; }
    public double getDouble(String path) { return get(path) instanceof Number number ? number.doubleValue() : 0; }
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        // A null value is stored under the key here, while Bukkit's set removes the key.
        map.put(keys[keys.length - 1], value);
    }
}
