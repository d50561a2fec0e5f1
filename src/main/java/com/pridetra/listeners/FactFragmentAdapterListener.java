/*
 * Reports like and unlike events, and ad load failures with an integer code.
 */
package com.pridetra.listeners;

public interface FactFragmentAdapterListener {
    void onLikeEvent();
    void onUnLikeEvent();
    void onAdFailedToLoad(int code);
}
