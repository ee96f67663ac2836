// Stand-in for the Bukkit API's PermissionAttachment
package org.bukkit.permissions;

import java.util.Map;

public class PermissionAttachment {

	final Map<String, Boolean> permissions;

	public PermissionAttachment(Map<String, Boolean> permissions) {
		this.permissions = permissions;
	}

	public void setPermission(String name, boolean value) {
		// This writes straight into the player's map, unlike Bukkit, whose attachment keeps its
		// own map.
		permissions.put(name, value);
	}

}
