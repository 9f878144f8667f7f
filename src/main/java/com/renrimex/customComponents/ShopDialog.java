package com.renrimex.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drmanager.helpers.DRManager;
import com.renrimex.Constants;
import com.renrimex.R;
import com.renrimex.UIApplication;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.parsers.SettingsParser;

/**
 * Full-screen shop over the blurred screen: collect the daily reward or watch a rewarded video.
 * A finished video pays when the shop gets the focus back or closes, unless the game activity
 * already paid it in its onResume (it clears AdHelper.isRewarded).
 */
public class ShopDialog extends Dialog implements View.OnClickListener {

    public interface IOnShopDialogChanges {
        void onShopDialogDismiss();
    }

    Activity activity;
    IOnShopDialogChanges shopDialogChangesListener;
    TextView txtShopHints, btnCollectReward;

    public ShopDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        setContentView(R.layout.dialog_shop);
        if (UIApplication.bluredBgdImage != null)
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), UIApplication.bluredBgdImage));

        txtShopHints = (TextView) findViewById(R.id.txtShopHints);
        btnCollectReward = (TextView) findViewById(R.id.btnDlgCollectReward);
        btnCollectReward.setText(activity.getString(R.string.dlgCollectReward, SettingsParser.bonusHints));
        btnCollectReward.setOnClickListener(this);
        TextView btnWatchVideo = (TextView) findViewById(R.id.btnDlgWatchVideo);
        btnWatchVideo.setText(activity.getString(R.string.dlgWatchVideo, Constants.WATCH_VIDEO_REWARD_HINTS));
        btnWatchVideo.setOnClickListener(this);
        findViewById(R.id.btnDlgCloseShop).setOnClickListener(this);
        refresh();
    }

    public void setShopDialogChangesListener(IOnShopDialogChanges listener) {
        shopDialogChangesListener = listener;
    }

    void refresh() {
        txtShopHints.setText(activity.getString(R.string.dlgShopHints, UIApplication.numOfHints));
        btnCollectReward.setEnabled(DRManager.getInstance().isDailyRewardAvailable(activity));
    }

    void checkVideoReward() {
        UIApplication.isRewardVideoStarted = false;
        if (AdHelper.isRewarded) {
            AdHelper.isRewarded = false;
            Utils.addRewardHints(activity, true, Constants.WATCH_VIDEO_REWARD_HINTS);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDlgCollectReward) {
            if (DRManager.getInstance().isDailyRewardAvailable(activity)) {
                Utils.addRewardHints(activity, true, SettingsParser.bonusHints);
                DRManager.getInstance().collectReward(activity);
            }
            refresh();
        } else if (v.getId() == R.id.btnDlgWatchVideo) {
            if (AdHelper.isVideoReady()) {
                UIApplication.isRewardVideoStarted = true;
                // The video shows over this dialog's activity, not the last one AdHelper was handed.
                AdHelper.getInstance(activity);
                AdHelper.showRewardedVideo();
            } else {
                Toast.makeText(activity, R.string.rewardVideoUnavailable, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btnDlgCloseShop) {
            dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The focus comes back when the video's screen closes.
        if (hasFocus) {
            checkVideoReward();
            refresh();
        }
    }

    @Override
    public void show() {
        super.show();
        SoundManager.getInstance(activity).playSounds(R.raw.popup_in);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        checkVideoReward();
        SoundManager.getInstance(activity).playSounds(R.raw.popup_out);
        if (shopDialogChangesListener != null)
            shopDialogChangesListener.onShopDialogDismiss();
    }
}
