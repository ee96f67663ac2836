// Stand-in for the Bukkit API's PermissionAttachmentInfo
package org.bukkit.permissions;

public class PermissionAttachmentInfo {

	final String permission;

	public PermissionAttachmentInfo(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}

}
