/*
 * Shows a rating dialog that can't be cancelled, with a five-star bar. Its confirm button opens
 * the store page for a 5-star rating and otherwise signals feedback through OnRateListener.
 * Callers set the starting rating with setRate before the dialog is shown. onCreate clamps that
 * rating, styles the title and buttons from theme attributes with accent-color fallbacks, and
 * widens the window. onRatingChanged relabels the confirm button as the stars change, and onClick
 * dismisses the dialog and routes to one of the three listener callbacks.
 */
package com.ralveren.basic.dialog;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralveren.basic.R;
import com.ralveren.basic.constant.Constant;
import com.ralveren.basic.log.Log;
import com.ralveren.basic.utils.Utils;

public class RateAppDialog extends Dialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private RatingBar mRatingBar;
    private OnRateListener mOnRateListener;
    private TextView mOkView;
    private TextView mTitleView;
    /**
     * The starting rating is read only in onCreate, so setRate must be called before the dialog is
     * first shown.
     */
    private float mRate;
    private static final float MAX_RATE = 5.0f;
    private static final float DEFAULT_RATE = 3.0f;
    public static final String GOOGLE_GMAIL_PKGNAME = "com.google.android.gm";
    public RateAppDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bs_rate_app);
        mRatingBar = findViewById(R.id.ratebar);
        // Whole steps only, so ratings are 1 to 5 and the MAX_RATE checks match exactly.
        mRatingBar.setNumStars(5);
        mRatingBar.setStepSize(1);
        mRatingBar.setOnRatingBarChangeListener(this);
        mOkView = findViewById(R.id.dlg_ok);
        mTitleView = findViewById(R.id.bs_title);
        mTitleView.setTextColor(getTitleTextColor());
        TextView cancelView = findViewById(R.id.dlg_cancel);
        cancelView.setTextColor(getButtonTextColor());
        cancelView.setTextSize(COMPLEX_UNIT_PX, getTextSize());
        cancelView.setOnClickListener(this);
        mOkView.setTextColor(getButtonTextColor());
        mOkView.setTextSize(COMPLEX_UNIT_PX, getTextSize());
        mOkView.setOnClickListener(this);
        updateWindow();
        // An unset or out-of-range rating becomes 3: for example, setRate(0) or setRate(7) gives
        // 3, while 5 is kept.
        if(mRate <= 0 || mRate > MAX_RATE) {
            mRate = DEFAULT_RATE;
        }
        // The change listener and mOkView are set up above, so the callback triggered by this
        // setRating can give the confirm button the right label for the starting rating.
        mRatingBar.setRating(mRate);
    }

    /**
     * Takes effect only after onCreate has found the title view; a call made before the dialog is
     * created is dropped.
     */
    public void setTitle(String title) {
        if(mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @ColorInt
    private int getTitleTextColor() {
        try {
            TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.colorRateTitleText, android.R.attr.textColorPrimary});
            @ColorInt int defaultColor = array.getColor(1, getDefaultColor());
            if(array.hasValue(0)) {
                defaultColor = array.getColor(0, defaultColor);
            }
            array.recycle();
            return defaultColor;
        } catch (Exception e) {
            Log.e("basic", "error : " + e);
            return getDefaultColor();
        }
    }

    @ColorInt
    private int getButtonTextColor() {
        try {
            TypedArray array = getContext().obtainStyledAttributes(new int[]{R.attr.colorRateButtonText});
            @ColorInt int color = array.getColor(0, getDefaultColor());
            array.recycle();
            return color;
        } catch (Exception e) {
            Log.e("basic", "error : " + e);
            return getDefaultColor();
        }
    }

    @ColorInt
    private int getDefaultColor() {
        try {
            TypedArray array = getContext().obtainStyledAttributes(android.R.style.Theme_DeviceDefault, new int[]{android.R.attr.colorAccent});
            @ColorInt int color = array.getColor(0, Color.BLACK);
            array.recycle();
            return color;
        } catch (Exception e) {
            Log.e("basic", "error : " + e);
            return Color.BLACK;
        }
    }

    /**
     * Reads textSize from the dialog context's own theme and falls back to 16dp in pixels; callers
     * apply it as raw pixels.
     */
    private float getTextSize() {
        try {
            TypedArray array = getContext().obtainStyledAttributes(new int[]{android.R.attr.textSize});
            float size = array.getDimension(0, Utils.dp2px(getContext(), 16));
            array.recycle();
            return size;
        } catch (Exception e) {
            return Utils.dp2px(getContext(), 16);
        }
    }

    private void updateWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The dialog takes 95% of the screen width.
        lp.width = (int)(dm.widthPixels * 0.95f);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before routing, so every listener callback runs with it already
        // closed.
        dismiss();
        if(v.getId() == R.id.dlg_ok) {
            // Five stars opens the store and then calls onRateUs; any lower rating calls only
            // onFeedback.
            if(mRatingBar.getRating() == MAX_RATE) {
                gotoGooglePlay();
                if (mOnRateListener != null) {
                    mOnRateListener.onRateUs();
                }
            } else {
                if (mOnRateListener != null) {
                    mOnRateListener.onFeedback();
                }
            }
        } else if(v.getId() == R.id.dlg_cancel) {
            if(mOnRateListener != null){
                mOnRateListener.onCancel();
            }
        }
    }

    /**
     * Opens the market URI inside the store app when that app is installed, and otherwise the web
     * URL with any handler. A failure to start either is silently ignored.
     */
    private void gotoGooglePlay() {
        try {
            Intent intent;
            if(Utils.isInstalled(getContext(), Constant.GOOGLE_PLAY_PKGNAME)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.MARKET_PREFIX + getContext().getPackageName()));
                intent.setPackage(Constant.GOOGLE_PLAY_PKGNAME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.GOOGLE_PLAY_PREFIX + getContext().getPackageName()));
            }
            getContext().startActivity(intent);
        }catch (Exception e){
        }
    }

    public void setOnRateListener(OnRateListener l) {
        mOnRateListener = l;
    }

    public void setRate(float rate) {
        mRate = rate;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Uses the same exact 5-star test as onClick, so the button label always matches the
        // action a tap will take.
        if(rating == MAX_RATE) {
            mOkView.setText(R.string.bs_rate_us);
        } else {
            mOkView.setText(R.string.bs_feedback);
        }
    }

    /**
     * One callback for each outcome: a 5-star confirmation, a lower-rated confirmation, and
     * cancel.
     */
    public interface OnRateListener {
        public void onRateUs();
        public void onFeedback();
        public void onCancel();
    }
}
