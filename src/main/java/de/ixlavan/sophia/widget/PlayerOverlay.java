/*
 * A configurable playback overlay that inflates its controls, forwards play, seek, skip, cancel,
 * restart and volume input to listener callbacks, and reflects playback state back on screen.
 * setConfiguration decides which panels are shown and which join autoHideComponents.
 * toggleWithAnimation animates only that list, and the animation listeners commit the final
 * visibility and restart the autohide timer. AutohideHandler delivers the delayed hide message.
 * setConfiguration with a non-null config must run before setIsPlaying, onPlaybackCompleted or any
 * toggle, because those read config.
 */
package de.ixlavan.sophia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.audio.VolumeController;
import de.ixlavan.sophia.util.OverlayConfig;
import de.ixlavan.sophia.util.task.ImageViewWorkerTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class PlayerOverlay extends RelativeLayout
{
	
	private static final String LOG_TAG = "PlayerOverlay";
	/**
	 * Milliseconds a visible overlay stays up while playing before AutohideHandler calls hide().
	 */
	private static final long FADE_DELAY = 3000;
	private static final int MSG_AUTOHIDE = 1;
	/**
	 * Lower bound on the volume bar's range, so a controller with few steps still gets a finely
	 * graded slider.
	 */
	private static final int MIN_VOLUME_STEPS = 100;
	
	public interface OnSeekListener
	{
		public void startSeek();
		public void seekTo(int time);
		public void endSeek();
	}
	
	/**
	 * Called by the play/pause button; the returned state is passed straight to setIsPlaying, so
	 * the button icon follows what the listener reports.
	 */
	public interface OnTogglePlayListener
	{
		
		/**
		 * 
		 * @return new playing state, i.e. True if playback is now playing
		 */
		public boolean onTogglePlay();
	}
	
	public interface OnSkipForwardListener
	{
		public void onSkipForward();
	}
	
	public interface OnSkipBackwardListener
	{
		public void onSkipBackward();
	}
	
	public interface OnVolumeChangeListener
	{
		public void onVolumeChange(int newVolume);
	}
	
	public interface OnPlaybackSkippedListener {
		public void onPlaybackSkipped();
	}
	
	public interface OnPlaybackCancelledListener {
		public void onPlaybackCancelled();
	}
	
	public interface OnPlaybackRestartedListener {
		public void onPlaybackRestarted();
	}
	
	public interface OverlayAttributeProvider {
		public String getOverlayAttribute(String attributeName);

		public File getFollowUpImagePath();

		public String getFollowUpTitle();
	}
	
	/**
	 * Lets a plugged-in handler take touches while the overlay is hidden, and be told before each
	 * toggle which visibility the overlay is heading to; setInputOverride keeps its back-reference
	 * in step.
	 */
	public static abstract class InputOverride {
		private PlayerOverlay playerOverlay;
		private boolean enabled = true;
		
		abstract boolean onTouchEvent(MotionEvent event);
		abstract void onToggleOverlay(boolean nowVisible);
		
		PlayerOverlay getPlayerOverlay() {
			return playerOverlay;
		}
		
		void setPlayerOverlay(PlayerOverlay playerOverlay) {
			this.playerOverlay = playerOverlay;
		}
		
		void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		boolean isEnabled() {
			return enabled;
		}
	}

	private View overlayContainer;
	private View controlPanel;
	private NavigationBar navigationBar;
	private View playbackPanel;
	private View playControls;
	private ImageView playPauseButton;
	private View powerAddonBar;
	private TextView timeElapsed;
	private TextView timeRemaining;
	private SeekBar seekBar;
	private SeekBar volumeBar;
	
	/**
	 * True from an animation's start until its end callback; hide, show and toggleWithAnimation
	 * ignore calls while it is set.
	 */
	private boolean isAnimating=false;
	private boolean isPlaying=false;
	/**
	 * Set only by applyVisibility, so it changes when an animation ends, not when it starts;
	 * toggleWithAnimation reads it to pick the hide or show animation.
	 */
	private boolean isVisible=true;
	/**
	 * Guards the one extra layout request made on the first toggle.
	 */
	private boolean visibilityHackApplied=false;
	/**
	 * False while an overlay animation runs; onTouchEvent then consumes every touch so nothing
	 * reaches the controls mid-animation.
	 */
	private boolean touchInputEnabled = true;
	
	private OnSeekListener seekListener;
	private OnTogglePlayListener togglePlayListener;
	private VolumeController.VolumeChangeListener volumeChangeListener;
	private VolumeController volumeController;
	private OnPlaybackCancelledListener playbackCancelledListener;
	private OnPlaybackRestartedListener playbackRestartedListener;
	private OnPlaybackSkippedListener playbackSkippedListener;
	private int playDuration;
	private Handler handler;
	/**
	 * Ratio of volume bar range to controller steps, set in setVolumeController; progress divided
	 * by it gives a controller level, and a level multiplied by it gives progress.
	 */
	private double volumeStepScale;
	/**
	 * Last controller level sent or received; lets the volume bar skip setVolume while dragging
	 * stays within one level.
	 */
	private int lastVolumeLevel;

	private OverlayConfig config;
	/**
	 * Views shown and hidden together by toggleWithAnimation and applyVisibility, filled from the
	 * config in initOverlayComponents.
	 */
	private final List<View> autoHideComponents = new LinkedList<View>();
	private OverlayAttributeProvider attributeProvider;
	private View followUpView;

	private Animation overlayShowAnimation;

	private Animation overlayHideAnimation;

	private InputOverride inputOverride;
		
	public PlayerOverlay(Context context) {
		super(context);
		initialize();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAnimating = false;
		// Drops any queued autohide so no hide() runs on a detached view, and clears isAnimating
		// in case an end callback never arrives.
		handler.removeMessages(MSG_AUTOHIDE);
	}
		
	private void initialize() {
		inflate(getContext(), R.layout.player_overlay, this);
		// Only the layout is inflated in the editor preview; handler and listeners stay unset
		// there.
		if(isInEditMode()) {
			return;
		}
		
		// Created on the thread that builds the view, so updateProgress and the autohide message
		// run on that thread's looper.
		handler = new AutohideHandler(this);
		
		overlayContainer = findViewById(R.id.player_overlay);
		controlPanel = overlayContainer.findViewById(R.id.player_controls);
		playbackPanel = overlayContainer.findViewById(R.id.player_buttons);
		playPauseButton = (ImageView) playbackPanel.findViewById(R.id.play_button);
		playPauseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(togglePlayListener!=null)
					setIsPlaying(togglePlayListener.onTogglePlay());
			}
		});
		
		navigationBar = (NavigationBar) overlayContainer.findViewById(R.id.navigation_bar);
		navigationBar.setVisibleButtons(NavigationBar.LEFT_BUTTON | NavigationBar.RIGHT_BUTTON);
		navigationBar.getRightButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(playbackSkippedListener !=null)
					playbackSkippedListener.onPlaybackSkipped();
			}
		});
		navigationBar.getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(playbackCancelledListener !=null)
					playbackCancelledListener.onPlaybackCancelled();
			}
		});
		
		playControls = overlayContainer.findViewById(R.id.seek_controls);
		timeElapsed = (TextView) playControls.findViewById(R.id.time_elapsed);
		timeRemaining = (TextView) playControls.findViewById(R.id.time_remaining);
		seekBar = (SeekBar) playControls.findViewById(R.id.seek_bar);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Audio stays muted while the thumb is dragged and is restored on release;
				// autohide is paused during the drag and rearmed only if playing.
				if(volumeController!=null)
					volumeController.unmute();
				if(isPlaying)
					startAutohide();
				if(seekListener!=null)
					seekListener.endSeek();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(volumeController!=null)
					volumeController.mute();
				handler.removeMessages(MSG_AUTOHIDE);
				if(seekListener!=null)
					seekListener.startSeek();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Programmatic updates from updateProgress arrive with fromUser false, so only
				// user drags update the time labels and call seekTo.
				if(fromUser) {
					updateTimeDisplay(progress);
					if(seekListener!=null)
						seekListener.seekTo(progress);
				}
			}
		});
		
		powerAddonBar = overlayContainer.findViewById(R.id.volume_controls);
		volumeBar = (SeekBar) powerAddonBar.findViewById(R.id.volume_control);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(isPlaying)
					startAutohide();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeMessages(MSG_AUTOHIDE);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) {
					// Example: with 15 controller steps the bar range is 100 and the scale is
					// 100/15; progress 48 gives round(7.2) = 7. Neighbouring progress values map
					// to the same level and are filtered by the comparison below.
					int newVolume = (int) Math.round(progress / volumeStepScale);
					if(newVolume!=lastVolumeLevel) {
						lastVolumeLevel = newVolume;
						if(volumeController!=null)
							volumeController.setVolume(newVolume);
					}
				}
			}
		});
		volumeChangeListener = new VolumeController.VolumeChangeListener() {
			
			@Override
			public boolean onVolumeChange(int newVolume) {
				lastVolumeLevel = newVolume;
				volumeBar.setProgress((int) Math.round(newVolume * volumeStepScale));
				return true;
			}
		};
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the overlay cancels a pending autohide before toggling, so the timer
				// cannot undo the tap's result.
				handler.removeMessages(MSG_AUTOHIDE);
				toggleWithAnimation();
			}
		});
		
		overlayShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.overlay_controls_show);
		overlayHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.overlay_controls_hide);
		
		overlayHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{
			
				onOverlayAnimationStarted();
			}	
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
			
				onOverlayHideAnimationEnded();
			}
		});
		
		overlayShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation)
			{
			
				onOverlayAnimationStarted();
			}	
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
			
				onOverlayShowAnimationEnded();
			}
		});
		
	}
	
	void onOverlayAnimationStarted()
	{
		isAnimating=true;
		touchInputEnabled = false;
	}
	
	void onOverlayHideAnimationEnded()
	{
		// applyVisibility also flips isVisible to false. A follow-up view that is not in the
		// autohide list is hidden here by hand.
		applyVisibility(INVISIBLE);
		if(followUpView!=null)
			if(config.followUp.autoHide==false)
				followUpView.setVisibility(INVISIBLE);
		isAnimating=false;
		// Both end callbacks rearm autohide while playing; startAutohide itself does nothing
		// unless the overlay is visible.
		if(isPlaying)
			startAutohide();
		touchInputEnabled = true;
	}
	
	void onOverlayShowAnimationEnded() {
		applyVisibility(VISIBLE);
		isAnimating=false;
		if(isPlaying)
			startAutohide();
		else
			if(followUpView!=null)
				if(config.followUp.autoHide==false)
					followUpView.setVisibility(VISIBLE);
		touchInputEnabled = true;
	}
	
	public void setConfiguration(OverlayConfig config, OverlayAttributeProvider provider) {
		this.config = config;
		this.attributeProvider = provider;
		if(config!=null)
			initOverlayComponents();
	}

	/**
	 * Each configured section is shown and joins autoHideComponents when its autoHide flag is set;
	 * a missing section is set to GONE and stops drawing. The method ends by hiding the list, so
	 * the overlay starts hidden with isVisible false.
	 */
	private void initOverlayComponents()
	{
		if(config.navigation!=null) {
			navigationBar.setVisibility(VISIBLE);
			navigationBar.setTitle(attributeProvider.getOverlayAttribute(config.navigation.titleProperty));
			if(config.navigation.autoHide)
				autoHideComponents.add(navigationBar);
		} else {
			navigationBar.setVisibility(GONE);
			navigationBar.setWillNotDraw(true);
		}
		
		if(config.volume!=null) {
			powerAddonBar.setVisibility(VISIBLE);
			if(config.volume.autoHide)
				autoHideComponents.add(powerAddonBar);
		} else {
			powerAddonBar.setVisibility(GONE);
			powerAddonBar.setWillNotDraw(true);
		}
		if(config.controls!=null) {
			controlPanel.setVisibility(VISIBLE);
			switch(config.controls.buttonSetting) {
			case HIDDEN:
				playbackPanel.setVisibility(GONE);
				playbackPanel.setWillNotDraw(true);
				break;
			default:
				playbackPanel.setVisibility(VISIBLE);
			}
			// DISABLED keeps the bar visible as a progress display but blocks dragging and hides
			// its thumb; HIDDEN removes the whole time-and-seek row.
			switch(config.controls.seekbarSetting) {
			case DISABLED:
				seekBar.setVisibility(VISIBLE);
				seekBar.setEnabled(false);
				seekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));				
				break;
			case HIDDEN:
				playControls.setVisibility(GONE);
				playControls.setWillNotDraw(true);
				break;
			default:
				seekBar.setVisibility(VISIBLE);
			}
			
			if(config.controls.autoHide)
				autoHideComponents.add(controlPanel);
		} else {
			controlPanel.setVisibility(GONE);
			controlPanel.setWillNotDraw(true);
		}
		if(config.followUp!=null) {
			boolean fallback = false;
			ViewStub stub = (ViewStub) findViewById(R.id.followup_dialog);
			File followUpImage=null;
			switch(config.followUp.type) {
			case POPUP:
				if(attributeProvider!=null)
					followUpImage = attributeProvider.getFollowUpImagePath();
				// The popup layout is used only when the provider gives a preview image; the image
				// loads through ImageViewWorkerTask, and a null title becomes empty text.
				if(followUpImage!=null) {
					stub.setLayoutResource(R.layout.followup_dialog);
					followUpView = stub.inflate();
					if(config.followUp!=null && config.followUp.type == OverlayConfig.FollowUpType.POPUP) {
						ImageView preview = (ImageView) followUpView.findViewById(R.id.followup_preview_image);
						ImageViewWorkerTask task = new ImageViewWorkerTask(preview);
						task.execute(followUpImage);
						String title = attributeProvider.getFollowUpTitle();
						if(title==null)
							title="";
						((TextView)followUpView.findViewById(R.id.followup_preview_name)).setText(title);
					} 
					
					break;
				}
				// no preview image available, use the simple dialog instead
				stub.setLayoutResource(R.layout.simple_follow_up);
				followUpView = stub.inflate();
				fallback = true;
				break;
			default:
				stub.setLayoutResource(R.layout.simple_follow_up);
				followUpView = stub.inflate();
			}
			initializeFollowUpDialog(fallback);
			
			if(config.followUp.autoHide)
				autoHideComponents.add(followUpView);
			else
				followUpView.setVisibility(INVISIBLE);		
		}
		
		if(config.labels!=null) {
			final ViewGroup autohideLabels = (ViewGroup)overlayContainer.findViewById(R.id.overlay_autohide_labels);
			final ViewGroup staticLabels = (ViewGroup)overlayContainer.findViewById(R.id.overlay_static_labels);
			Context context = getContext();
			for(OverlayConfig.OverlayLabelConfig labelCfg : config.labels) {
				TextView label = new TextView(context);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				label.setMaxLines(labelCfg.maxLines);
				label.setTextColor(labelCfg.color);
				// setTextSize with a bare number uses scaled pixels; the four sizes map to 10, 18,
				// 28 and 38.
				switch(labelCfg.size) {
				case MINI:
					label.setTextSize(10);
					break;
				case NORMAL:
					label.setTextSize(18);
					break;
				case LARGE:
					label.setTextSize(28);
					break;
				case JUMBO:
					label.setTextSize(38);
				}
				label.setText(attributeProvider.getOverlayAttribute(labelCfg.attributeName));
				if(labelCfg.autoHide) {
					autohideLabels.addView(label);
				} else {
					staticLabels.addView(label);
				}
			}
			// The autohide label group joins the toggled list only if at least one label went into
			// it.
			if(autohideLabels.getChildCount()>0) {
				autohideLabels.setVisibility(VISIBLE);
				autoHideComponents.add(autohideLabels);
			}
			if(staticLabels.getChildCount()>0) {
				staticLabels.setVisibility(VISIBLE);
			}
		}
		
		applyVisibility(INVISIBLE);
	}
	
	public void setDetailText(String text) {
		navigationBar.setDetailText(text);
	}

	public void setVolumeController(VolumeController volumeController)
	{
		if(this.volumeController!=null)
			this.volumeController.removeVolumeChangeListener(volumeChangeListener);
		this.volumeController=volumeController;
		if(volumeController!=null) {
			// Example: a controller with 200 steps keeps a range of 200 and a scale of 1; one with
			// 15 steps is stretched to 100. The old controller's listener is removed first so it
			// stops moving this bar.
			int actualVolumeSteps = volumeController.getMaxVolume();
			int maxVolume = Math.max(actualVolumeSteps, MIN_VOLUME_STEPS);
			volumeStepScale = (double) maxVolume / actualVolumeSteps;
			lastVolumeLevel = volumeController.getVolume();
			volumeBar.setMax(maxVolume);
			volumeBar.setProgress((int) Math.round((lastVolumeLevel * volumeStepScale)));
			volumeController.addVolumeChangeListener(volumeChangeListener);
		}
	}

	public void setPlayDuration(int playDuration)
	{
		this.playDuration=playDuration;
		// Seek bar units equal the progress units, which updateTimeDisplay treats as milliseconds.
		seekBar.setMax(playDuration);
	}

	public void setTogglePlayListener(OnTogglePlayListener listener)
	{
		this.togglePlayListener=listener;
	}

	public void setSeekListener(OnSeekListener listener)
	{
		this.seekListener=listener;
	}	
	
	public void setOnPlaybackSkippedListener(OnPlaybackSkippedListener listener) {
		playbackSkippedListener = listener;
	}
	
	public void setOnPlaybackCancelledListener(OnPlaybackCancelledListener listener) {
		playbackCancelledListener = listener;
	}

	public void setOnPlaybackRestartedListener(OnPlaybackRestartedListener listener) {
		playbackRestartedListener = listener;
	}
	
	private void initializeFollowUpDialog(boolean isFallback) {
		OnClickListener playNextListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(playbackSkippedListener!=null)
					playbackSkippedListener.onPlaybackSkipped();
			}
		};
		followUpView.findViewById(R.id.followup_play_button).setOnClickListener(playNextListener);
		// The preview, close and repeat buttons are wired only on the popup layout built with an
		// image. Repeat hides the overlay first, and only when a restart listener is set.
		if(!isFallback && config.followUp.type == OverlayConfig.FollowUpType.POPUP) {
			followUpView.findViewById(R.id.followup_preview_image).setOnClickListener(playNextListener);
			followUpView.findViewById(R.id.followup_close_button).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleWithAnimation();
				}
			});
			followUpView.findViewById(R.id.followup_repeat_button).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(playbackRestartedListener!=null) {
						hide();
						playbackRestartedListener.onPlaybackRestarted();
					}
				}
			});
		}
	}

	public void setIsPlaying(boolean playing)
	{
		// Repeated calls with the same state return early. The state is stored before the controls
		// check, so with hidden buttons isPlaying still changes but no icon update or autohide
		// happens.
		if(isPlaying==playing)
			return;
		isPlaying=playing;
		if(config.controls==null||config.controls.buttonSetting==OverlayConfig.ControlsButtonSetting.HIDDEN)
			return;
		if(isPlaying) {
			playPauseButton.setImageResource(R.drawable.media_controls_pause_default);
			
			playPauseButton.setContentDescription(getResources().getString(R.string.describe_player_pause));
			startAutohide();
		} else {
			playPauseButton.setImageResource(R.drawable.media_controls_play_default);
			
			playPauseButton.setContentDescription(getResources().getString(R.string.describe_player_play));
			handler.removeMessages(MSG_AUTOHIDE);
		}
	}
	
	public void onPlaybackCompleted() {
		setIsPlaying(false);
		// At the end of playback the overlay is shown only if a follow-up view exists and its
		// config asks for auto-show.
		if(followUpView!=null && config.followUp.autoShow)
			show();
	}
	
	public boolean isVisible() {
		return isVisible;
	}

	protected void updateProgress(int progress, boolean updateTime)
	{
		// Posted to the handler so callers on other threads can report progress; the update runs
		// on the handler's looper.
		handler.post(()->
		{
			seekBar.setProgress(progress);
			if(updateTime)
				updateTimeDisplay(progress);
		});
	}

	public void hide()
	{
		if(isAnimating)
			return;
		if(isVisible)
			toggleWithAnimation();
	}
	
	public void show()
	{
		if(isAnimating)
			return;
		if(!isVisible)
			toggleWithAnimation();
	}

	/**
	 * Picks the animation from the current visibility and starts it on every autohide view.
	 * Visibility is committed only in the end callbacks, so a toggle with no view to animate fires
	 * no listener and leaves isVisible unchanged.
	 */
	private void toggleWithAnimation()
	{
		if(isAnimating)
			return;
		if(inputOverride!=null && inputOverride.isEnabled())
			inputOverride.onToggleOverlay(!isVisible);
		Animation animation = isVisible?overlayHideAnimation:overlayShowAnimation;		
		for(View view : autoHideComponents) {
			view.startAnimation(animation);
		}		
		if(isPlaying==false) {
			if(followUpView!=null) {
				if(config.followUp.autoHide==false) {
					followUpView.startAnimation(animation);
					overlayContainer.requestLayout();
				}
			}
		}		
		if(!visibilityHackApplied) {
			// one extra layout pass before the first animation
			overlayContainer.requestLayout();
			visibilityHackApplied=true;
		}
	}	
	
	public void setInputOverride(InputOverride inputOverride) {
		if(this.inputOverride!=null)
			this.inputOverride.setPlayerOverlay(null);
		this.inputOverride = inputOverride;
		if(inputOverride!=null)
			inputOverride.setPlayerOverlay(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchInputEnabled==false)
			return true;
		// The override sees touches only while the overlay is hidden, idle, and has an enabled
		// override; if it returns false, the touch falls through to the normal click handling that
		// toggles the overlay.
		if(isVisible || isAnimating || inputOverride==null || (!inputOverride.isEnabled()) || !inputOverride.onTouchEvent(event)) {
			return super.onTouchEvent(event);
		}
		return true;		
	}
	
	private void applyVisibility(int visibility) {
		for(View view : autoHideComponents) {
			view.setVisibility(visibility);		
		}
		isVisible = visibility==VISIBLE;		
	}

	public void startAutohide()
	{
		if(isVisible) {
			handler.removeMessages(MSG_AUTOHIDE);
			// Removing before sending keeps at most one pending hide, so each call restarts the
			// full three-second delay.
			handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTOHIDE),FADE_DELAY);
		}
	}
		
	private void updateTimeDisplay(int progress)
	{
		StringBuilder builder = new StringBuilder(6);
		// Example: progress 125000 shows "02:05", and with a duration of 300000 the remaining
		// label shows "-02:55". Minutes wrap at 60, so 3725000 also shows "02:05".
		builder.append(String.format("%02d:%02d",progress/1000/60%60,progress/1000%60));
		timeElapsed.setText(builder.toString());
		builder.setLength(0);
		builder.append(String.format("-%02d:%02d",(playDuration-progress)/1000/60%60,(playDuration-progress)/1000%60));
		timeRemaining.setText(builder.toString());
	}
	
	private static class AutohideHandler extends Handler {
		/**
		 * Held weakly so a queued autohide message does not keep a discarded overlay alive; a
		 * cleared reference makes the message a no-op.
		 */
		private final WeakReference<PlayerOverlay> overlayRef;
		
		public AutohideHandler(PlayerOverlay overlay) {
			overlayRef = new WeakReference<PlayerOverlay>(overlay);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_AUTOHIDE:
				PlayerOverlay overlay = overlayRef.get();
				if(overlay!=null) {
					overlay.hide();
				}
				
				break;
			default:
				Log.e(LOG_TAG, "Unknown message type: " + msg.toString());
			}
		}
	}
}
