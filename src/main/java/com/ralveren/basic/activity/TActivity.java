/*
 * Requests the runtime permissions passed in its intent and reports the outcome to the listener
 * held by BcSdk. onCreate reads the permission list and the force-all flag, then asks the system
 * for them. It finishes at once if the list is missing or empty, or if the request throws. When
 * the result comes back, each permission is checked again and sorted into granted and denied. The
 * activity then either finishes or shows a dialog that leads to the app's system settings page.
 * The listener is called on every result callback, whichever branch ran.
 */
package com.ralveren.basic.activity;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralveren.basic.BcSdk;
import com.ralveren.basic.R;
import com.ralveren.basic.constant.Constant;
import com.ralveren.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TActivity extends FragmentActivity {
    /**
     * Only results carrying this code are evaluated; any other code just finishes the activity.
     */
    private static final int REQUESTCODE = 291;
    private List<String> mPermissionList = null;
    /**
     * When true, a single denied permission is enough to keep the activity open and show the
     * settings dialog instead of finishing.
     */
    private boolean mForceAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            mPermissionList = intent.getStringArrayListExtra(Constant.EXTRA_PERMISSIONS);
            mForceAll = intent.getBooleanExtra(Constant.EXTRA_FORCEALL, false);
        }
        if(mPermissionList != null && !mPermissionList.isEmpty()) {
            String[] permissions = new String[mPermissionList.size()];
            mPermissionList.toArray(permissions);
            boolean needFinish = false;
            try {
                ActivityCompat.requestPermissions(TActivity.this, permissions, REQUESTCODE);
            } catch (Exception | Error ex){
                needFinish = true;
            }
            if(needFinish) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> grantList = new ArrayList<>();
        List<String> nograntList = new ArrayList<>();
        if(requestCode == REQUESTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean shouldShow = false;
                // Sorting uses a fresh checkSelfPermission for each permission rather than
                // grantResults, so the lists reflect the current state.
                for (String permission : permissions) {
                    if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        grantList.add(permission);
                    } else if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                        nograntList.add(permission);
                    }
                    // A single permission for which the system suggests showing a rationale is
                    // enough to force the dialog.
                    if(shouldShowRequestPermissionRationale(permission)) {
                        shouldShow = true;
                    }
                }
                // Finishes only when no rationale is due and either force-all is off or nothing
                // was denied. With force-all on, one denial and no rationale, the dialog appears;
                // with force-all off, one denial and a rationale due, it also appears.
                if(!shouldShow && (!mForceAll || nograntList.isEmpty())) {
                    finish();
                } else {
                    showDialogForUser();
                }
            } else {
                // Below API 23 (M) the lists stay empty, so the listener receives two empty lists.
                finish();
            }
        } else {
            finish();
        }
        // Runs after the finish-or-dialog decision and for any request code, so the listener may
        // receive empty lists.
        if(BcSdk.getPermissionListener() != null) {
            BcSdk.getPermissionListener().onPermissionResult(grantList, nograntList);
        }
    }

    /**
     * The dialog can't be cancelled by back press or an outside touch, so the user must tap a
     * button. Both buttons dismiss it and finish the activity; the settings button first opens
     * this app's details page.
     */
    private void showDialogForUser() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bs_permission_tip, null);
        dialog.setContentView(view);
        TextView cancelView = view.findViewById(R.id.bs_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        TextView settingsView = view.findViewById(R.id.bs_settings);
        cancelView.setTextColor(getTextColor());
        settingsView.setTextColor(getTextColor());
        cancelView.setTextSize(COMPLEX_UNIT_PX, getTextSize());
        settingsView.setTextSize(COMPLEX_UNIT_PX, getTextSize());
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 90% of the screen width.
        lp.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9f);
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @ColorInt
    private int getTextColor() {
        try {
            TypedArray array = obtainStyledAttributes(android.R.style.Theme_DeviceDefault, new int[]{android.R.attr.colorAccent});
            @ColorInt int color = array.getColor(0, Color.BLACK);
            array.recycle();
            return color;
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Reads the text size from the device-default theme, falling back to 16dp converted to pixels
     * by Utils.dp2px. Callers apply the result with COMPLEX_UNIT_PX, so it is not scaled again.
     */
    private float getTextSize() {
        try {
            TypedArray array = obtainStyledAttributes(android.R.style.Theme_DeviceDefault, new int[]{android.R.attr.textSize});
            float size = array.getDimension(0, Utils.dp2px(this, 16));
            array.recycle();
            return size;
        } catch (Exception e) {
            return Utils.dp2px(this, 16);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with no transition animation.
        overridePendingTransition(0, 0);
    }
}
