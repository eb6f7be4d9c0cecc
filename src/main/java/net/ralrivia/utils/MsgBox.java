/*
 * Builds and shows a non-cancelable AlertDialog with optional positive and negative buttons. Only
 * one dialog is tracked at a time, in a static field shared by all instances, so showing a new one
 * first dismisses the previous. The static alert helpers show a single-button message.
 */
package net.ralrivia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class MsgBox {
	private String positiveText = "";
	private String negativeText = "";
	private String message;
	private OnClickListener positiveListener;
	private OnClickListener negativeListener;
	private static AlertDialog alert;
	
	
	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}
	
	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}
	
	public void setPositiveListener(OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}
	
	public void setNegativeListener(OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void show(Activity activity) {
		MsgBox.dismiss();
		Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false);
		// Empty labels fall back to the default Chinese OK and Cancel texts.
		if("".equals(positiveText)) positiveText = "确定";
		if("".equals(negativeText)) negativeText = "取消";
		// A button is added only when its listener is set; with neither, the dialog has no buttons
		// and, being non-cancelable, closes only through dismiss().
		if(positiveListener != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if(negativeListener != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		alert = builder.create();
		alert.show();
	}
	
	/**
	 * Clears the reference so repeated calls do nothing.
	 */
	public static void dismiss() {
		if(alert != null) {
			alert.dismiss();
			alert = null;
		}
	}
	
	public static void alert(String info, Activity activity) {
		MsgBox.alert(info, activity, null);
	}
	
	/**
	 * A null listener gets a default one that only closes the dialog; a given listener replaces
	 * that default.
	 */
	public static void alert(String info, Activity activity, OnClickListener listener) {
		MsgBox msg = new MsgBox();
		msg.message = info;
		if(listener == null) {
			msg.positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MsgBox.dismiss();
				}
			};
		} else {
			msg.positiveListener = listener;
		}
		msg.show(activity);
	}
}
