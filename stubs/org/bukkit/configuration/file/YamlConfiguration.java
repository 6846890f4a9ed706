// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			Reader reader = Files.newBufferedReader(file.toPath());
			// Bad YAML throws here; Bukkit logs it.
			Map<String, Object> map = new Yaml().load(reader);
			reader.close();
			if (map != null) {
				config.values.putAll(map);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}
}
