package com.pridetra.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridetra.R;
import com.pridetra.adapter.ShareAppAdapter;
import com.pridetra.model.ShareApp;

import java.util.ArrayList;
import java.util.List;

public class ShareBottomSheet extends BottomSheetDialogFragment {

    RecyclerView shareAppsList;
    /**
     * Taken from the fragment arguments; they stay null if the sheet was shown without arguments.
     */
    String url, name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            name = bundle.getString("name");
        }
        return inflater.inflate(R.layout.fragment_share_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shareAppsList = view.findViewById(R.id.share_app_list);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final ArrayList<ShareApp> list = new ArrayList<>();
        // Keyed by a fixed priority from 0 to 9; SparseArray keeps its keys sorted, so valueAt
        // returns the entries in ascending priority.
        final SparseArray<ShareApp> priorityApps = new SparseArray<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND, null);
        shareIntent.setType("image/*");
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < resInfoList.size(); i++) {
            ResolveInfo rInfo = resInfoList.get(i);
            Log.e("package", rInfo.activityInfo.packageName);
            Log.e("name", rInfo.activityInfo.name);
            Log.e("proname", rInfo.loadLabel(getActivity().getPackageManager()).toString());
            Log.e("icon", rInfo.loadIcon(getActivity().getPackageManager()).toString());
            // Each entry carries the icon, package name, activity class name and user-visible
            // label.
            ShareApp shareApp = new ShareApp(rInfo.loadIcon(getActivity().getPackageManager()),
                    rInfo.activityInfo.packageName, rInfo.activityInfo.name,
                    rInfo.loadLabel(getActivity().getPackageManager()).toString());
            // Well-known apps get a fixed priority and are placed at the top of the list
            switch (rInfo.activityInfo.name) {
                case "com.whatsapp.ContactPicker":
                    // Inside the switch, continue moves on to the next resolved activity, so each
                    // one ends up either in priorityApps or in list, never in both.
                    priorityApps.append(0, shareApp);
                    continue;
                case "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias":
                    priorityApps.append(1, shareApp);
                    continue;
                case "com.facebook.inspiration.shortcut.InspirationCameraExternalShareActivity":
                    priorityApps.append(2, shareApp);
                    continue;
                case "com.instagram.share.handleractivity.ShareHandlerActivity":
                    priorityApps.append(3, shareApp);
                    continue;
                case "com.instagram.share.handleractivity.StoryShareHandlerActivity":
                    priorityApps.append(4, shareApp);
                    continue;
                case "com.twitter.composer.ComposerActivity":
                    priorityApps.append(5, shareApp);
                    continue;
                case "com.facebook.messenger.intents.ShareIntentHandler":
                    priorityApps.append(6, shareApp);
                    continue;
                case "com.facebook.lite.composer.activities.ShareIntentAlphabeticalAlias":
                    priorityApps.append(7, shareApp);
                    continue;
                case "com.facebook.mlite.share.view.ShareActivity":
                    priorityApps.append(8, shareApp);
                    continue;
                case "com.facebook.timeline.stagingground.Fb4aProfilePictureShareActivityAlias":
                    priorityApps.append(9, shareApp);
                    continue;
                default:
                    list.add(shareApp);
                    continue;
            }
        }
        // Walking from the highest index down and inserting each entry at position 0 leaves the
        // entries at the front in ascending key order. For example, with keys 0 and 5 present, the
        // key 5 entry is inserted first and the key 0 entry is then placed ahead of it.
        for (int i = priorityApps.size() - 1; i >= 0; i--) {
            if (priorityApps.valueAt(i) != null) {
                list.add(0, priorityApps.valueAt(i));
            }
        }
        // The adapter receives the ordered list along with url and name.
        ShareAppAdapter shareAppAdapter = new ShareAppAdapter(list, getActivity(), url, name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        shareAppsList.setLayoutManager(layoutManager);
        shareAppsList.setAdapter(shareAppAdapter);
    }


}
