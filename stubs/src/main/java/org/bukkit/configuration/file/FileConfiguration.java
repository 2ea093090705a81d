// Game server API stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> root;
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public FileConfiguration(File file) {
        try {
            Map<String, Object> loaded = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            root = loaded == null ? new LinkedHashMap<>() : loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public FileConfiguration options() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public void copyDefaults(boolean copy) {
        if (!copy) {
            return;
        }
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            String[] keys = entry.getKey().split("\\.");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
            }
            node.putIfAbsent(keys[keys.length - 1], entry.getValue());
        }
    }

    /**
     * Reads only the loaded tree, so unlike Bukkit a missing key gives null even when a default
     * was added.
     */
    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public String getString(String path, String def) {
        return get(path) instanceof String value ? value : def;
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? (List<String>) list : List.of();
    }
}
