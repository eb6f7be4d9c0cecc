/*
 * SAX handler that starts a fresh static ApkUpdateinfo for each document and fills it with the
 * trimmed text of each known element, matched by exact name. Unknown elements are read and
 * dropped. Callers read the static field after parsing, so each parse replaces the previous
 * result.
 */
package com.player.versionupdate;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update server's answer into {@link #apkUpdateinfo}:
 * {@code <update><checkStatus/><updatestatus/><verNo/><title/><content/><apkUrl/></update>}.
 * updatestatus: 0 no update, 1 forced, 2 optional.
 */
public class ParseVerXML extends DefaultHandler {

	public static ApkUpdateinfo apkUpdateinfo = new ApkUpdateinfo();

	private StringBuilder text;

	@Override
	public void startDocument() {
		apkUpdateinfo = new ApkUpdateinfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Every start resets the buffer, so a parent's text before its first child is discarded.
		text = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Null here means a child already closed and took the buffer, as happens for update, so a
		// container element sets nothing.
		if (text == null) {
			return;
		}
		String value = text.toString().trim();
		text = null;
		if ("apkUrl".equals(qName)) {
			apkUpdateinfo.setApkUrl(value);
		} else if ("updatestatus".equals(qName)) {
			apkUpdateinfo.setUpdatestatus(value);
		} else if ("verNo".equals(qName)) {
			apkUpdateinfo.setVerNo(value);
		} else if ("checkStatus".equals(qName)) {
			apkUpdateinfo.setCheckStatus(value);
		} else if ("title".equals(qName)) {
			apkUpdateinfo.setTitle(value);
		} else if ("content".equals(qName)) {
			apkUpdateinfo.setContent(value);
		}
	}
}
