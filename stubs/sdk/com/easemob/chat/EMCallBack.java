// Stand-in for the EaseMob chat SDK's callback, written for this project (the chat runs in memory on this device).
package com.easemob.chat;

/**
 * Lacks the SDK's onProgress(int, String), so implementations here need only two methods.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);
}
