/*
 * SAX handler that copies the trimmed text of the content, hasprog, attribute and progid elements
 * into static fields, which callers read after the parse. Each start tag opens a fresh buffer and
 * each end tag consumes it. So text between a closing tag and the next opening tag is dropped, and
 * the outer message element stores nothing.
 */
package net.dravator.push;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one push message:
 * {@code <message><content/><hasprog/><attribute/><progid/></message>}; an empty content means
 * there is no message.
 */
public class ParseMessageXML extends DefaultHandler {

	/**
	 * Static and never reset here, so a message that lacks one of these elements leaves that field
	 * as the previous parse set it.
	 */
	public static String content = "";
	public static String hasprog = "";
	public static String attribute = "";
	public static String progid = "";

	private StringBuilder text;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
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
		if (text == null) {
			return;
		}
		String value = text.toString().trim();
		text = null;
		if ("content".equals(qName)) {
			content = value;
		} else if ("hasprog".equals(qName)) {
			hasprog = value;
		} else if ("attribute".equals(qName)) {
			attribute = value;
		} else if ("progid".equals(qName)) {
			progid = value;
		}
	}
}
