package de.ixlavan.sophia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.audio.VolumeController;
import de.ixlavan.sophia.widget.BatteryView;
import de.ixlavan.sophia.widget.NavigationBar;

import java.lang.ref.WeakReference;

/**
 * An Activity providing adjustable volume.
 *
 * @see VolumeController
 */
public abstract class VolumeControlledActivity extends LocalizedActivity {
    private static final String LOG_TAG = VolumeControlledActivity.class.getSimpleName();
    private static final String NAVIGATION_VISIBILITY = "VolumeControlledActivity.navigationVisibility";
    private BroadcastReceiver batteryReceiver;
    private boolean isReceivingBatteryState = false;
    private boolean isInitialLifecycle = false;
    protected NavigationBar navigationBar;
    private VolumeController volumeController;
    private static int statusBarHeight = -1;
    private WindowManager.LayoutParams inhibitorLayoutParams;
    private View statusBarInhibitor;

    /**
     * Called when this Activity is first started. Remembers whether this is the initial lifecycle and sets the stream to control as STREAM_MUSIC.
     * @param savedState has to be passed up the lifecycle.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // A null bundle means a fresh start rather than recreation, which isInitialLifeCycle
        // reports to subclasses.
        if (savedState==null) {
            isInitialLifecycle = true;
        }
        // Hardware volume keys outside dispatchKeyEvent handling then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Inserts the optional invisible widget to suppress access to the notification bar when  appropriate.
     * When overriding, do not forget to call super.onStart();
     */
    @Override
    protected void onStart(){
        super.onStart();
        // The parent check keeps the view from being added twice: onAttachedToWindow already adds
        // it on the first start, so only later starts after onStop re-add it.
        if(statusBarInhibitor!=null && statusBarInhibitor.getParent()==null) {
            WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(statusBarInhibitor, inhibitorLayoutParams);
        }
    }


    /**
     * Resumes receiving battery status updates if previously paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag prevents double registration when displayBattery already registered during this
        // resume.
        if (batteryReceiver!=null && !isReceivingBatteryState) {
            isReceivingBatteryState = true;
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * Dismisses the volume dialog and saves the navigation bar state (visible/hidden).
     * @param outState The Bundle in which the navigation bar state will be saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The volume dialog is dismissed before state is saved so it is not left showing over a
        // recreated activity.
        if(volumeController!=null) {
            volumeController.dismissVolumeDialog();
        }
        if(navigationBar !=null)
        {
            outState.putInt(NAVIGATION_VISIBILITY, navigationBar.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(navigationBar !=null)
        {
            // Defaults to VISIBLE when no state was saved for the bar.
            navigationBar.setVisibility(savedInstanceState.getInt(NAVIGATION_VISIBILITY, View.VISIBLE));
        }
    }

    /**
     * Suspends battery tracking.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters whenever a receiver exists; onResume re-registers it, so pause and resume
        // must stay paired.
        if (batteryReceiver!=null) {
            isReceivingBatteryState = false;
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Removes the optional invisible widget to suppress access to the notification bar when  appropriate.
     * When overriding, do not forget to call super.onStop();
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(statusBarInhibitor!=null){
            WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Paired with onStart; if the view was never re-added, removal here would fail, so
            // onStart and onStop must stay balanced.
            windowManager.removeView(statusBarInhibitor);
        }
    }


    /**
     * Destroys the Activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        batteryReceiver = null;

    }


    /**
     * Sets the View to be displayed.
     * @param layoutResID The resource ID of the layout to inflate
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if(AppState.inMuseumMode(this) ){
            offsetContentVertically();
        }
        // Only this overload looks up the navigation bar, so subclasses using setContentView(View)
        // leave navigationBar null and title, battery and visibility state are then skipped.
        navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
    }

    /**
     * Sets the View to be displayed.
     * @param view The View to use as the content of the application's window.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if(AppState.inMuseumMode(this) ){
            offsetContentVertically();
        }
    }

    private void offsetContentVertically() {
        // The height is cached in a static field shared by all instances, with -1 meaning not yet
        // read; a result of 0 is stored too and yields no offset.
        if (statusBarHeight < 0) {
            statusBarHeight = getStatusBarHeight();
         }
        View id_content = findViewById(android.R.id.content);
        ViewGroup.LayoutParams lp = id_content.getLayoutParams();
        // The margin is applied only when the content parent uses margin layout params; otherwise
        // the content stays unshifted.
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) lp).topMargin = this.getTopContentOffset();
            id_content.setLayoutParams(lp);
        }

    }

    /**
     * Sets the title shown in the navigation bar.
     * @param title The text to be displayed or CharSequence.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    /**
     * Getter for volumeController field. Instantiates a new VolumeController if the volumeController field has not been instantiated already.
     * @return the VolumeController for this Activity.
     */
    public VolumeController getVolumeController() {
        if (volumeController == null) {
            volumeController = new VolumeController(this);
        }
        return volumeController;
    }

