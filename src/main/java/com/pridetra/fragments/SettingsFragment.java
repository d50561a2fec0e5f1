/*
 * Presents the settings menu and forwards each tap to the host. Rate and share go through
 * CommanListener, and every other action goes through SettingFragmentListener. Both are cast from
 * the host in onAttach. For an anonymous user, the log-out and edit-profile entries are hidden
 * when the view is created and again on each resume.
 */
package com.pridetra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridetra.R;
import com.pridetra.listeners.CommanListener;
import com.pridetra.listeners.SettingFragmentListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private SettingFragmentListener settingFragmentListener;
    private CommanListener commanListener;
    private TextView logOut, editProfile;

    /**
     * The host must implement both listener interfaces; otherwise attachment fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            settingFragmentListener = (SettingFragmentListener) context;
            commanListener = (CommanListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSettingFragmentListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // logOut and editProfile are kept as fields because their visibility changes after the
        // view is built.
        logOut = view.findViewById(R.id.log_out);
        editProfile = view.findViewById(R.id.edit_profile);
        view.findViewById(R.id.about_us).setOnClickListener(this);
        view.findViewById(R.id.privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.rate_us).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.log_out).setOnClickListener(this);
        view.findViewById(R.id.back_arrow).setOnClickListener(this);
        view.findViewById(R.id.contact_us).setOnClickListener(this);
        view.findViewById(R.id.share_app).setOnClickListener(this);
        editProfile.setOnClickListener(this);
        // Runs right after the views are found, since updateSetting uses logOut and editProfile.
        updateSetting();
    }

    /**
     * This only ever hides the two entries, and only for an anonymous user. Nothing in this class
     * makes them visible again, so a signed-in user sees them as the layout defines them.
     */
    private void updateSetting() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if (user.isAnonymous()) {
                logOut.setVisibility(View.GONE);
                editProfile.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Every clickable view registered in onViewCreated has a case here. An id without a case
        // would be silently ignored.
        switch (view.getId()) {
            case R.id.log_out:
                settingFragmentListener.onLogOut();
                break;
            case R.id.about_us:
                settingFragmentListener.onAboutUs();
                break;
            case R.id.contact_us:
                settingFragmentListener.onContactUs();
                break;
            case R.id.privacy_policy:
                settingFragmentListener.onPrivacyPolicy();
                break;
            case R.id.feedback:
                settingFragmentListener.onFeedback();
                break;
            case R.id.back_arrow:
                settingFragmentListener.onBackSetting();
                break;
            case R.id.rate_us:
                commanListener.onRateUs();
                break;
            case R.id.share_app:
                commanListener.onShareApp();
                break;
            case R.id.edit_profile:
                settingFragmentListener.onEditProfileClicked();
                break;
        }
    }

    /**
     * Hides both entries without checking the auth state; it must not be called before
     * onViewCreated, because the fields would still be null.
     */
    public void updateLogOutButton() {
        logOut.setVisibility(View.GONE);
        editProfile.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The auth state is checked again each time the screen returns.
        updateSetting();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listeners are cleared so the detached host is not kept alive.
        settingFragmentListener = null;
        commanListener = null;
    }
}
