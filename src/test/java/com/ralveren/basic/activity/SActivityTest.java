/*
 * Checks SActivity under Robolectric: the EXTRA_TIP_POS extra picks the root layout's vertical
 * gravity, the title and icon come from the app's own label and icon, a tap on the root finishes
 * the activity, and a timer finishes it on its own. Each case builds a fresh activity from its own
 * intent, so nothing carries over from one start to the next.
 */
package com.ralveren.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveren.basic.R;
import com.ralveren.basic.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SActivityTest {
    /**
     * A null position leaves the extra off the intent, which is how the missing-position case is
     * driven. setup() takes the activity through create, start and resume, so its views exist when
     * the test reads them.
     */
    private static SActivity start(Integer pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SActivity.class);
        if(pos != null) {
            intent.putExtra(Constant.EXTRA_TIP_POS, pos.intValue());
        }
        return Robolectric.buildActivity(SActivity.class, intent).setup().get();
    }

    private static int verticalGravity(SActivity activity) {
        RelativeLayout root = activity.findViewById(R.id.rootview);
        // Masking drops the horizontal bits, so a root gravity of CENTER_VERTICAL |
        // CENTER_HORIZONTAL still compares equal to CENTER_VERTICAL.
        return root.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    @Test
    public void showsAppLabelAndIconAtGivenPositionAndClosesOnTap() {
        Drawable icon = new ColorDrawable(Color.BLUE);
        // Registers a known drawable as this app's icon, so the icon check below can test by
        // identity that the activity shows this exact object.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(RuntimeEnvironment.getApplication().getPackageName(), icon);
        int[] expected = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        SActivity activity = null;
        // Position 0 maps to TOP, 1 to CENTER_VERTICAL and 2 to BOTTOM. The activity left in the
        // variable is the one from position 2, and the label, icon and tap checks run on it.
        for (int pos = 0; pos < expected.length; pos++) {
            activity = start(pos);
            assertEquals(expected[pos], verticalGravity(activity));
        }
        PackageManager pm = activity.getPackageManager();
        assertEquals(activity.getApplicationInfo().loadLabel(pm).toString(),
                ((TextView) activity.findViewById(R.id.bs_title)).getText().toString());
        assertSame(icon, ((ImageView) activity.findViewById(R.id.bs_icon)).getDrawable());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.rootview).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outOfRangeOrMissingPositionPicksOneOfTheThree() {
        // For 7, -1 and a missing extra, the gravity is not pinned to one value. It only has to be
        // one of the three that the valid positions give.
        for (Integer pos : Arrays.asList(7, -1, null)) {
            int gravity = verticalGravity(start(pos));
            assertTrue(gravity == Gravity.TOP || gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.BOTTOM);
        }
    }

    @Test
    public void closesByItselfAfterThreeAndAHalfSeconds() {
        // Only onCreate, which starts the timer: showing the window runs the hand's animation,
        // which moves Robolectric's clock on.
        SActivity activity = Robolectric.buildActivity(SActivity.class).create().get();
        // 3400 ms plus 100 ms brings the clock to 3500 ms, so the activity must still be open just
        // before that point and be finishing once it is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
