/*
 * Checks RateAppDialog shown over a plain Activity. The rating set before show fills the rating
 * bar and picks the OK button's text. At five stars, OK dismisses the dialog and opens the store
 * page for this app. Below five, OK only calls onFeedback. Cancel dismisses the dialog and calls
 * onCancel. Every listener call is recorded by name in mCalls, so each test can assert the exact
 * sequence of calls.
 */
package com.ralveren.basic.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralveren.basic.R;
import com.ralveren.basic.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {
    private Activity mActivity;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RateAppDialog show(float rate) {
        RateAppDialog dialog = new RateAppDialog(mActivity);
        dialog.setRate(rate);
        dialog.setOnRateListener(new RateAppDialog.OnRateListener() {
            @Override
            public void onRateUs() {
                mCalls.add("rateUs");
            }

            @Override
            public void onFeedback() {
                mCalls.add("feedback");
            }

            @Override
            public void onCancel() {
                mCalls.add("cancel");
            }
        });
        dialog.show();
        return dialog;
    }

    private static String text(RateAppDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static float stars(RateAppDialog dialog) {
        return ((RatingBar) dialog.findViewById(R.id.ratebar)).getRating();
    }

    @Test
    public void fiveStarsRateUsOpensStoreApp() {
        // Installing a package named Constant.GOOGLE_PLAY_PKGNAME makes the store app count as
        // installed. That routes the rate-us click to the market URI, with the intent pinned to
        // that package.
        PackageInfo store = new PackageInfo();
        store.packageName = Constant.GOOGLE_PLAY_PKGNAME;
        shadowOf(mActivity.getPackageManager()).installPackage(store);
        RateAppDialog dialog = show(5);
        // Called after show(), so this also checks that the title view already on screen takes the
        // new text.
        dialog.setTitle("Rate me");
        assertEquals("Rate me", text(dialog, R.id.bs_title));
        // A delta of 0 requires the rating of 5 to come through exactly, not rounded or clamped.
        assertEquals(5f, stars(dialog), 0f);
        assertEquals(mActivity.getString(R.string.bs_rate_us), text(dialog, R.id.dlg_ok));
        dialog.findViewById(R.id.dlg_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Constant.MARKET_PREFIX + mActivity.getPackageName(), intent.getDataString());
        assertEquals(Constant.GOOGLE_PLAY_PKGNAME, intent.getPackage());
        assertEquals(Collections.singletonList("rateUs"), mCalls);
    }

    @Test
    public void withoutStoreAppRateUsOpensWebStore() {
        // With no store package installed, the same click falls back to the web store address and
        // leaves the intent's package unset.
        show(5).findViewById(R.id.dlg_ok).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Constant.GOOGLE_PLAY_PREFIX + mActivity.getPackageName(), intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void belowFiveAsksFeedbackAndOpensNoStore() {
        RateAppDialog dialog = show(2);
        assertEquals(mActivity.getString(R.string.bs_feedback), text(dialog, R.id.dlg_ok));
        dialog.findViewById(R.id.dlg_ok).performClick();
        assertEquals(Collections.singletonList("feedback"), mCalls);
        // Feedback only goes to the listener. The dialog itself starts no activity.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void outOfRangeRateBecomesThreeAndCancelCallsOnCancel() {
        // Ratings of 0 and 9 both come back as 3 stars. These two values do not fix where the
        // accepted range starts or ends.
        assertEquals(3f, stars(show(0)), 0f);
        RateAppDialog dialog = show(9);
        assertEquals(3f, stars(dialog), 0f);
        dialog.findViewById(R.id.dlg_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Only the second dialog's cancel is recorded, because the first dialog, shown with 0, is
        // never clicked.
        assertEquals(Arrays.asList("cancel"), mCalls);
    }
}
