// Stand-in for the Honor Push SDK's callback (not served on Maven Central).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorMessage);
}
