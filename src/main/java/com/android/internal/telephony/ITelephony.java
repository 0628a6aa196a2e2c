package com.android.internal.telephony;

/**
 * The hidden telephony binder, with the one call that MainActivity makes.
 */
public interface ITelephony {
    void answerRingingCall();
}
