/*
 * SAX handler that buffers the text of each code element and, when that element closes, stores it
 * trimmed in the static code field; text outside a code element is never collected.
 */
package Bon.player;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the device code that the portal's setAndroidCode.aspx issues: {@code <code>…</code>}. */
public class ParseIdXML extends DefaultHandler {

    /**
     * Static, so it keeps the last value parsed; a document with no code element leaves it
     * unchanged.
     */
    public static String code;

    private StringBuilder text;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("code".equalsIgnoreCase(qName)) {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("code".equalsIgnoreCase(qName) && text != null) {
            code = text.toString().trim();
            text = null;
        }
    }
}
