/*
 * Handles the volume keys for one FragmentActivity and adjusts the stream that activity uses for
 * volume control, one step per key press, clamped between 0 and the stream maximum. Each change is
 * passed to registered listeners. When none of them reports it as handled, a VolumeDialogFragment
 * is shown if the custom indicator is enabled. Flags decide whether keys are ignored, swallowed or
 * allowed to change the volume.
 */
package de.ixlavan.sophia.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import de.ixlavan.sophia.fragment.VolumeDialogFragment;

import java.util.LinkedList;

public class VolumeController {

	/**
	 * the same tag is used to find an existing dialog and to show a new one, so this controller
	 * adds at most one dialog at a time.
	 */
	private static final String VOLUME_DIALOG_TAG = "custom volume dialog";

	private final AudioManager audioManager;

    private final FragmentActivity activity;

    private final LinkedList<VolumeChangeListener> volumeListeners;

	/**
	 * fixed at construction; a later change of the activity's volume control stream is not
	 * followed.
	 */
	private final int streamType;
	
	/**
	 * a cached copy that is refreshed from the AudioManager on each key press, before it is
	 * stepped.
	 */
	private int volumeLevel;

	private final int maxVolume;
	
	private boolean enabled = true;
	
	/*
	 * whether to show a 'custom' SOPHiA dialog instead of the system default one
	 */
	private boolean enableCustomVolumeIndicator = true;
	
	/*
	 * whether to ignore any volume key events
	 */
	private boolean suppressVolumeButtons = false;

	/*
	 * whether to enable / disable volume adjustment
	 */
	private boolean enableVolumeAdjustment = true;
	
	public VolumeController(final FragmentActivity activity) {
        this.activity = activity;
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		this.streamType = activity.getVolumeControlStream();
		// the volume and its maximum are read once here; only volumeLevel is updated later.
		this.volumeLevel = audioManager.getStreamVolume(this.streamType);
		this.maxVolume = audioManager.getStreamMaxVolume(this.streamType);
        this.volumeListeners = new LinkedList<>();
	}

	public void addVolumeChangeListener(final VolumeChangeListener volumeListener) {
		// the contains check keeps a listener from being registered twice and so from being called
		// twice per change.
		if(!this.volumeListeners.contains(volumeListener)) {
            this.volumeListeners.add(volumeListener);
		}
	}
	
	public void removeVolumeChangeListener(final VolumeChangeListener volumeListener) {
        this.volumeListeners.remove(volumeListener);
	}

