// Stand-in for the OPPO (Heytap) push SDK's register callback (not served on Maven Central).
package com.heytap.msp.push.callback;

/**
 * This stub declares only two callbacks, while the Heytap SDK interface also has callbacks for
 * unregister and push status.
 */
public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onError(int errorCode, String message);
}
