package com.fenvabex.network.callback;

/**
 * 文本响应的回调，在主线程执行；非 2xx 的响应以 retrofit2.HttpException 交给 onFailure
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s);

    /**
     * Network errors arrive as IOException, except for calls cancelled through cancelRequestByTag.
     */
    public abstract void onFailure(Throwable throwable);
}
