// Stand-in for the MNN kit's InstanceCreatedListener (the native kit only runs on Android).
package com.alibaba.android.mnnkit.intf;

public interface InstanceCreatedListener<T> {
    void onSucceeded(T instance);

    void onFailed(int code, Error error);
}
