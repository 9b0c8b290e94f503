package de.ixlavan.sophia.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import de.ixlavan.sophia.R;

/*
 * this class is a singleton manager for all sounds ...
 */
public class SoundManager {

	/**
	 * Only key in the sound map; playSound always plays this sound whatever id it gets.
	 */
	public static final int BUTTON_CLICK = 0;
	
	/**
	 * Lazily created and not synchronized, so getInstance is meant for a single thread; cleanup
	 * clears it, and the next call builds a new pool.
	 */
	private static SoundManager instance = null;
	
	
	private static final int STREAM_NONE = 0;


	private SoundPool soundPool;	
	private final SparseIntArray soundMap;
	private int playingStreamId;
	
	private AudioManager audioManager;
	private int users = 0;
	
	private SoundManager() {
		this.playingStreamId = STREAM_NONE;
		this.soundMap = new SparseIntArray();
		
		// One stream at most, so a new play may take over a sound that is still playing.
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}
	
	public final static SoundManager getInstance() {
		if(instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	/**
	 * Must run before playSound, which otherwise dereferences a null audioManager; loading is
	 * asynchronous, so an immediate play may not yet sound.
	 */
	public void init(final Context ctx) {
		if(this.soundPool != null) {
			users++;
			
			audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			soundMap.put(BUTTON_CLICK, soundPool.load(ctx, R.raw.tock, 1));
		}
		
	}
	
	
	/*
	 * play the button click sound one time on the music stream; the sound id is not used
	 */
	public void playSound(final int soundId) {
		if(this.soundPool != null) {
			// The stream volume index is passed as the SoundPool volume, whose range is 0.0 to
			// 1.0, so any index of 1 or more plays at full volume and 0 is silent.
			float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			this.playingStreamId = soundPool.play(soundMap.get(BUTTON_CLICK), currentVolume, currentVolume, 1, 0, 1.0f);
		}
	}
	
	/*
	 * stop the previously started sound
	 */
	public void stop() {
		if(this.soundPool != null) {
			if(this.playingStreamId != STREAM_NONE) {
				this.soundPool.stop(this.playingStreamId);
			}
		}
	}
	
	/**
	 * Call once for each init: a call after the last one finds soundPool null and throws.
	 */
	public void cleanup() {
		// Keypads share the manager: it is released when the last one that initialised it is done.
		if(--users > 0) return;
		this.soundPool.release();
		this.soundPool = null;
		this.audioManager = null;
		this.soundMap.clear();
		instance = null;
	}
}
