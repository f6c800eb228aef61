// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<?, ?> root) {
		super(root);
	}

	/** Reads the file with SnakeYAML; a file that is missing or can't be read gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<?, ?> root = new Yaml().load(reader);
			return new YamlConfiguration(root == null ? Map.of() : root);
		} catch (IOException e) {
			return new YamlConfiguration(Map.of());
		}
	}
}
