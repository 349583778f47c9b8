// Stand-in for the device-id (OAID) SDK's listener interface; see MdidSdkHelper.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
