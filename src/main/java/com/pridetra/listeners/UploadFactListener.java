/*
 * Host callbacks that pass fact text and/or link text, plus back and link-search actions.
 */
package com.pridetra.listeners;

public interface UploadFactListener {
    void onCFact(String factText);
    void onCLink(String linkText);
    void onGoBack();
    void onCFactWithLink(String factText,String linkText);
    void onSearchLink();
}
