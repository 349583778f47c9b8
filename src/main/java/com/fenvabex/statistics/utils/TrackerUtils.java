/*
 * Chooses one identifier string for tracking from a chain of fallbacks. Below Android 10, with
 * phone-state permission and privacy consent, it tries the IMEI or legacy device id and then the
 * hardware serial. On Android 10 and later, or without that permission, it reads the OAID from
 * MdidSupport. Below Android 10 with permission but without consent, neither source is read. Any
 * empty result falls through to ANDROID_ID and then to a UUID built from build properties, which
 * is never empty.
 */
package com.fenvabex.statistics.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvabex.mdidsupport.MdidSupport;
import com.fenvabex.statistics.FenvabexTracking;

import java.util.UUID;

public class TrackerUtils {

    public static String getDeviceIdentifiers(Context context){

        String deviceId = null;
        // Before Marshmallow, permissions are granted at install time, so the short-circuit skips
        // the runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)  != PackageManager.PERMISSION_DENIED)){
            if (FenvabexTracking.privacyPolicyGranted()) {
                TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyService != null) {
                    // Android O added getImei; older versions use getDeviceId and the Build.SERIAL
                    // field.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        deviceId = telephonyService.getImei();
                        if (deviceId == null) {
                            deviceId = Build.getSerial();
                        }
                    }else{
                        deviceId = telephonyService.getDeviceId();
                        if (deviceId == null) {
                            deviceId = Build.SERIAL;
                        }
                    }
                }
            }
        }else{
            deviceId = MdidSupport.getOaid();
        }

        // isEmpty treats null and "" alike, so an absent id and a blank id both fall through.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }

        if(TextUtils.isEmpty(deviceId)){
            deviceId = generateDeviceIdentifiers();
        }

        return deviceId;
    }

    /**
     * Uses no randomness, so a given device and firmware yield the same UUID on every call; for
     * example, a BOARD 12 characters long contributes the digit 2.
     */
    private static String generateDeviceIdentifiers(){

        int abiLength;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiLength = Build.SUPPORTED_ABIS.length;
        } else {
            abiLength = Build.CPU_ABI.length();
        }

        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (abiLength % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10);

        // build-property digits form the high bits, the fingerprint hash the low bits
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

}
