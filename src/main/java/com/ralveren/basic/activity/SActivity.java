/*
 * Shows a short, full-screen, dimmed tip with the app's notification-listener label, the app icon
 * and a blinking hand image, then closes itself. onCreate picks the vertical placement from an
 * intent extra or at random, fills the views and sizes the window. It then posts the activity
 * itself as a Runnable, so run() finishes it after 3.5 seconds. A tap on the root view finishes it
 * sooner, and both paths go through the overridden finish(), which fades the screen out.
 */
package com.ralveren.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveren.basic.R;
import com.ralveren.basic.constant.Constant;

import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class SActivity extends Activity implements Runnable, OnClickListener {
    private RelativeLayout mRootView;

    /**
     * Indexed by the tip-position extra: 0 is top, 1 is center and 2 is bottom.
     */
    private static final int[] GRAVITY = {Gravity.TOP, Gravity.CENTER, Gravity.BOTTOM};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_tiplayout);
        Intent intent = getIntent();
        // The default of GRAVITY.length (3) lies outside 0..2, so a missing intent or extra falls
        // through to the random placement below.
        int pos = GRAVITY.length;
        if(intent != null) {
            pos = intent.getIntExtra(Constant.EXTRA_TIP_POS, GRAVITY.length);
        }
        mRootView = findViewById(R.id.rootview);
        mRootView.setOnClickListener(this);
        // A random gravity is chosen first and replaced only when pos is a valid index. For
        // example, pos 1 gives CENTER, while pos 3 or -1 keeps the random choice.
        int gravity = GRAVITY[new Random(System.currentTimeMillis()).nextInt(GRAVITY.length)];
        if(pos >= 0 && pos <= 2) {
            gravity = GRAVITY[pos];
        }
        mRootView.setGravity(gravity);
        updateView();
        updateWindow();
        // Runs this activity's run() on the main thread after 3500 ms, which closes the tip unless
        // a tap has already closed it.
        new Handler().postDelayed(this, 3500);
    }

    @Override
    public void run() {
        finish();
    }

    private void updateView() {
        ImageView imageView = findViewById(R.id.bs_icon);
        TextView textView = findViewById(R.id.bs_title);
        textView.setText(getNotificationListenerLabel());
        // The activity name is null, so the application icon is what is used; if it can't be
        // loaded, the view gets a null drawable.
        imageView.setImageDrawable(getAppDrawable(getPackageName(), null));
        ImageView clickView = findViewById(R.id.hand_click);
        // Fades from invisible to opaque over 1 s, then reverses, with 3 repeats: four passes of
        // about 4 s in total, so the 3.5 s auto-close cuts it short.
        AlphaAnimation animation = new AlphaAnimation(0, 1.00f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(3);
        clickView.startAnimation(animation);
    }

    /**
     * Asks the package manager for services in this package that handle the notification-listener
     * action and takes the label of the first match. If there is none, or the label is empty, it
     * falls back to the application label. It returns null when both lookups fail, because
     * exceptions are swallowed.
     */
    private String getNotificationListenerLabel() {
        String name = null;
        PackageManager pm = getPackageManager();
        try {
            Intent listenerIntent = new Intent(NotificationListenerService.SERVICE_INTERFACE);
            listenerIntent.setPackage(getPackageName());
            List<ResolveInfo> infoList = pm.queryIntentServices(listenerIntent, 0);
            if (infoList != null && !infoList.isEmpty()) {
                name = infoList.get(0).serviceInfo.loadLabel(pm).toString();
            }
        } catch (Exception e) {
        }
        if(!TextUtils.isEmpty(name)) {
            return name;
        }
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);
            name = appInfo.loadLabel(pm).toString();
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * The activity-icon lookup runs only when the application icon is null. Any exception leaves
     * the result null.
     */
    private Drawable getAppDrawable(String packageName, String activityName) {
        Drawable drawable = null;
        PackageManager pm = getPackageManager();
        try {
            drawable = pm.getApplicationIcon(packageName);
            if(drawable == null) {
                drawable = pm.getActivityIcon(new ComponentName(packageName, activityName));
            }
        } catch (Exception e) {
        }
        return drawable;
    }

    /**
     * Sizes the window to the full display in pixels and dims whatever is behind it to 70%.
     */
    private void updateWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        lp.dimAmount = 0.7f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the exit uses the platform fade-out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
