// Small working replacement of the daily-reward library used for the build here; not the vendor's code.
package com.drmanager.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Counts down to the next daily reward. The reward time is kept in preferences, so the countdown
 * goes on across restarts; while the app runs, observers get a tick each second and, at zero,
 * one notification is posted and onTimeFinish is called.
 */
public class DRManager {

    private static final String PREFS = "dr_manager", NEXT_REWARD = "nextRewardTime", NOTIFIED = "notifiedRewardTime";
    private static final String CHANNEL_ID = "daily_reward";
    private static final int NOTIFICATION_ID = 1;

    private static DRManager instance;

    private final ArrayList<DRObserver> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private long bonusMillis;
    private int iconRes, soundRes;
    private String title, message, ticker;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            long remaining = remainingMillis(context);
            if (remaining > 0) {
                for (DRObserver observer : new ArrayList<>(observers))
                    observer.onTimeTick(remaining);
                handler.postDelayed(this, 1000);
            } else {
                finish();
            }
        }
    };

    public static synchronized DRManager getInstance() {
        if (instance == null)
            instance = new DRManager();
        return instance;
    }

    /** The first call starts a countdown of bonusMillis; later calls go on with the saved one. */
    public void initDRManager(Context context, int numOfHints, long bonusMillis, int iconRes, String title, String message, String ticker, int soundRes) {
        this.context = context.getApplicationContext();
        this.bonusMillis = bonusMillis;
        this.iconRes = iconRes;
        this.title = title;
        this.message = message;
        this.ticker = ticker;
        this.soundRes = soundRes;
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(NEXT_REWARD))
            prefs.edit().putLong(NEXT_REWARD, System.currentTimeMillis() + bonusMillis).apply();
        tick.run();
    }

    public void onResume(DRObserver observer) {
        if (!observers.contains(observer))
            observers.add(observer);
    }

    public void onStop(DRObserver observer) {
        observers.remove(observer);
    }

    public boolean isDailyRewardAvailable(Context context) {
        return remainingMillis(context) <= 0;
    }

    public void cancelCurrentNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /** Called once the reward has been given: the next countdown starts. */
    public void collectReward(Context context) {
        prefs(context).edit().putLong(NEXT_REWARD, System.currentTimeMillis() + bonusMillis).apply();
        cancelCurrentNotification(context);
        tick.run();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static long remainingMillis(Context context) {
        return prefs(context).getLong(NEXT_REWARD, Long.MAX_VALUE) - System.currentTimeMillis();
    }

    private void finish() {
        // One notification per countdown, also across restarts; it goes out before the observers
        // hear of it, so a screen on top can cancel it.
        SharedPreferences prefs = prefs(context);
        long next = prefs.getLong(NEXT_REWARD, 0);
        if (prefs.getLong(NOTIFIED, 0) != next) {
            prefs.edit().putLong(NOTIFIED, next).apply();
            notifyReward();
        }
        for (DRObserver observer : new ArrayList<>(observers))
            observer.onTimeFinish();
    }

    private void notifyReward() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context).setSound(sound);
        }
        builder.setSmallIcon(iconRes).setContentTitle(title).setContentText(message).setTicker(ticker).setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
