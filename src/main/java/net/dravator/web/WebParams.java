/*
 * Holds the push service's two endpoints: one sets system parameters, one fetches push data.
 */
package net.dravator.web;

public interface WebParams {

	public final static String PushParam = "http://push.example/wapadmin/push/webPushData.aspx?action=setSysParameter";

	public final static String PushUrl = "http://push.example/wapadmin/push/webPushData.aspx?action=getPushData";

}
