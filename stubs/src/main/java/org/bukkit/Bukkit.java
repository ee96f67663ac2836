// Stand-in for the Bukkit server, its plugin manager and a console: join NAME, reload, stop
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Bukkit {

	static Bukkit server;

	final File jar;
	final File plugins;
	final List<Listener> listeners = new ArrayList<Listener>();
	final List<Player> players = new ArrayList<Player>();
	JavaPlugin plugin;
	String name;

	public Bukkit(File jar, File plugins) throws Exception {
		this.jar = jar;
		this.plugins = plugins;
		server = this;
		load();
	}

	public static void main(String[] args) throws Exception {
		Bukkit server = new Bukkit(new File(args[0]), new File("plugins"));
		Scanner in = new Scanner(System.in);
		String command = "";
		while (!command.equals("stop") && in.hasNextLine()) {
			command = in.nextLine();
			System.out.print(server.run(command));
		}
	}

	void load() throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, String> info = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		name = info.get("name");
		plugin = (JavaPlugin) loader.loadClass(info.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(plugins, name);
		plugin.onEnable();
	}

	// Lists each online player's permissions
	public String run(String command) throws Exception {
		if (command.startsWith("join ")) {
			Player p = new Player(command.substring(5));
			players.add(p);
			for (Listener l : listeners) {
				// Every @EventHandler method of each listener is invoked with a PlayerJoinEvent
				// whatever its parameter type, unlike Bukkit, which dispatches by event type.
				for (Method m : l.getClass().getMethods()) {
					if (m.isAnnotationPresent(EventHandler.class)) {
						m.invoke(l, new PlayerJoinEvent(p));
					}
				}
			}
		}
		if (command.matches("reload|stop")) {
			plugin.onDisable();
			listeners.clear();
		}
		if (command.equals("reload")) {
			load();
		}
		String out = "";
		for (Player p : players) {
			out += p.getName() + " " + p.permissions + "\n";
		}
		return out;
	}

	public static Bukkit getServer() {
		return server;
	}

	public Bukkit getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored here.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public Plugin getPlugin(String name) {
		return name.equals(this.name) ? plugin : null;
	}

	public List<Player> getOnlinePlayers() {
		return players;
	}

}
