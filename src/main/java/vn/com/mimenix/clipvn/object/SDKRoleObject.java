/*
 * Serializable holder for a role id, role name and server id; each starts as an empty string and
 * the setters store values unchanged.
 */
package vn.com.mimenix.clipvn.object;

import java.io.Serializable;

public class SDKRoleObject implements Serializable {
	private String roleId="";
	private String roleName="";
	private String serverId="";
	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
