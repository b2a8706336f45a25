// Stand-in for com.isseiaoki.simplecropview.callback.LoadCallback (SimpleCropView 1.1.x, not served).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
