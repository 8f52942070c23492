// Stand-in for Bukkit's YAML configuration, over SnakeYAML: dotted paths, defaults that get and
// contains fall back to, a header, and defaults copied into the file when asked.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
    private final Map<String, Object> root;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private String header;
    private boolean copyDefaults;

    public YamlConfiguration(Map<String, Object> root) { this.root = root; }

    public static YamlConfiguration loadConfiguration(File file) {
        try {
            // Text that is not valid YAML throws SnakeYAML's exception here, while Bukkit logs the
            // error and returns an empty configuration.
            Object loaded = new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return new YamlConfiguration(loaded instanceof Map ? strings((Map<?, ?>) loaded) : new LinkedHashMap<String, Object>());
        } catch (IOException ex) {
            return new YamlConfiguration(new LinkedHashMap<String, Object>());
        }
    }

    /** Keys read back as strings, as a number key such as 1 stands for the path part "1". */
    private static Map<String, Object> strings(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet())
            copy.put(String.valueOf(entry.getKey()), entry.getValue() instanceof Map ? strings((Map<?, ?>) entry.getValue()) : entry.getValue());
        return copy;
    }

    public YamlConfiguration options() { return this; }
    public YamlConfiguration header(String header) { this.header = header; return this; }
    public YamlConfiguration copyDefaults(boolean copyDefaults) { this.copyDefaults = copyDefaults; return this; }
    /**
     * The flag is ignored.
     */
    public YamlConfiguration copyHeader(boolean copyHeader) { return this; }

    public void addDefault(String path, Object value) { put(defaults, path, value); }
    public void set(String path, Object value) { put(root, path, value); }
    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) {
        Object value = find(root, path);
        return value != null ? value : find(defaults, path);
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** A single string reads as a one-item list. */
    public List<String> getStringList(String path) {
        // Bukkit gives an empty list for any value that is not a list.
        Object value = get(path);
        List<String> list = new ArrayList<>();
        if (value instanceof List) for (Object item : (List<?>) value) list.add(String.valueOf(item));
        else if (value != null) list.add(String.valueOf(value));
        return list;
    }

    @SuppressWarnings("unchecked")
    public YamlConfiguration getConfigurationSection(String path) {
        Object value = get(path);
        // The section gets no defaults, so its get and contains see only stored values, while a
        // Bukkit section still falls back to the defaults under its path.
        return value instanceof Map ? new YamlConfiguration((Map<String, Object>) value) : null;
    }

    /**
     * deep is ignored, so only top-level keys are returned, while Bukkit lists nested paths when
     * deep is true.
     */
    public Set<String> getKeys(boolean deep) { return Collections.unmodifiableSet(root.keySet()); }

    public void save(File file) throws IOException {
        if (copyDefaults) merge(root, defaults);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(options).dump(root);
        if (header != null) text = "# " + header.replace("\n", "\n# ") + "\n\n" + text;
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> to, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object have = to.get(entry.getKey());
            if (entry.getValue() instanceof Map && (have == null || have instanceof Map)) {
                if (have == null) to.put(entry.getKey(), have = new LinkedHashMap<String, Object>());
                merge((Map<String, Object>) have, (Map<String, Object>) entry.getValue());
            } else if (have == null) {
                to.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private static Object find(Map<String, Object> map, String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> map, String path, Object value) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }
}
