/*
 * Starts the MDID SDK and caches the OAID that the SDK's listener reports in a static field, which
 * getOaid returns.
 */
package com.fenvabex.mdidsupport;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSupport {
    /**
     * Stays null until the SDK listener runs on a device that reports support, so getOaid returns
     * null before that point or on unsupported devices.
     */
    private static String oaid;
    /**
     * 初始化MDID获取OAID值
     * @param context 传入ApplicationContext
     */
    public static void init(Context context){
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                if (idSupplier.isSupported()){
                    oaid = idSupplier.getOAID();
                    Log.d("WJUtilsAndroid", "Get mtit oaid success.");
                }else{
                    Log.w("WJUtilsAndroid", "This device is not support MiitId.");
                }
            }
        });
        // Only the SDK's init result code is logged here; the OAID itself arrives through the
        // listener above.
        Log.d("WJUtilsAndroid", "Get mtit oaid callbck code = " + code);
    }

    /**
     * 获取OAID
     * @return OAID
     */
    public static String getOaid(){
        return oaid;
    }
}