    /**
     * Sends volume key press events to the volume controller for handling; all other events are dispatched as usual.
     * @param event The key event
     * @return True if the event is handled otherwise false;
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isVolumeKey = false;
        int keyCode = event.getKeyCode();
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)||(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)){
            isVolumeKey = true;
         }
        // Only ACTION_DOWN of volume keys goes to the controller; ACTION_UP of those keys still
        // falls through to the default dispatch.
        if(isVolumeKey && event.getAction()== KeyEvent.ACTION_DOWN){
            return getVolumeController().handleVolumeKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Installs an invisible widget suppressing access to the status bar when this activity is attached in museum mode.
     * When overriding, do not forget to call super.onAttachedToWindow();
     */
    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
        if (AppState.inMuseumMode(this)) {
            if (statusBarHeight < 0) {
                statusBarHeight = getStatusBarHeight();
            }
            statusBarInhibitor = new InputInterceptor(this);
            // The overlay is exactly statusBarHeight tall and pinned to the top, so it covers only
            // the status bar strip; FLAG_NOT_TOUCH_MODAL lets touches outside it reach the
            // activity window, and FLAG_NOT_FOCUSABLE keeps key events, including volume keys,
            // going to this activity.
            inhibitorLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
            inhibitorLayoutParams.gravity = Gravity.TOP;
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(statusBarInhibitor, inhibitorLayoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(statusBarInhibitor != null){
            // onStop may already have removed the overlay, so removal is skipped when it has no
            // parent; the field is cleared so onStart will not re-add it.
            if(statusBarInhibitor.getParent() !=null) {
                WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(statusBarInhibitor);
            }
            statusBarInhibitor = null;
        }
    }

    public int getTopContentOffset(){
       // Only half the status bar height is used as offset, e.g. a 50 px bar gives a 25 px top
       // margin; 0 or unset gives 0.
       return statusBarHeight > 0 ? statusBarHeight/2 : 0;
    }


    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static class InputInterceptor extends View {
        public InputInterceptor(Context context) {
            super(context);
        }
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(@NonNull MotionEvent event) {
            // Consumes every touch so the covered status bar area cannot be pulled down.
            return true;
        }
    }

    /**
     * Sets the activity into fullscreen if it isn't already.
     */
    protected void forceFullscreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0){
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        }
    }

    protected boolean isInitialLifeCycle() {
        return isInitialLifecycle;
    }

    /**
     * Creates a BatteryView and adds it to the navigation bar at button position 4
     */
    protected void displayBattery() {
         if (navigationBar != null) {
            final BatteryView battery = new BatteryView(this);
            navigationBar.setButton(NavigationBar.RIGHT_BUTTON, battery, true);
            navigationBar.setButtonVisibility(NavigationBar.RIGHT_BUTTON, true);

            // Only the first call creates and registers the receiver; later calls add a new
            // BatteryView the existing receiver does not update.
            if (batteryReceiver == null) {
                batteryReceiver = new BroadcastReceiver() {

                    // A weak reference lets the BatteryView be collected even though the receiver
                    // outlives a single view.
                    private final WeakReference<BatteryView> viewRef = new WeakReference<>(battery);

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Battery percent is level scaled to 0..100, e.g. level 45 with scale 50
                        // gives 90; missing extras default to -1 and the update is skipped.
                        int level = intent.getIntExtra("level", -1);
                        float scale = intent.getIntExtra("scale", -1);
                        if (level >= 0 && scale > 0) {
                            BatteryView battery = viewRef.get();
                            if (battery != null) {
                                battery.updateBatteryDisplay(Math.round((level * 100f) / scale));
                            }
                        }
                    }
                };
                // Set before registering so onResume does not register the same receiver a second
                // time.
                isReceivingBatteryState = true;
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }
    }
}
