package net.dravator.push;

/** The device and app parameters that the push URL carries. */
public class ParamEntity {

	public String imei;
	public String imsi;
	public String sys;     // 机型
	public String os;      // 系统版本
	public int verCode;
	public String verName;
}
