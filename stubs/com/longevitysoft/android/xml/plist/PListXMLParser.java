// Replacement for the plist reader library (not served): parses plist XML with the platform's SAX
// parser into the handler's PList.
package com.longevitysoft.android.xml.plist;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream input) throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("Invalid plist", e);
        }
    }
}
