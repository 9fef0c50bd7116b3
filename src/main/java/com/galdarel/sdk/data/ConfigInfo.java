package com.galdarel.sdk.data;

import java.util.ArrayList;
import java.util.Arrays;

/** SDK 配置：appid、渠道号，以及服务器下发的各项开关 */
public class ConfigInfo {
	private static final String[] COUNTRYS = { "大陆", "香港", "澳门", "台湾", "美国", "日本", "韩国", "新加坡", "马来西亚", "泰国", "英国", "澳大利亚" };
	private static final String[] COUNTRY_CODES = { "86", "852", "853", "886", "1", "81", "82", "65", "60", "66", "44", "61" };

	private String appKey;
	private int APPID, COOPID;
	private int CASHIER, CLOSELOGIN, CLOSEPAY, CLOSEREG, ISCHECK, ISSHIMING, ISOPENSHIMING;
	private int BBS, ISUSEONEREGISTER, ISUSEPHONEREGISTER, MANAGE, MOREAPP, PACK, PLAYLOG, THIRDSTATUS;
	private String KEFU = "", QQ_APPID = "", QQ_APPSECRET = "", SINA_APPID = "", SINA_APPSECRET = "";

	public ConfigInfo(String appKey, int appId, int coopId) {
		this.appKey = appKey;
		this.APPID = appId;
		this.COOPID = coopId;
	}

	/** 手机注册可选地区，与 getCountryCodes 一一对应 */
	public static ArrayList<String> getCountrys() {
		return new ArrayList<String>(Arrays.asList(COUNTRYS));
	}

	public static ArrayList<String> getCountryCodes() {
		return new ArrayList<String>(Arrays.asList(COUNTRY_CODES));
	}

	public int getAPPID() { return APPID; }
	public int getCOOPID() { return COOPID; }

	public int getCashier() { return CASHIER; }
	public void setCashier(int v) { CASHIER = v; }
	public int getCLOSELOGIN() { return CLOSELOGIN; }
	public void setCLOSELOGIN(int v) { CLOSELOGIN = v; }
	public int getCLOSEPAY() { return CLOSEPAY; }
	public void setCLOSEPAY(int v) { CLOSEPAY = v; }
	public int getCLOSEREG() { return CLOSEREG; }
	public void setCLOSEREG(int v) { CLOSEREG = v; }
	public int getISCHECK() { return ISCHECK; }
	public void setISCHECK(int v) { ISCHECK = v; }
	public int getISSHIMING() { return ISSHIMING; }
	public void setISSHIMING(int v) { ISSHIMING = v; }
	public int getISOPENSHIMING() { return ISOPENSHIMING; }
	public void setISOPENSHIMING(int v) { ISOPENSHIMING = v; }
	public int getBBS() { return BBS; }
	public void setBBS(int v) { BBS = v; }
	public int getISUSEONEREGISTER() { return ISUSEONEREGISTER; }
	public void setISUSEONEREGISTER(int v) { ISUSEONEREGISTER = v; }
	public int getISUSEPHONEREGISTER() { return ISUSEPHONEREGISTER; }
	public void setISUSEPHONEREGISTER(int v) { ISUSEPHONEREGISTER = v; }
	public int getMANAGE() { return MANAGE; }
	public void setMANAGE(int v) { MANAGE = v; }
	public int getMOREAPP() { return MOREAPP; }
	public void setMOREAPP(int v) { MOREAPP = v; }
	public int getPACK() { return PACK; }
	public void setPACK(int v) { PACK = v; }
	public int getPLAYLOG() { return PLAYLOG; }
	public void setPLAYLOG(int v) { PLAYLOG = v; }
	public int getTHIRDSTATUS() { return THIRDSTATUS; }
	public void setTHIRDSTATUS(int v) { THIRDSTATUS = v; }

	public String getKEFU() { return KEFU; }
	public void setKEFU(String v) { KEFU = v; }
	public String getQQ_APPID() { return QQ_APPID; }
	public void setQQ_APPID(String v) { QQ_APPID = v; }
	public String getQQ_APPSECRET() { return QQ_APPSECRET; }
	public void setQQ_APPSECRET(String v) { QQ_APPSECRET = v; }
	public String getSINA_APPID() { return SINA_APPID; }
	public void setSINA_APPID(String v) { SINA_APPID = v; }
	public String getSINA_APPSECRET() { return SINA_APPSECRET; }
	public void setSINA_APPSECRET(String v) { SINA_APPSECRET = v; }

	@Override
	public String toString() {
		return "ConfigInfo [key=" + appKey + ", APPID=" + APPID + ", COOPID=" + COOPID + ", CASHIER=" + CASHIER
				+ ", CLOSELOGIN=" + CLOSELOGIN + ", CLOSEPAY=" + CLOSEPAY + ", CLOSEREG=" + CLOSEREG
				+ ", ISCHECK=" + ISCHECK + ", ISSHIMING=" + ISSHIMING + ", ISOPENSHIMING=" + ISOPENSHIMING
				+ ", BBS=" + BBS + ", KEFU=" + KEFU + ", ISUSEONEREGISTER=" + ISUSEONEREGISTER
				+ ", ISUSEPHONEREGISTER=" + ISUSEPHONEREGISTER + ", MANAGE=" + MANAGE + ", MOREAPP=" + MOREAPP
				+ ", PACK=" + PACK + ", PLAYLOG=" + PLAYLOG + ", THIRDSTATUS=" + THIRDSTATUS
				+ ", QQ_APPID=" + QQ_APPID + ", SINA_APPID=" + SINA_APPID + "]";
	}
}
