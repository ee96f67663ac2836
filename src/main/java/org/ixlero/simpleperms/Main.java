/*
 * Bukkit plugin that sets player permissions from three YAML files in its data folder. On enable
 * it copies any missing bundled defaults, loads all three files, then gives each online player a
 * fresh attachment. Each of these attachments first sets every permission the player currently
 * holds to false and then applies the configured ones through playerPerms. A joining player gets
 * the same treatment; a player with no entries is first given the default group, and users.yml is
 * saved.
 */
package org.ixlero.simpleperms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	Plugin plugin;

	File usersFile;
	File groupsFile;
	File configFile;

	FileConfiguration users;
	FileConfiguration groups;
	FileConfiguration config;

	boolean loaded;

	@Override
	public void onEnable() {

		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		// Attachments created later are registered under this plugin instance.
		plugin = Bukkit.getServer().getPluginManager().getPlugin("SimplePerms");

		usersFile = new File(this.getDataFolder(), "users.yml");
		groupsFile = new File(this.getDataFolder(), "groups.yml");
		configFile = new File(this.getDataFolder(), "config.yml");

		try {
			// Must run before loadYamls, because loading reads these files from disk; a failure is
			// only printed and enabling continues.
			firstRun();
		} catch (Exception e) {
			e.printStackTrace();
		}

		users = new YamlConfiguration();
		groups = new YamlConfiguration();
		config = new YamlConfiguration();

		loadYamls();

		// Clear every permission the player currently has, then apply the configured ones
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			PermissionAttachment attachment = p.addAttachment(plugin);
			// Denying every current permission means anything the YAML does not grant ends up
			// false on this attachment.
			for (PermissionAttachmentInfo per : p.getEffectivePermissions()) {
				attachment.setPermission(per.getPermission(), false);
			}
			playerPerms(p, attachment);
		}

	}

	private void firstRun() throws Exception {

		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}

		if (!usersFile.exists()) {
			usersFile.getParentFile().mkdirs();
			copy(getResource("users.yml"), usersFile);
		}

		if (!groupsFile.exists()) {
			groupsFile.getParentFile().mkdirs();
			copy(getResource("groups.yml"), groupsFile);
		}
	}

	private void copy(InputStream in, File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, so the loop stops there; both streams are closed
			// only when the copy finishes without an exception.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadYamls() {
		try {
			config.load(configFile);
			users.load(usersFile);
			groups.load(groupsFile);
			// Reached only when all three loads succeed, which lets saveYamls refuse to overwrite
			// files that failed to load.
			loaded = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveYamls() {
		if (!loaded) {
			return;
		}
		try {
			config.save(configFile);
			users.save(usersFile);
			groups.save(groupsFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {

	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {

		Player p = e.getPlayer();

		// A player counts as new only when groups, active and inactive are all empty or absent, so
		// a user with just an inactive list keeps their entry.
		if (users.getStringList(p.getName() + ".groups").size() == 0
				&& users.getStringList(p.getName() + ".active").size() == 0
				&& users.getStringList(p.getName() + ".inactive").size() == 0) {

			String defaultgroup = config.getString("default-group");
			// A missing or empty default-group setting falls back to the group named "default".
			if (defaultgroup == null || defaultgroup.length() == 0) {
				defaultgroup = "default";
			}

			// Entries are keyed by player name, so a renamed player is treated as new.
			users.set(p.getName(), "");
			ArrayList<String> grouplist = new ArrayList<String>();
			grouplist.add(defaultgroup);
			users.set(p.getName() + ".groups", grouplist);
			saveYamls();

		}

		PermissionAttachment attachment = p.addAttachment(plugin);
		for (PermissionAttachmentInfo per : p.getEffectivePermissions()) {
			attachment.setPermission(per.getPermission(), false);
		}
		playerPerms(p, attachment);

	}

	// Grants group and user "active" permissions, then revokes group and user "inactive" ones
	void playerPerms(Player p, PermissionAttachment attachment) {

		ArrayList<String> perms = new ArrayList<String>();

		if (users.getStringList(p.getName() + ".groups").size() > 0) {
			for (String group : users.getStringList(p.getName() + ".groups")) {
				// A group with no entry in groups.yml yields an empty list and adds nothing.
				List<String> groupPerms = groups.getStringList(group + ".active");
				for (String s : groupPerms) {
					perms.add(s);
				}
			}
		}

		if (users.getStringList(p.getName() + ".active").size() > 0) {
			List<String> userPerms = users.getStringList(p.getName() + ".active");
			for (String s : userPerms) {
				perms.add(s);
			}
		}

		for (String s : perms) {
			attachment.setPermission(s, true);
		}

		perms.clear();

		// The revoking pass runs after granting, so a permission in both lists ends false. For
		// example, a group grants "a.b" and the user lists "a.b" as inactive, so "a.b" is set to
		// true, then false.
		if (users.getStringList(p.getName() + ".groups").size() > 0) {
			for (String group : users.getStringList(p.getName() + ".groups")) {
				List<String> groupPerms = groups.getStringList(group + ".inactive");
				for (String s : groupPerms) {
					perms.add(s);
				}
			}
		}

		if (users.getStringList(p.getName() + ".inactive").size() > 0) {
			List<String> userPerms = users.getStringList(p.getName() + ".inactive");
			for (String s : userPerms) {
				perms.add(s);
			}
		}

		for (String s : perms) {
			attachment.setPermission(s, false);
		}

	}

}
