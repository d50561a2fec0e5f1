package com.pridetra;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridetra.fragments.ShareBottomSheet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a fact picture through the storage permission, the app sheet and the FileProvider.
 * Native graphics: Glide decodes RGB_565 bitmaps, which the legacy Canvas cannot draw.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestSupport {

    /**
     * The permission array passed back with each simulated permission result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Null when no share sheet is attached, which is how the first test proves the sheet stayed
     * closed without permission.
     */
    private static ShareBottomSheet sheet(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareBottomSheet) {
                return (ShareBottomSheet) fragment;
            }
        }
        return null;
    }

    /** Registers an app whose activity takes ACTION_SEND of image/*. */
    private static void registerImageTarget(String packageName, String activityName, String label) {
        // Activity, application info and label are all filled, since the sheet shows the label and
        // the send intent names both package and class.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        Intent send = new Intent(Intent.ACTION_SEND, null);
        send.setType("image/*");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(send, info);
    }

    @Test
    public void withoutStoragePermissionShareRequestsItAndToastsTheAnswer() {
        seedFacts(1);
        MainActivity activity = startApp();
        // Row 2 is the first fact, after the two intro cards a first start shows.
        feedRow(activity, 2).findViewById(R.id.share_fact_section).performClick();
        idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 0 is the request code the simulated results below are delivered with.
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(sheet(activity));

        // Granting only toasts a hint to tap again; the sheet does not open until the next tap.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted Click Again", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Required Premission denied", ShadowToast.getTextOfLatestToast());
        // Toasts are reset so the last check proves an empty grant array, as from a cancelled
        // request, raises the denied toast itself instead of matching the previous one.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(0, STORAGE, new int[0]);
        assertEquals("Required Premission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withPermissionSheetListsKnownAppsFirstAndSendsTheFramedPicture() throws Exception {
        seedFacts(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The gallery app is registered first, yet the other package appears at position 0, so the
        // sheet ranks known apps ahead of others whatever the registration order.
        registerImageTarget("org.example.gallery", "org.example.gallery.ShareActivity", "Gallery");
        registerImageTarget("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        MainActivity activity = startApp();
        feedRow(activity, 2).findViewById(R.id.share_fact_section).performClick();
        idle();

        RecyclerView apps = sheet(activity).getView().findViewById(R.id.share_app_list);
        assertEquals(2, apps.getAdapter().getItemCount());
        View first = apps.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Collections.singletonList("WhatsApp"), texts(first));
        assertEquals(Collections.singletonList("Gallery"), texts(apps.findViewHolderForAdapterPosition(1).itemView));
        first.findViewById(R.id.share_app_row).performClick();
        idleWithThreads();

        // inJustDecodeBounds reads only the header, so the type and 1080 by 1350 size are checked
        // without decoding the pixels.
        File shared = new File(Environment.getExternalStorageDirectory(), "PrideTra/share.jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shared.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1080, bounds.outWidth);
        assertEquals(1350, bounds.outHeight);

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        assertEquals("com.whatsapp.ContactPicker", send.getComponent().getClassName());
        // The stream is a content URI under the app's FileProvider authority, ending in the file's
        // name, not a file URI to the external path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.pridetra.provider", uri.getAuthority());
        assertEquals("share.jpg", uri.getLastPathSegment());
    }
}
