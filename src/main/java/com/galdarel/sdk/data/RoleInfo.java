/*
 * Mutable bean whose fields MarketAPI.submitRoleinfo writes into the roleinfo request body. That
 * method sends appid as a plain number and passes every string field through URL encoding. The
 * string fields start as null and are not checked or defaulted here.
 */
package com.galdarel.sdk.data;

/**
 * 提交到服务器的角色信息
 */
public class RoleInfo {
	private int appid;
	private String serverid;
	private String servername;
	private String roleid;
	private String rolelevel;
	private String rolename;
	/**
	 * Role creation time kept as text, in whatever format the caller supplies.
	 */
	private String rolectime;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolelevel() {
		return rolelevel;
	}

	public void setRolelevel(String rolelevel) {
		this.rolelevel = rolelevel;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getRolectime() {
		return rolectime;
	}

	public void setRolectime(String rolectime) {
		this.rolectime = rolectime;
	}
}
