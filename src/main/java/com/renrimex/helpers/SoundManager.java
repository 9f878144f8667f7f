package com.renrimex.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * One SoundPool for the whole app. UIApplication loads its sounds on a background thread while
 * screens may already load or play theirs, so every method that touches the pool is synchronized
 * and the pool is created by whichever call comes first.
 */
public class SoundManager {

    private static SoundManager instance;

    private final Context context;
    private SoundPool soundPool;
    private final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    private boolean soundOn = true;

    private SoundManager(Context context) {
        this.context = context;
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void init(int maxStreams) {
        if (soundPool == null) {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Loads each raw resource once; later calls with the same id are skipped.
     */
    public synchronized void loadSounds(int... resIds) {
        init(5);
        for (int resId : resIds) {
            if (!soundIds.containsKey(resId)) {
                soundIds.put(resId, soundPool.load(context, resId, 1));
            }
        }
    }

    public synchronized void playSounds(int resId) {
        Integer soundId = soundIds.get(resId);
        if (soundOn && soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public synchronized void setSoundState(boolean on) {
        soundOn = on;
    }
}
