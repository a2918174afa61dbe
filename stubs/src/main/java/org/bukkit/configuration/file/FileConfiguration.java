// Stand-in for the Bukkit API (1.21.1): a configuration read from and written to a YAML file with
// snakeyaml; with copyDefaults, saving fills in the defaults that are missing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfiguration() { super(new LinkedHashMap<>()); }

    /**
     * Unlike Bukkit, reads never fall back to these defaults.
     */
    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public FileConfigurationOptions options() { return options; }

    public void load(File file) throws IOException {
        // A missing file leaves the values as they are, where Bukkit's load throws
        // FileNotFoundException.
        if (!file.exists()) return;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> read = new Yaml().load(in);
            if (read != null) values.putAll(read);
        }
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults()) defaults.forEach((path, value) -> { if (!contains(path)) set(path, value); });
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(style).dump(values), StandardCharsets.UTF_8);
    }
}
