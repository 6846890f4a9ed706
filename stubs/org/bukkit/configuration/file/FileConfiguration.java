// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
// Keeps the top-level keys of a YAML file; snakeyaml writes them.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	/**
	 * Paths are plain keys here; Bukkit splits them at dots into sections.
	 */
	Map<String, Object> values = new LinkedHashMap<String, Object>();

	public int getInt(String path) {
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}

	public String getString(String path) {
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = Files.newBufferedWriter(file.toPath());
		new Yaml(options).dump(values, writer);
		writer.close();
	}
}
