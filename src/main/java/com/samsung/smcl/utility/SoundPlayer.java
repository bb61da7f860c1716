package com.samsung.smcl.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

/**
 * Plays short raw sound resources without blocking the caller. Each sound is loaded on its first
 * play and played as soon as it has loaded; later plays start at once. Callers check the sound
 * setting themselves.
 */
public class SoundPlayer {
    /** Sounds that may play at the same time. */
    private static final int MAX_STREAMS = 4;

    private static SoundPlayer sInstance;

    private SoundPool mSoundPool;
    /** Raw resource id to SoundPool sound id. */
    private final SparseIntArray mSoundIds = new SparseIntArray();
    /** SoundPool sound ids that have finished loading. */
    private final SparseBooleanArray mLoaded = new SparseBooleanArray();

    private final SoundPool.OnLoadCompleteListener mLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // status 0 means the sound loaded; it is the play that asked for the load.
            if (status == 0) {
                synchronized (SoundPlayer.this) {
                    mLoaded.put(sampleId, true);
                }
                soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }
    };

    private SoundPlayer() {
    }

    public static synchronized SoundPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new SoundPlayer();
        }
        return sInstance;
    }

    /**
     * Plays the raw resource rawId once. Only the application context is used, so no activity is
     * kept.
     */
    public synchronized void play(Context context, int rawId) {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
            mSoundPool.setOnLoadCompleteListener(mLoadCompleteListener);
        }

        final int soundId = mSoundIds.get(rawId);
        if (soundId == 0) {
            mSoundIds.put(rawId, mSoundPool.load(context.getApplicationContext(), rawId, 1));
        } else if (mLoaded.get(soundId)) {
            mSoundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        // A play asked for while the sound is still loading is dropped.
    }
}