    public void dismissVolumeDialog() {
        // does nothing when no dialog with the tag is currently attached.
        VolumeDialogFragment dialog = this.getVolumeDialog();
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    private VolumeDialogFragment getVolumeDialog() {
        // null when no fragment with the tag exists.
        return (VolumeDialogFragment) this.activity.getSupportFragmentManager().findFragmentByTag(VOLUME_DIALOG_TAG);
    }

	public void setEnableCustomVolumeIndicator(boolean enable) {
		this.enableCustomVolumeIndicator = enable;
	}

	public void setSuppressVolumeButtons(boolean suppress) {
		this.suppressVolumeButtons = suppress;
	}

	public void setEnableVolumeAdjustment(boolean enable) {
		this.enableVolumeAdjustment = enable;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public int getMaxVolume() {
		return this.maxVolume;
	}
	
	public int getVolume() {
		return this.volumeLevel;
	}

	/*
	 * handle a volume event.
	 */
	public boolean handleVolumeKeyEvent(final KeyEvent event) {
		// the return value says whether the event was consumed; false leaves the key to the
		// activity's default handling.
		if(!this.enabled) {
			return false;
		}

		int keyCode = event.getKeyCode();
		boolean volumeButtonsEvent = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;

		// only ACTION_DOWN changes the volume; a key-up of an unsuppressed volume key falls
		// through and returns false.
		if(!this.suppressVolumeButtons && this.enableVolumeAdjustment && volumeButtonsEvent && event.getAction() == KeyEvent.ACTION_DOWN) {

			// because this may be used for system volume ...
			volumeLevel = this.audioManager.getStreamVolume(this.streamType);

			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// one step per press, e.g. at 15 of a maximum of 15, volume up keeps 15.
				raiseVolume();
			} else {
				lowerVolume();
			}

			// check if the volume change was not handled by any listener
			boolean volumeChangeHandled = this.dispatchVolumeChanged();
			if(!volumeChangeHandled) {
				// don't stop this here but instead create a volume view/dialog to show everything is working as intended (in case the sound is accidentally turned off)

				if(this.enableCustomVolumeIndicator) {
                    // an existing dialog is reused; applyVolume has already pushed the new level
                    // to it.
                    VolumeDialogFragment dialog = getVolumeDialog();
                    if(dialog == null) {
                        // sized for exactly the two arguments the dialog reads.
                        Bundle args = new Bundle(2);
                        args.putInt(VolumeDialogFragment.CURRENT_VOLUME, this.volumeLevel);
                        args.putInt(VolumeDialogFragment.MAX_VOLUME, this.maxVolume);

                        dialog = new VolumeDialogFragment();
                        dialog.setArguments(args);

                        // show the custom volume dialog
                        dialog.show(this.activity.getSupportFragmentManager(), VOLUME_DIALOG_TAG);
                    }
				}
			}

			// consumed, so the system does not apply its own volume change.
			return true;
		}
		else if(this.suppressVolumeButtons && volumeButtonsEvent) {
			// suppressed volume keys are swallowed for both down and up events, and the volume
			// stays unchanged.
			return true;
		}

		return false;
	}
	
	private boolean dispatchVolumeChanged() {
		boolean volumeChangeHandled = false;
		for(VolumeChangeListener listener : this.volumeListeners) {
            // the listener call comes before the ||, so every listener runs even after an earlier
            // one returned true.
            volumeChangeHandled = listener.onVolumeChange(this.volumeLevel) || volumeChangeHandled;
		}
		
		return volumeChangeHandled;
	}
	
	private void applyVolume() {
		// flags 0 sets the stream volume without showing the system's own volume UI.
		this.audioManager.setStreamVolume(this.streamType, this.volumeLevel, 0);
        VolumeDialogFragment dialog = this.getVolumeDialog();
		if(dialog != null) {
			dialog.updateVolume(this.volumeLevel);
		}
	}
	
	public void setVolume(final int volumeLevel) {
		// clamped, e.g. setVolume(20) with a maximum of 15 stores 15; listeners are told, but no
		// dialog is created here.
		this.volumeLevel = clamp(volumeLevel, 0, this.maxVolume);
		applyVolume();
		dispatchVolumeChanged();
	}
	
	public void mute() {
		// muting does not touch volumeLevel, so getVolume still reports the level set before
		// muting.
		this.audioManager.setStreamMute(this.streamType, true);
	}
	
	public void unmute() {
		this.audioManager.setStreamMute(this.streamType, false);
	}
	
	
	private void raiseVolume() {
		this.volumeLevel = clamp(this.volumeLevel+1, 0, this.maxVolume);
		applyVolume();
	}
	
	private void lowerVolume() {
		this.volumeLevel = clamp(this.volumeLevel-1, 0, this.maxVolume);
		applyVolume();
	}
	
	/**
	 * assumes min <= max; a value below min returns min, and a value above max returns max.
	 */
	private static int clamp(final int value, final int min, final int max) {
		int ret = value;
		
		if(ret < min) {
			ret = min;
		}
		else if(ret > max) {
			ret = max;
		}
		
		return ret;
	}
	
	/**
	 * a listener returns true to mark the change as handled, which keeps the custom volume dialog
	 * from being shown.
	 */
	public static interface VolumeChangeListener {
		/*
		 * called when the new volume has been set. currentVolume is the new volume.
		 */
		public boolean onVolumeChange(int currentVolume);
	}
}
