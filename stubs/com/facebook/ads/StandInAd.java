// Plain stand-in shared by the ad SDK stand-ins (Facebook Audience Network, AdMob, Unity Ads) used for the build here; not the vendor's code.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The banner strip and the full-screen "Ad" screen the stand-ins show, and the main-looper post
 * their callbacks go through.
 */
public class StandInAd extends FrameLayout {

    public StandInAd(Context context) {
        super(context);
    }

    /** The loaded banner: a coloured strip heightDp high with the word "Ad". */
    protected void showStrip(int heightDp) {
        if (getChildCount() == 0) {
            TextView strip = label(getContext(), 18);
            strip.setBackgroundColor(0xFFFFC107);
            strip.setTextColor(Color.BLACK);
            addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(heightDp * getResources().getDisplayMetrics().density)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Like a banner, the strip takes the whole width it is offered.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Puts up the full-screen "Ad" screen with a Close button; onClose runs once it is gone. */
    public static void showScreen(Context context, final Runnable onClose) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0xFF263238);
        TextView word = label(context, 64);
        word.setTextColor(Color.WHITE);
        root.addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        dialog.setContentView(root);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onClose != null)
                    onClose.run();
            }
        });
        dialog.show();
    }

    /** Runs r on the main looper, where the networks deliver their callbacks. */
    public static void onMainLooper(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static TextView label(Context context, float sizeSp) {
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(sizeSp);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
