package com.renrimex.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrimex.R;

/**
 * Asks for a rating. Its counts live in the given prefs: show() counts a call and shows only once
 * enough calls and hours since the first call have passed. A rating at or above minStarsForStore
 * opens the store page, a lower one offers a feedback e-mail; once rated it never shows again.
 */
public class RaterDialog extends Dialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    Activity activity;
    SharedPreferences prefs;
    float hoursToWait;
    int callsBeforeShow, minStarsForStore;
    String ratingError, feedbackSubject, feedbackMail, feedbackPopupMessage, feedbackDialogSubject,
            yesButton, noButton, writeFeedbackText, feedbackError;

    public RaterDialog(Activity activity, SharedPreferences prefs, float hoursToWait, int callsBeforeShow,
                       int minStarsForStore, String ratePopupMessage, String ratingError, String feedbackSubject,
                       String feedbackMail, String feedbackPopupMessage, String feedbackDialogSubject,
                       String yesButton, String noButton, String writeFeedbackText, String feedbackError) {
        super(activity);
        this.activity = activity;
        this.prefs = prefs;
        this.hoursToWait = hoursToWait;
        this.callsBeforeShow = callsBeforeShow;
        this.minStarsForStore = minStarsForStore;
        this.ratingError = ratingError;
        this.feedbackSubject = feedbackSubject;
        this.feedbackMail = feedbackMail;
        this.feedbackPopupMessage = feedbackPopupMessage;
        this.feedbackDialogSubject = feedbackDialogSubject;
        this.yesButton = yesButton;
        this.noButton = noButton;
        this.writeFeedbackText = writeFeedbackText;
        this.feedbackError = feedbackError;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rater);
        ((TextView) findViewById(R.id.txtRaterMessage)).setText(ratePopupMessage);
        ((RatingBar) findViewById(R.id.rbRater)).setOnRatingBarChangeListener(this);
        TextView btnLater = (TextView) findViewById(R.id.btnRaterLater);
        btnLater.setText(noButton);
        btnLater.setOnClickListener(this);
    }

    @Override
    public void show() {
        if (prefs.getBoolean("raterRated", false))
            return;
        long now = System.currentTimeMillis();
        long firstCall = prefs.getLong("raterFirstCall", now);
        int calls = prefs.getInt("raterCalls", 0) + 1;
        prefs.edit().putLong("raterFirstCall", firstCall).putInt("raterCalls", calls).apply();
        if (calls >= callsBeforeShow && now - firstCall >= hoursToWait * 3600000f)
            super.show();
    }

    // Not now: the counting starts again.
    @Override
    public void onClick(View v) {
        prefs.edit().remove("raterFirstCall").remove("raterCalls").apply();
        dismiss();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (!fromUser)
            return;
        prefs.edit().putBoolean("raterRated", true).apply();
        dismiss();
        if (rating >= minStarsForStore)
            openStore();
        else
            new AlertDialog.Builder(activity).setTitle(feedbackDialogSubject).setMessage(feedbackPopupMessage)
                    .setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendFeedback();
                        }
                    })
                    .setNegativeButton(noButton, null).show();
    }

    void openStore() {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(activity, ratingError, Toast.LENGTH_LONG).show();
            }
        }
    }

    void sendFeedback() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));
        mail.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
        mail.putExtra(Intent.EXTRA_TEXT, writeFeedbackText);
        try {
            activity.startActivity(mail);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, feedbackError, Toast.LENGTH_LONG).show();
        }
    }
}
