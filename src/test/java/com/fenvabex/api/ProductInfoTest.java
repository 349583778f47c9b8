/*
 * Checks where in-app product data comes from. Before any sync, XmlUtils answers from the plist
 * shipped with the app. ProductInfoParser then takes a server XML and writes it out, finishing off
 * the main thread and logging "sync file success". After that, lookups come only from the server's
 * copy, with new items present, changed prices and dropped items gone.
 */
package com.fenvabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvabex.Await;
import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import wj.utils.XmlUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ProductInfoTest {

    @Test
    public void productsComeFromTheShippedPlistUntilTheServersCopyIsWritten() {
        XmlUtils xml = XmlUtils.getInstance(RuntimeEnvironment.getApplication());
        // Shipped values: removeads costs 12, unlockall is found by its Migu id, and skins does
        // not exist yet.
        XmlUtils.IapInfo removeAds = xml.getIapInfoByPID("com.dratara.rescueher.cn.removeads");
        assertEquals("去除广告 12", removeAds.getProductName() + " " + removeAds.getProductPrice());
        assertEquals("com.dratara.rescueher.cn.unlockall", xml.getIapIDByMiguId("000000000002"));
        assertNull(xml.getIapInfoByPID("com.dratara.rescueher.cn.skins"));

        new ProductInfoParser().parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Items>"
                + "<Item id=\"com.dratara.rescueher.cn.removeads\" name=\"去除广告\" desp=\"永久去除广告\" price=\"8\"/>"
                + "<Item id=\"com.dratara.rescueher.cn.skins\" name=\"全部皮肤\" desp=\"解锁全部皮肤\" price=\"18\"/></Items>");
        // The write finishes asynchronously, and this log line under WJUtilsAndroid marks that it
        // is done.
        Await.until(() -> ShadowLog.getLogsForTag("WJUtilsAndroid").stream()
                .anyMatch(log -> log.msg.contains("sync file success")));
        XmlUtils.IapInfo skins = xml.getIapInfoByPID("com.dratara.rescueher.cn.skins");
        assertEquals("全部皮肤 解锁全部皮肤 18", skins.getProductName() + " " + skins.getProductDescription() + " " + skins.getProductPrice());
        // Only the server copy counts now: the removeads price drops from 12 to 8 and unlockall,
        // which is missing from it, is gone.
        assertEquals("8", xml.getIapInfoByPID("com.dratara.rescueher.cn.removeads").getProductPrice());
        assertNull(xml.getIapInfoByPID("com.dratara.rescueher.cn.unlockall"));
    }
}
