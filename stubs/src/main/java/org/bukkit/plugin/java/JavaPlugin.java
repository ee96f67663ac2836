// Stand-in for the Bukkit API's JavaPlugin
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	public File dataFolder;

	public File getDataFolder() {
		return dataFolder;
	}

	// From the plugin's jar; null when absent
	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

}
