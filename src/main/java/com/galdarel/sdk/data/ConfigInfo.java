/*
 * Holds the app key, app id and channel (coop) id, which are fixed at construction. It also holds
 * integer switches and string keys, filled in later through setters. Two static parallel arrays
 * list the regions offered for phone registration and their dialing codes. Utils.baseJson reads
 * APPID and COOPID into every request JSON it builds.
 */
package com.galdarel.sdk.data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SDK 配置：appid、渠道号，以及服务器下发的各项开关
 */
public class ConfigInfo {
	/**
	 * Entry i pairs with COUNTRY_CODES[i], so both arrays must keep the same length and order.
	 */
	private static final String[] COUNTRYS = { "大陆", "香港", "澳门", "台湾", "美国", "日本", "韩国", "新加坡", "马来西亚", "泰国", "英国", "澳大利亚" };
	/**
	 * Codes carry no plus sign; for example, index 1 pairs the Hong Kong entry with 852 and index
	 * 4 the United States with 1.
	 */
	private static final String[] COUNTRY_CODES = { "86", "852", "853", "886", "1", "81", "82", "65", "60", "66", "44", "61" };

	/**
	 * Set only by the constructor and read only by toString, because no getter exists.
	 */
	private String appKey;
	/**
	 * APPID and COOPID have getters but no setters, so they keep their constructor values for the
	 * object's life.
	 */
	private int APPID;
	private int COOPID;
	/**
	 * The int switches start at 0 and stay there until a setter runs; the meaning of each value is
	 * decided by the code reading it.
	 */
	private int CASHIER;
	private int CLOSELOGIN;
	private int CLOSEPAY;
	private int CLOSEREG;
	private int ISCHECK;
	private int ISSHIMING;
	private int ISOPENSHIMING;
	private int BBS;
	private int ISUSEONEREGISTER;
	private int ISUSEPHONEREGISTER;
	private int MANAGE;
	private int MOREAPP;
	private int PACK;
	private int PLAYLOG;
	private int THIRDSTATUS;
	/**
	 * The string settings start empty rather than null, so their getters never return null before
	 * the setters run (unless a setter is handed null).
	 */
	private String KEFU = "";
	private String QQ_APPID = "";
	private String QQ_APPSECRET = "";
	private String SINA_APPID = "";
	private String SINA_APPSECRET = "";

	/**
	 * Every field other than these three keeps its default until its setter is called.
	 */
	public ConfigInfo(String appKey, int appId, int coopId) {
		this.appKey = appKey;
		this.APPID = appId;
		this.COOPID = coopId;
	}

	/**
	 * 手机注册可选地区，与 getCountryCodes 一一对应
	 */
	public static ArrayList<String> getCountrys() {
		// Copies into a new ArrayList on each call, so callers can modify the list without
		// touching the static table.
		return new ArrayList<String>(Arrays.asList(COUNTRYS));
	}

	public static ArrayList<String> getCountryCodes() {
		// Same copying as getCountrys; its indexes line up with that list.
		return new ArrayList<String>(Arrays.asList(COUNTRY_CODES));
	}

	public int getAPPID() {
		return APPID;
	}

	public int getCOOPID() {
		return COOPID;
	}

	public int getCashier() {
		return CASHIER;
	}

	public void setCashier(int CASHIER) {
		this.CASHIER = CASHIER;
	}

	public int getCLOSELOGIN() {
		return CLOSELOGIN;
	}

	public void setCLOSELOGIN(int CLOSELOGIN) {
		this.CLOSELOGIN = CLOSELOGIN;
	}

	public int getCLOSEPAY() {
		return CLOSEPAY;
	}

	public void setCLOSEPAY(int CLOSEPAY) {
		this.CLOSEPAY = CLOSEPAY;
	}

	/**
	 * CLOSEREG, ISUSEONEREGISTER and KEFU have setters but no getters here, so toString is their
	 * only reader inside this class.
	 */
	public void setCLOSEREG(int CLOSEREG) {
		this.CLOSEREG = CLOSEREG;
	}

	public int getISCHECK() {
		return ISCHECK;
	}

