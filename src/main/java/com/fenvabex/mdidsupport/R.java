package com.fenvabex.mdidsupport;

public final class R {
    private R() {
    }
}
