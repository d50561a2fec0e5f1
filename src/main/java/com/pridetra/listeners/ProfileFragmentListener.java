/*
 * Host callbacks for Facebook or Google sign-in, saving a UserProfileData, and opening settings or
 * upload.
 */
package com.pridetra.listeners;

import com.pridetra.model.UserProfileData;

public interface ProfileFragmentListener {
    void onFacebookSignIn();
    void  onGoogleSignIn();
    void onSaveUserShredPref(UserProfileData userProfileData);
    void onSettingClicked();
    void onUploadFactClicked();
}
