// Stand-in for the EaseMob chat SDK's exception, written for this project (the chat runs in memory on this device).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
