/*
 * Host callbacks for the settings screen's back, log-out, feedback, contact, about, privacy and
 * edit-profile actions.
 */
package com.pridetra.listeners;

public interface SettingFragmentListener {
    void onBackSetting();
    void onLogOut();
    void onFeedback();
    void onContactUs();
    void onAboutUs();
    void onPrivacyPolicy();
    void onEditProfileClicked();
}