	public void setISCHECK(int ISCHECK) {
		this.ISCHECK = ISCHECK;
	}

	public int getISSHIMING() {
		return ISSHIMING;
	}

	public void setISSHIMING(int ISSHIMING) {
		this.ISSHIMING = ISSHIMING;
	}

	public int getISOPENSHIMING() {
		return ISOPENSHIMING;
	}

	public void setISOPENSHIMING(int ISOPENSHIMING) {
		this.ISOPENSHIMING = ISOPENSHIMING;
	}

	public int getBBS() {
		return BBS;
	}

	public void setBBS(int BBS) {
		this.BBS = BBS;
	}

	public void setISUSEONEREGISTER(int ISUSEONEREGISTER) {
		this.ISUSEONEREGISTER = ISUSEONEREGISTER;
	}

	public int getISUSEPHONEREGISTER() {
		return ISUSEPHONEREGISTER;
	}

	public void setISUSEPHONEREGISTER(int ISUSEPHONEREGISTER) {
		this.ISUSEPHONEREGISTER = ISUSEPHONEREGISTER;
	}

	public int getMANAGE() {
		return MANAGE;
	}

	public void setMANAGE(int MANAGE) {
		this.MANAGE = MANAGE;
	}

	public int getMOREAPP() {
		return MOREAPP;
	}

	public void setMOREAPP(int MOREAPP) {
		this.MOREAPP = MOREAPP;
	}

	public int getPACK() {
		return PACK;
	}

	public void setPACK(int PACK) {
		this.PACK = PACK;
	}

	public int getPLAYLOG() {
		return PLAYLOG;
	}

	public void setPLAYLOG(int PLAYLOG) {
		this.PLAYLOG = PLAYLOG;
	}

	public int getTHIRDSTATUS() {
		return THIRDSTATUS;
	}

	public void setTHIRDSTATUS(int THIRDSTATUS) {
		this.THIRDSTATUS = THIRDSTATUS;
	}

	public void setKEFU(String KEFU) {
		this.KEFU = KEFU;
	}

	public String getQQ_APPID() {
		return QQ_APPID;
	}

	public void setQQ_APPID(String QQ_APPID) {
		this.QQ_APPID = QQ_APPID;
	}

	public String getQQ_APPSECRET() {
		return QQ_APPSECRET;
	}

	public void setQQ_APPSECRET(String QQ_APPSECRET) {
		this.QQ_APPSECRET = QQ_APPSECRET;
	}

	public String getSINA_APPID() {
		return SINA_APPID;
	}

	public void setSINA_APPID(String SINA_APPID) {
		this.SINA_APPID = SINA_APPID;
	}

	public String getSINA_APPSECRET() {
		return SINA_APPSECRET;
	}

	public void setSINA_APPSECRET(String SINA_APPSECRET) {
		this.SINA_APPSECRET = SINA_APPSECRET;
	}

	@Override
	public String toString() {
		// The output includes appKey, the ids and the switches, but leaves out QQ_APPSECRET and
		// SINA_APPSECRET.
		return "ConfigInfo [key=" + appKey + ", APPID=" + APPID + ", COOPID=" + COOPID + ", CASHIER=" + CASHIER
				+ ", CLOSELOGIN=" + CLOSELOGIN + ", CLOSEPAY=" + CLOSEPAY + ", CLOSEREG=" + CLOSEREG
				+ ", ISCHECK=" + ISCHECK + ", ISSHIMING=" + ISSHIMING + ", ISOPENSHIMING=" + ISOPENSHIMING
				+ ", BBS=" + BBS + ", KEFU=" + KEFU + ", ISUSEONEREGISTER=" + ISUSEONEREGISTER
				+ ", ISUSEPHONEREGISTER=" + ISUSEPHONEREGISTER + ", MANAGE=" + MANAGE + ", MOREAPP=" + MOREAPP
				+ ", PACK=" + PACK + ", PLAYLOG=" + PLAYLOG + ", THIRDSTATUS=" + THIRDSTATUS
				+ ", QQ_APPID=" + QQ_APPID + ", SINA_APPID=" + SINA_APPID + "]";
	}
}
