/*
 * Builds the header bar, which shows the daily reward countdown and the bonus hints count and
 * opens the shop dialog. Colours and the hint count are read from SettingsParser's static fields
 * when the view is created. Between onResume and onStop the fragment is registered with the
 * DRManager singleton, whose onTimeTick and onTimeFinish callbacks drive the header. The header
 * switches between a countdown state, with the reward_counter background and the timer visible,
 * and a collect state, with the collect_reward background and the timer gone. Tapping the shop
 * button or the timer blurs a snapshot of the activity's root, shows a ShopDialog, and rechecks
 * the reward state when that dialog is dismissed.
 */
package com.renrimex.customComponents;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.renrimex.R;
import com.renrimex.UIApplication;
import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.parsers.SettingsParser;

public class HeaderFragment extends Fragment implements View.OnClickListener, DRObserver {

    /**
     * The field is static, so the lock is shared by every HeaderFragment instance. It is set by a
     * tap that shows the dialog and cleared one second later by the timer below.
     */
    public static boolean shopPressedLock = false;

    ImageView btnShop;
    ImageView imgTimerBgd;

    TextView txtBonusHints;
    AutoResizeTextView txtDailyRewardTimer;

    RelativeLayout rlRoot;
    private long currentCountDownTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_header, container, false);

        // Initialize the daily reward timer
        imgTimerBgd = (ImageView) view.findViewById(R.id.imgTimerBgd);
        txtDailyRewardTimer = (AutoResizeTextView) view.findViewById(R.id.txtDailyRewardTimer);
        // The setting must hold only hex digits, such as RRGGBB or AARRGGBB, because a "#" is
        // added in front. Color.parseColor throws IllegalArgumentException for any other format.
        txtDailyRewardTimer.setTextColor(Color.parseColor("#" + SettingsParser.dailyRewardTimerColor));
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        txtDailyRewardTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIApplication.res.getDimension(R.dimen.timerHeaderTextSize));
        txtBonusHints = (TextView) view.findViewById(R.id.txtBonusHints);
        txtBonusHints.setTextColor(Color.parseColor("#" + SettingsParser.dailyRewardRewardColor));
        txtBonusHints.setText(String.valueOf(SettingsParser.bonusHints));

        btnShop = (ImageView) view.findViewById(R.id.btnShop);

        // Setting up the listeners
        imgTimerBgd.setOnClickListener(this);
        btnShop.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // rlRoot is looked up in the activity, not in the fragment's view. onClick snapshots it,
        // so it must be set before any tap is handled.
        rlRoot = (RelativeLayout) getActivity().findViewById(R.id.rlRoot);

        // Start listening the events from daily rewards
        DRManager.getInstance().onResume(this);

        // The reward state is checked right after registering with the manager. When no reward is
        // available, only the background is reset here, and the timer text waits for the next
        // onTimeTick.
        if (DRManager.getInstance().isDailyRewardAvailable(getContext()))
            dailyRewardAvailable();
        else if (imgTimerBgd != null)
            imgTimerBgd.setBackgroundResource(R.drawable.reward_counter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // This undoes the registration made in onResume, so the manager stops calling back while
        // the fragment is stopped.
        DRManager.getInstance().onStop(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShop || v.getId() == R.id.imgTimerBgd) {

            SoundManager.getInstance(getContext()).playSounds(R.raw.click);

            // Blur active screen and show it of the shopDialog for background
            UIApplication.bluredBgdImage = Utils.getBitmapFromView(rlRoot);
            // The snapshot is blurred with radius 25 and replaces any earlier bitmap in the static
            // UIApplication field. This runs on every qualifying tap, even when the lock then
            // keeps the dialog from showing.
            UIApplication.bluredBgdImage = Utils.blurImage(getActivity(), UIApplication.bluredBgdImage, 25);

            // Initializing and showing the ShopDialog
            final ShopDialog shopDialog = new ShopDialog(getActivity());

            // A second tap within one second finds the lock set and skips showing its newly built
            // dialog.
            if (!shopPressedLock) {
                shopPressedLock = true;
                // Release the lock after one second to ignore repeated taps
                new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        shopPressedLock = false;
                    }
                }.start();
                if (shopDialog != null && !shopDialog.isShowing())
                    shopDialog.show();
            }
            if (shopDialog != null) {
                // The dismiss listener is attached even to a dialog that was never shown. On
                // dismiss, the header re-reads the reward state. In the countdown case, the timer
                // is made visible again, and its text is updated on the next tick.
                shopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (DRManager.getInstance().isDailyRewardAvailable(getContext()))
                            dailyRewardAvailable();
                        else {
                            if (imgTimerBgd != null)
                                imgTimerBgd.setBackgroundResource(R.drawable.reward_counter);

                            txtDailyRewardTimer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

        } else if (v.getId() == R.id.rlTimerHolder) {

        }
    }

    /**
     * Switches the header to the collect state. The null checks cover callbacks that arrive before
     * onCreateView has set the views.
     */
    private void dailyRewardAvailable() {
        if (txtDailyRewardTimer != null)
            txtDailyRewardTimer.setVisibility(View.GONE);
        if (imgTimerBgd != null)
            imgTimerBgd.setBackgroundResource(R.drawable.collect_reward);
    }

    @Override
    public void onTimeTick(long countDownTime) {
        // Each tick stores the remaining time, makes the timer visible again in case the collect
        // state hid it, and formats the value into the text view through Utils.displayTimer.
        currentCountDownTime = countDownTime;
        if (txtDailyRewardTimer != null) {
            txtDailyRewardTimer.setVisibility(View.VISIBLE);
            Utils.displayTimer(countDownTime, txtDailyRewardTimer, false);
        }
    }

    @Override
    public void onTimeFinish() {
        // When the countdown ends, the header moves to the collect state without rechecking
        // availability.
        dailyRewardAvailable();
    }
}
