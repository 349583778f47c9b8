// Stand-in for the device-id (OAID) SDK's supplier interface; see MdidSdkHelper.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
