// Stand-in for the Bukkit API's Player
package org.bukkit.entity;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class Player {

	final String name;
	public final Map<String, Boolean> permissions = new TreeMap<String, Boolean>();

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PermissionAttachment addAttachment(Plugin plugin) {
		return new PermissionAttachment(permissions);
	}

	// A copy, as Main sets permissions while it iterates them
	public List<PermissionAttachmentInfo> getEffectivePermissions() {
		return permissions.keySet().stream().map(PermissionAttachmentInfo::new).toList();
	}

}
