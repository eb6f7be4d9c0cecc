package Bon.player;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Fetches an XML document from the app's servers and hands it to a SAX handler. */
public class ParseXML {

    /** Opens the URL with a GET; null when the server can't be reached or doesn't answer 200. */
    public InputStream getFile(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return null;
            }
            return con.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void parseXml(DefaultHandler handler, InputSource source) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
