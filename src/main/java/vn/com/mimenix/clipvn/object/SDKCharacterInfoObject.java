/*
 * Mutable holder for a character's role id, role name, player and server id; every field starts as
 * an empty string, so a getter returns null only after a setter was given null.
 */
package vn.com.mimenix.clipvn.object;

public class SDKCharacterInfoObject {
	private String roleId="";
	private String roleName="";
	private String player="";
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
	public String getPlayer() {
		return player;
	}
	public void setPlayer(String player) {
		this.player = player;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
