// Stand-in for the Bukkit API's YamlConfiguration
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {

}
