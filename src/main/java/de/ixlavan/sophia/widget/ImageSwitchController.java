package de.ixlavan.sophia.widget;

/**
 * Pauses and resumes a timed image slideshow.
 */
public interface ImageSwitchController {
    void pauseImageSwitch();

    void resumeImageSwitch();
}
