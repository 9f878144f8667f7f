package com.renrimex.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.renrimex.R;
import com.renrimex.UIApplication;

/**
 * Asks for the player's name shown on the leaderboard; the name is kept in prefs under "playerName".
 */
public class ChangeNameDialog extends Dialog implements View.OnClickListener {

    /** Blurred snapshot of the screen that opened the leaderboard, set by the caller. */
    public static Bitmap bmpBlurredBgdImage;

    public interface OnNameChangedListener {
        void onNameChanged(String name);
    }

    Activity activity;
    OnNameChangedListener listener;
    EditText etPlayerName;

    public ChangeNameDialog(Activity activity, OnNameChangedListener listener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_name);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (bmpBlurredBgdImage != null) {
            findViewById(R.id.flChangeNameRoot).setBackground(new BitmapDrawable(activity.getResources(), bmpBlurredBgdImage));
        }

        etPlayerName = (EditText) findViewById(R.id.etPlayerName);
        etPlayerName.setText(UIApplication.prefs.getString("playerName", ""));
        etPlayerName.setSelection(etPlayerName.getText().length());

        findViewById(R.id.btnNameOk).setOnClickListener(this);
        findViewById(R.id.btnNameCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNameCancel) {
            cancel();
            return;
        }
        String name = etPlayerName.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(activity, activity.getString(R.string.changeNameEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        UIApplication.editor.putString("playerName", name).commit();
        dismiss();
        if (listener != null) {
            listener.onNameChanged(name);
        }
    }
}
