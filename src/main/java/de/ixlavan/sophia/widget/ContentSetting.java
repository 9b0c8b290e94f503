/*
 * Inflates a row that shows one content item's name and a state text, with update and cancel
 * buttons whose clicks go to a ContentSettingController. The owner sets the controller and then
 * calls updateContentState on each state change, which shows or hides the two button groups. Until
 * a controller is set, clicks do nothing. The button captions are set separately through the two
 * set…Information methods.
 */
package de.ixlavan.sophia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlavan.sophia.R;
import de.ixlavan.sophia.app.AppConfig.TabContent;

@SuppressLint("ViewConstructor")
public class ContentSetting extends FrameLayout {
    /**
     * Fixed at construction; every controller callback receives this same item.
     */
    private final TabContent content;

    private TextView contentStateLabel;
    private TextView contentLabel;
    private TextView cancelLabel;
    private ImageView cancelButton;
    private View cancelGroup;
    private TextView updateLabel;
    private ImageView updateButton;
    private View updateGroup;
    private ContentSettingController controller;

    public ContentSetting(Context context, TabContent content) {
        super(context);
        this.content = content;
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Inflating attaches the layout to this frame, so the findViewById calls below search it;
        // each cast relies on that id naming a view of that type.
        inflate(context, R.layout.content_setting, this);
        contentLabel = (TextView) findViewById(R.id.content_label);
        contentStateLabel = (TextView) findViewById(R.id.content_state_label);
        updateLabel = (TextView) findViewById(R.id.update_content_label);
        cancelLabel = (TextView) findViewById(R.id.cancel_content_label);
        cancelButton = (ImageView) findViewById(R.id.cancel_content_button);
        updateButton = (ImageView) findViewById(R.id.update_content_button);

        updateGroup = findViewById(R.id.content_update_group);
        cancelGroup = findViewById(R.id.content_cancel_group);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setContentSettingControler are dropped.
                if (null != controller) {
                    controller.cancelContent(content);
                }
            }
        });

        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != controller) {
                    controller.updateContent(content);
                }
            }
        });

        contentLabel.setText(content.name);
    }

    public void setContentSettingControler(ContentSettingController contentSettingController) {
        controller = contentSettingController;
    }

    public void updateContentState(ContentSettingState state, String stateText) {
        contentStateLabel.setText(stateText);

        // The update group appears only for OUTDATED. Cancel appears while downloading whatever
        // isProtected is, but in the installing, installed and outdated states only for
        // unprotected content. A null state throws here, after the label text has already changed.
        switch (state) {
            case UNAVAILABLE:
                updateGroup.setVisibility(View.GONE);
                cancelGroup.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                updateGroup.setVisibility(View.GONE);
                cancelGroup.setVisibility(View.VISIBLE);
                break;
            case INSTALLING:
            case INSTALLED:
                updateGroup.setVisibility(View.GONE);
                cancelGroup.setVisibility(content.isProtected ? View.GONE : View.VISIBLE);
                break;
            case OUTDATED:
                updateGroup.setVisibility(View.VISIBLE);
                cancelGroup.setVisibility(content.isProtected ? View.GONE : View.VISIBLE);
                break;
        }
    }

    /**
     * Changes only the caption; the click handling stays as set in initLayout.
     */
    public void setUpdateButtonInformation(String text) {
        updateLabel.setText(text);
    }

    public void setCancelButtonInformation(String text) {
        cancelLabel.setText(text);
    }

    /**
     * Receives the row's own content item for each click; calls happen on the thread that delivers
     * the touch events.
     */
    public static interface ContentSettingController {
        void cancelContent(TabContent content);

        void updateContent(TabContent content);
    }

    public enum ContentSettingState {
        UNAVAILABLE,
        DOWNLOADING,
        INSTALLING,
        INSTALLED,
        OUTDATED
    }
}
