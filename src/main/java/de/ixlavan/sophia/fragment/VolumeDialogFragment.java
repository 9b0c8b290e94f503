package de.ixlavan.sophia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import de.ixlavan.sophia.R;

/**
 * A simple {@link DialogFragment} that displays the current volume level. The volume
 * container is hidden after {@link #HIDE_DELAY} milliseconds and the dialog is dismissed
 * after the hide animation of {@link #ANIMATION_DURATION} milliseconds.
 */
public class VolumeDialogFragment extends DialogFragment {
  
  public static final String CURRENT_VOLUME = "currentVolume";
  public static final String MAX_VOLUME = "maxVolume";

  /** The duration before the volume dialog is hidden after the last volume update. */
  private static final int HIDE_DELAY = 2000;
  /** The duration of the hide animation. */
  private static final int ANIMATION_DURATION = 1000;
  
  /** The volume container with the sub views used for the volume dialog. */
  private View volumeContainer;
  /** The volumebar.*/
  private SeekBar volumeBar;
  /** The handler for the delayed hide event. */
  private final Handler handler;
  /** The callback used for the delayed hide event. */
  private final Runnable hideCallback;
  /** The animation used to hide the volume container. */
  private final AlphaAnimation hideAnimation;
  
  /** The current volume level. */
  private int volumeLevel;
  /** The max volume level. */
  private int maxVolume;
  
  public VolumeDialogFragment() {
    // No input style lets touches pass through while the level is shown.
    setStyle(DialogFragment.STYLE_NO_INPUT, 0);
    this.handler = new Handler();
    // Captures hideAnimation and volumeContainer through the instance, so it works although the
    // animation is assigned after this line.
    this.hideCallback = new Runnable() {
      @Override public void run() {
        hideAnimation.reset();
        volumeContainer.startAnimation(hideAnimation);
      }
    };
    this.hideAnimation = new AlphaAnimation(1, 0);
    hideAnimation.setDuration(ANIMATION_DURATION);
    hideAnimation.setInterpolator(new DecelerateInterpolator());
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) { }
      @Override public void onAnimationRepeat(Animation animation) { }
      @Override public void onAnimationEnd(Animation animation) {
        // Dismisses only when the fade actually ran to completion.
        if (animation.hasEnded())
          dismiss();
      }
    });
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    this.volumeLevel = bundle.getInt(CURRENT_VOLUME);
    this.maxVolume = bundle.getInt(MAX_VOLUME);
    // Attached to the container given by the dialog, so it is returned as the dialog's content.
    this.volumeContainer = inflater.inflate(R.layout.volume_controls, container);
    this.volumeBar = (SeekBar) this.volumeContainer.findViewById(R.id.volume_control);
    // A blank thumb makes the seek bar look like a level indicator rather than a draggable
    // control.
    this.volumeBar.setThumb(getResources().getDrawable(R.drawable.blank));
    this.volumeBar.setMax(maxVolume);
    this.volumeBar.setProgress(volumeLevel);
    return this.volumeContainer;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    cancelHide();
  }
  
  /**
   * Stops any running fade, makes the container visible again and restarts the hide timer, so
   * repeated updates keep the dialog open.
   */
  private void cancelHide() {
    if (this.hideAnimation.hasStarted())
      this.hideAnimation.cancel();
    if (this.volumeContainer != null)
      this.volumeContainer.setVisibility(View.VISIBLE);
    this.handler.removeCallbacks(this.hideCallback);
    // removeCallbacks first ensures only one hide is ever pending.
    this.handler.postDelayed(this.hideCallback, HIDE_DELAY);
  }
  
  public void updateVolume(int volumeLevel) {
    this.volumeLevel = volumeLevel;
    getArguments().putInt(CURRENT_VOLUME, volumeLevel);
    cancelHide();
    // The bar may not exist yet if updateVolume is called before onCreateView, which reads the
    // level from the arguments.
    if (this.volumeBar != null)
      this.volumeBar.setProgress(volumeLevel);
  }
  
}
