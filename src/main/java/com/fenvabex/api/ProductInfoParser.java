/*
 * Parses a product XML document on a dedicated background thread and writes the products out as a
 * plist file. The SAX handler turns each Item element's id, name, desp and price attributes into a
 * ProductInfo. The parse job then writes these as an array of dicts to store/productInfo.plist: in
 * the external files directory for Unity games, otherwise in internal files. After a parse or I/O
 * failure the worker thread is stopped and handler is cleared, so every later parse call only logs
 * and returns.
 */
package com.fenvabex.api;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.GameUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductInfoParser {

    private HandlerThread workThread;
    private Handler handler;
    private String path;

    /**
     * Package-private; the worker thread starts here, so every instance owns a running
     * HandlerThread until a failure quits it.
     */
    ProductInfoParser() {
        if(GameUtils.isUnityGame()) {
            path = ModuleProvider.get().application.getExternalFilesDir(null).getPath() + "/store/productInfo.plist";
        } else {
            path = ModuleProvider.get().application.getFilesDir().getPath() + "/store/productInfo.plist";
        }
        workThread = new HandlerThread("ProductInfoParser-work");
        workThread.start();
        // Binding the Handler to the worker's Looper makes posted jobs run one at a time, off the
        // caller's thread, in posting order.
        handler = new Handler(workThread.getLooper());
    }

    public void parse(String xml) {
        // handler is null only after an earlier job failed.
        if (handler == null) {
            Log.d("WJUtilsAndroid", "Request product info from server and sync file failed. Unknown error.");
            return;
        }
        handler.post(() -> {
            try {
                // getBytes uses the platform default charset, so the XML's declared encoding only
                // matters where it differs from that.
                InputStream xmlInputStream = new ByteArrayInputStream(xml.getBytes());
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();
                ProductInfoSaxHandler saxHandler = new ProductInfoSaxHandler();
                saxParser.parse(xmlInputStream, saxHandler);
                xmlInputStream.close();

                List<ProductInfo> infoList = saxHandler.getProductInfos();
                File file = new File(path);
                // Creates the store directory on first use; FileWriter then replaces any existing
                // file rather than appending.
                file.getParentFile().mkdirs();
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                bufferedWriter.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
                bufferedWriter.write("<plist version=\"1.0\">\n");
                bufferedWriter.write("<array>\n");

                String purchased;
                for (ProductInfo info : infoList) {
                    bufferedWriter.write("\t<dict>\n");
                    bufferedWriter.write("\t\t<key>productName</key>\n");
                    // A missing attribute gives null, which string concatenation writes as the
                    // text "null".
                    bufferedWriter.write("\t\t<string>" + info.getProductName() + "</string>\n");
                    // purchased is written as "0" for every product.
                    purchased = 0 + "";
                    bufferedWriter.write("\t\t<key>purchased</key>\n");
                    bufferedWriter.write("\t\t<string>" + purchased + "</string>\n");
                    bufferedWriter.write("\t\t<key>productID</key>\n");
                    bufferedWriter.write("\t\t<string>" + info.getProductId() + "</string>\n");
                    bufferedWriter.write("\t\t<key>productDescription</key>\n");
                    bufferedWriter.write("\t\t<string>" + info.getProductDesc() + "</string>\n");
                    bufferedWriter.write("\t\t<key>productPrice</key>\n");
                    // The price is written twice: with a fullwidth yen sign prefix for display,
                    // and bare as productPriceNum. For example "6" becomes "￥6" and "6".
                    bufferedWriter.write("\t\t<string>\uFFE5" + info.getProductPrice() + "</string>\n");
                    bufferedWriter.write("\t\t<key>productPriceNum</key>\n");
                    bufferedWriter.write("\t\t<string>" + info.getProductPrice() + "</string>\n");
                    bufferedWriter.write("\t</dict>\n");
                }
                bufferedWriter.write("</array>\n");
                bufferedWriter.write("</plist>");
                bufferedWriter.close();
                Log.d("WJUtilsAndroid", "Request product info from server and sync file success.");
            } catch (ParserConfigurationException | IOException | SAXException e) {
                Log.w("WJUtilsAndroid", "Request product info from server and sync file failed. Parse error.");
                // Quitting the thread and nulling handler makes this instance unusable: every
                // later parse returns early.
                workThread.quit();
                handler = null;
            }
        });
    }

    /**
     * Collects one ProductInfo per Item element in document order. Only start tags are handled,
     * since all the data sits in attributes.
     */
    public static class ProductInfoSaxHandler extends DefaultHandler {
        private List<ProductInfo> productInfos = new ArrayList<>();
        List<ProductInfo> getProductInfos() {
            return productInfos;
        }

        // External entities are never loaded.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // The match on qName is case-sensitive; other elements and their text content are
            // ignored.
            if ("Item".equals(qName)) {
                ProductInfo productInfo = new ProductInfo();
                productInfo.setProductId(attributes.getValue("id"));
                productInfo.setProductName(attributes.getValue("name"));
                productInfo.setProductDesc(attributes.getValue("desp"));
                productInfo.setProductPrice(attributes.getValue("price"));

                productInfos.add(productInfo);
            }
        }
    }
}
