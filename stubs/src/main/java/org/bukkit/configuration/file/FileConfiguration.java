// Stand-in for the Bukkit API's FileConfiguration, through SnakeYAML
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {

	Map<String, Object> root = new LinkedHashMap<String, Object>();

	public void load(File file) throws IOException {
		// Bad YAML throws SnakeYAML's own unchecked exception here, where Bukkit throws
		// InvalidConfigurationException.
		root = new Yaml().load(Files.readString(file.toPath()));
		if (root == null) {
			root = new LinkedHashMap<String, Object>();
		}
	}

	/**
	 * Unlike Bukkit's save, this does not create missing parent folders.
	 */
	public void save(File file) throws IOException {
		Files.writeString(file.toPath(), new Yaml().dump(root));
	}

	Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		return get(path) == null ? null : get(path).toString();
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		return value instanceof List ? ((List<Object>) value).stream().map(String::valueOf).toList() : List.of();
	}

	// Plain values on the way are replaced by sections
	public void set(String path, Object value) {
		Map<String, Object> map = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(map.get(keys[i]) instanceof Map)) {
				map.put(keys[i], new LinkedHashMap<String, Object>());
			}
			map = (Map<String, Object>) map.get(keys[i]);
		}
		map.put(keys[keys.length - 1], value);
	}

}
