// Replacement for the plist reader library (not served): SAX handler that builds the PList.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

public class PListXMLHandler extends DefaultHandler {
    private PList plist;
    private final StringBuilder text = new StringBuilder();

    public PList getPlist() {
        return plist;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // the plist DTD is never fetched
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        plist = new PList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("array".equals(qName)) {
            plist.open(new Array());
        } else if ("dict".equals(qName)) {
            plist.open(new Dict());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch (qName) {
            case "array":
            case "dict":
                plist.close();
                break;
            case "key":
                plist.key(text.toString());
                break;
            case "plist":
                break;
            // Booleans become String values "true" or "false" here, while the library reads them
            // into its own True and False objects.
            case "true":
            case "false":
                plist.add(new com.longevitysoft.android.xml.plist.domain.String(qName));
                break;
            default:
                plist.add(new com.longevitysoft.android.xml.plist.domain.String(text.toString()));
        }
        text.setLength(0);
    }
}
