/*
 * Checks TActivity under Robolectric. It requests the permissions listed in EXTRA_PERMISSIONS and
 * passes the granted and denied lists to the listener held by BcSdk. It then either finishes or
 * keeps a dialog open, which happens when EXTRA_FORCEALL is set and something was denied, or when
 * the system asks for a rationale. Each test's listener stores the two lists in fields for later
 * assertions. The system's answer is simulated by calling onRequestPermissionsResult directly with
 * each permission's current grant state.
 */
package com.ralveren.basic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralveren.basic.BcSdk;
import com.ralveren.basic.R;
import com.ralveren.basic.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TActivityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private List<String> mGranted;
    private List<String> mDenied;

    @Before
    public void setUp() {
        // Replaces the static listener before every test, so this test's fields only receive
        // results from this test's activities.
        BcSdk.setPermissionListener(new BcSdk.OnPermissionListener() {
            @Override
            public void onPermissionResult(List<String> grantList, List<String> nograntList) {
                mGranted = grantList;
                mDenied = nograntList;
            }
        });
        // Only CAMERA is granted, so a request for CAMERA and READ_CONTACTS splits into one
        // granted entry and one denied entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
    }

    private TActivity start(ArrayList<String> permissions, boolean forceAll) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TActivity.class);
        if(permissions != null) {
            intent.putStringArrayListExtra(Constant.EXTRA_PERMISSIONS, permissions);
        }
        // The flag is put on every start, false included, so each case states the force-all choice
        // explicitly.
        intent.putExtra(Constant.EXTRA_FORCEALL, forceAll);
        return Robolectric.buildActivity(TActivity.class, intent).setup().get();
    }

    /** Starts the request for CAMERA and READ_CONTACTS and lets the system answer it. */
    private TActivity requestAndAnswer(boolean forceAll) {
        TActivity activity = start(new ArrayList<>(Arrays.asList(CAMERA, CONTACTS)), forceAll);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, CONTACTS}, request.requestedPermissions);
        // Takes the system's permission screen off the started list.
        shadowOf(activity).getNextStartedActivity();
        // Builds the answer from checkSelfPermission. With the grants from setUp, CAMERA yields
        // PERMISSION_GRANTED and READ_CONTACTS yields PERMISSION_DENIED, the same split the
        // listener is then expected to report.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Passes back the request code the activity used, so the answer is matched to the
        // activity's own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    @Test
    public void reportsGrantedAndDeniedToListenerAndFinishes() {
        TActivity activity = requestAndAnswer(false);
        assertEquals(Collections.singletonList(CAMERA), mGranted);
        assertEquals(Collections.singletonList(CONTACTS), mDenied);
        assertTrue(activity.isFinishing());
        // With force-all off and no rationale requested, no dialog should have been shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forceAllWithOneDeniedShowsSettingsDialog() {
        TActivity activity = requestAndAnswer(true);
        assertEquals(Collections.singletonList(CONTACTS), mDenied);
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button must open this app's details page, addressed by a package: URI, and
        // also finish the activity.
        dialog.findViewById(R.id.bs_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        assertTrue(activity.isFinishing());

        // A second run checks the other button. Cancel finishes the activity too but starts
        // nothing. The null check relies on requestAndAnswer having already taken the permission
        // screen off the started list.
        activity = requestAndAnswer(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With nothing denied, force-all has nothing to insist on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        // Both permissions are now granted, so the denied list is empty and the activity finishes
        // even with force-all on.
        assertTrue(requestAndAnswer(true).isFinishing());
    }

    @Test
    public void rationaleShowsDialogWithoutForceAll() {
        // Marks READ_CONTACTS as needing a rationale. That alone keeps the activity open with a
        // dialog, even though force-all is off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(CONTACTS, true);
        TActivity activity = requestAndAnswer(false);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyOrMissingListFinishesAtOnceAskingNothing() {
        // Both an empty list and a missing extra must finish the activity at once, with force-all
        // on, and no permission request is ever recorded.
        for (TActivity activity : Arrays.asList(start(new ArrayList<String>(), true), start(null, true))) {
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(activity).getLastRequestedPermission());
        }
    }
}
