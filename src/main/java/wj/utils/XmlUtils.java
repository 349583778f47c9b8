/*
 * Looks up in-app purchase product entries stored as a plist array of dictionaries, each keyed by
 * productID. A single instance, made lazily by getInstance, keeps the application context that
 * both lookups use to reach files and assets. getIapInfoByPID prefers a copy in the app's storage
 * over the bundled asset and returns a filled IapInfo. getIapIDByMiguId reads only the bundled
 * asset to map a productMiguID to its productID.
 */
package wj.utils;

import android.content.Context;

import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XmlUtils {

    private Context mContext;
    /**
     * Lazily set by getInstance and kept for the life of the process.
     */
    private static XmlUtils utils;
    private static final String IAP_FILE_NAME = "productInfo.plist";//支付价格信息的文件名
    private static final String IAP_FOLDER_PATH = "store";//支付价格信息的存放路径
    private static final String HUAWEI_IAP_SYNC_SERVER = "https://iap.vendor.example/huawei";//华为支付同步服务地址

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return 单例
     */
    public static XmlUtils getInstance(Context context) {
        // Once the instance exists, the context passed on later calls is ignored.
        if (utils == null) {
            utils = new XmlUtils(context);
        }
        return utils;
    }

    private XmlUtils(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // onto an activity.
        mContext = context.getApplicationContext();
    }


    public IapInfo getIapInfoByPID(String PID) {
        IapInfo info = null;
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        InputStream input = null;
        File file = null;

        // Unity games look under the external files dir and other games under the internal files
        // dir. Both paths end in store/productInfo.plist, the same relative path as the bundled
        // asset used as fallback.
        if (GameUtils.isUnityGame()){
            file = new File(mContext.getExternalFilesDir(null).getAbsolutePath()+"/"+IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME);
        } else {
            file = new File(mContext.getFilesDir().getAbsolutePath()+"/"+IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME);
        }

        try {
            // A copy in storage takes precedence; the asset is read only when none exists.
            if (file.exists()){
                input = new FileInputStream(file);
                parser.parse(input);
            } else {
                input = mContext.getAssets().open(IAP_FOLDER_PATH+"/"+ IAP_FILE_NAME);
                parser.parse(input);
            }
            PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
            // The root must be an Array whose items are Dicts. Any other shape fails the cast with
            // a ClassCastException, which is not caught here and reaches the caller.
            Array array = (Array) handler.getPlist().getRootElement();
            info = new IapInfo();
            for (int i = 0; i < array.size(); i++) {
                Dict dict = (Dict) array.get(i);
                String productID = ((com.longevitysoft.android.xml.plist.domain.String) dict.getConfiguration("productID")).getValue();

                // PID must not be null. The first entry whose productID matches wins, and later
                // duplicates are ignored.
                if (PID.equals(productID)) {
                    String productDescription = ((com.longevitysoft.android.xml.plist.domain.String) dict.getConfiguration("productDescription")).getValue();


                    String productPrice = ((com.longevitysoft.android.xml.plist.domain.String) dict.getConfiguration("productPrice")).getValue();
                    // One leading currency sign is cut and the rest trimmed: "￥ 6" gives "6" and
                    // "$0.99" gives "0.99". Any other form, such as "USD 1", is kept unchanged.
                    if (productPrice.startsWith("￥") || productPrice.startsWith("¥")){
                        productPrice = productPrice.substring(1).trim();

                    }else if (productPrice.startsWith("$")){
                        productPrice = productPrice.substring(1).trim();
                    }


                    String productName = ((com.longevitysoft.android.xml.plist.domain.String) dict.getConfiguration("productName")).getValue();
                    info.setProductID(productID);
                    info.setProductName(productName);
                    info.setProductDescription(productDescription);
                    info.setProductPrice(productPrice);

                    // Only productID, name, description and price are set; purchased stays 0 and
                    // the Migu and telecom ids stay null.
                    return info;
                }
            }


        } catch (IOException e) {
            // A read failure is logged and ends in the same null as a missing product, so callers
            // cannot tell the two apart.
            LogUtils.E("读取支付价格信息失败...");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据 MiguId 获取Iap ID
     * @param miguId  MiguId
     * @return  IapID iapID
     */
    public String getIapIDByMiguId(String miguId) {
        try {
            PListXMLParser parser = new PListXMLParser();
            parser.setHandler(new PListXMLHandler());
            // Always reads the bundled asset, even when getIapInfoByPID would read a stored copy,
            // so the two lookups can see different data.
            InputStream is = mContext.getAssets().open("store/productInfo.plist");
            parser.parse(is);
            PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
            Array array = (Array) handler.getPlist().getRootElement();
            for (int i = 0; i < array.size(); i++) {
                Dict dict = (Dict) array.get(i);
                String productMiguId = ((com.longevitysoft.android.xml.plist.domain.String) dict.getConfiguration("productMiguID")).getValue();
                // The first entry whose productMiguID equals miguId decides the result.
                if (miguId.equals(productMiguId)) {
                    return ((com.longevitysoft.android.xml.plist.domain.String) dict.getConfiguration("productID")).getValue();
                }
            }
        } catch (Exception e) {
            // Every exception, including a bad cast or a null miguId, is logged and turned into
            // null, unlike getIapInfoByPID, which catches only IOException.
            WJLog.LOGD("读取支付价格信息失败："+e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    // ----------------------------- 内部使用类 -----------------------------

    /**
     * 存储应用内购信息类
     */
    public static class IapInfo {

        private String productName;
        /**
         * Never set by the readers in this file, so it holds 0 unless a caller sets it.
         */
        private int purchased;
        private String productID;
        private String productDescription;
        private String productPrice;
        private String productMiguId;
        private String productTelecomUnId;

        public String getProductMiguId() {
            return productMiguId;
        }

        public void setProductMiguId(String productMiguId) {
            this.productMiguId = productMiguId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public int getPurchased() {
            return purchased;
        }

        public void setPurchased(int purchased) {
            this.purchased = purchased;
        }

        public String getProductID() {
            return productID;
        }

        public void setProductID(String productID) {
            this.productID = productID;
        }

        public String getProductDescription() {
            return productDescription;
        }

        public void setProductDescription(String productDescription) {
            this.productDescription = productDescription;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(String productPrice) {
            this.productPrice = productPrice;
        }

        /**
         * Prints all seven fields for logging, including those left null.
         */
        @Override
        public String toString() {
            return "IapInfo{" +
                    "productName='" + productName + '\'' +
                    ", purchased=" + purchased +
                    ", productID='" + productID + '\'' +
                    ", productDescription='" + productDescription + '\'' +
                    ", productPrice='" + productPrice + '\'' +
                    ", productMiguId='" + productMiguId + '\'' +
                    ", productTelecomUnId='" + productTelecomUnId + '\'' +
                    '}';
        }

        public String getProductTelecomUnId() {
            return productTelecomUnId;
        }

        public void setProductTelecomUnId(String productTelecomUnId) {
            this.productTelecomUnId = productTelecomUnId;
        }
    }




}
