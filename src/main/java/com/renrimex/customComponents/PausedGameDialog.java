package com.renrimex.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.renrimex.R;
import com.renrimex.UIApplication;
import com.renrimex.helpers.SoundManager;

/**
 * Full-screen pause screen over the blurred game. The activity that opens it must implement
 * IOnPausedDialogChanges; it is told on every dismiss so it can restart its clock.
 */
public class PausedGameDialog extends Dialog implements View.OnClickListener {

    public interface IOnPausedDialogChanges {
        void onPausedDialogDismiss();
    }

    Activity activity;
    TextView btnSound;

    public PausedGameDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
        setContentView(R.layout.dialog_paused);
        if (UIApplication.bluredBgdImage != null)
            getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), UIApplication.bluredBgdImage));

        btnSound = (TextView) findViewById(R.id.btnDlgSound);
        btnSound.setText(UIApplication.soundOn ? R.string.dlgSoundOn : R.string.dlgSoundOff);
        btnSound.setOnClickListener(this);
        findViewById(R.id.btnDlgResume).setOnClickListener(this);
        findViewById(R.id.btnDlgBackToSetup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDlgSound) {
            UIApplication.soundOn = !UIApplication.soundOn;
            UIApplication.editor.putBoolean("soundOn", UIApplication.soundOn).apply();
            SoundManager.getInstance(activity).setSoundState(UIApplication.soundOn);
            btnSound.setText(UIApplication.soundOn ? R.string.dlgSoundOn : R.string.dlgSoundOff);
        } else if (v.getId() == R.id.btnDlgResume) {
            dismiss();
        } else if (v.getId() == R.id.btnDlgBackToSetup) {
            // With the dialog gone, the game's own back handling saves, notifies and finishes.
            dismiss();
            activity.onBackPressed();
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
        SoundManager.getInstance(activity).playSounds(R.raw.popup_out);
        ((IOnPausedDialogChanges) activity).onPausedDialogDismiss();
    }
}
