/*
 * Admin screen that shows the battery and app version, and offers buttons to reset the app, quit
 * it, export document statistics and open document management. Reset, quit and export each go
 * through a confirmation dialog. The button calls showDialog with one of three ids, onCreateDialog
 * builds the matching AlertDialog, and its OK button runs the action while Cancel dismisses it.
 * Reset and quit both return to the language selection screen for the active document and clear
 * the activities stacked above it.
 */
package de.ixlavan.sophia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.ixlavan.sophia.app.AppState;
import de.ixlavan.sophia.document.DocumentStatistics;
import de.ixlavan.sophia.widget.SegmentedButton;

public class AdminActivity extends VolumeControlledActivity {

    /**
     * Dialog ids passed to showDialog and matched again in onCreateDialog; they must stay
     * distinct.
     */
    private static final int DIALOG_CONFIRM_APP_RESET = 0;
    private static final int DIALOG_CONFIRM_APP_END = 1;
    private static final int DIALOG_CONFIRM_EXPORT_STATS = 2;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_view);
        setTitle(getString("admin.nav.title"));

        displayBattery();

        TextView versionNumber = (TextView) findViewById(R.id.app_version);
        try {
            // Reads this package's own version name and code and formats them as the name followed
            // by the code in parentheses; if the lookup fails, the stack trace is printed and the
            // label keeps its layout text.
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber.setText(String.format("Sophia v%s (%d)", pInfo.versionName, pInfo.versionCode));
        } catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        SegmentedButton resetButton = (SegmentedButton) findViewById(R.id.app_reset);
        resetButton.setText(getString("admin.button.reset.title"));
        // Each of these buttons only opens its confirmation dialog; the actual action runs from
        // that dialog's OK handler.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showDialog(DIALOG_CONFIRM_APP_RESET);
            }
        });

        SegmentedButton quitButton = (SegmentedButton) findViewById(R.id.app_end);
        quitButton.setText(getString("admin.button.quit.title"));
        quitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showDialog(DIALOG_CONFIRM_APP_END);
            }
        });

        SegmentedButton exportStats = (SegmentedButton) findViewById(R.id.export_stats);
        exportStats.setText(getString("admin.button.stat.title"));
        exportStats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showDialog(DIALOG_CONFIRM_EXPORT_STATS);
            }
        });

        SegmentedButton startSyncProc = (SegmentedButton) findViewById(R.id.start_sync);
        startSyncProc.setText(getString("admin.button.sync.title"));
        startSyncProc.setEnabled(false);

        SegmentedButton manageContents = (SegmentedButton) findViewById(R.id.manage_contents);
        manageContents.setText(getString("admin.button.content.title"));
        // Document management is opened directly, without a confirmation dialog.
        manageContents.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                manageDocuments();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // Ids other than the three constants leave dialog null, so nothing is built for them.
        Dialog dialog = null;

        // Managed dialogs are created once per id and cached by the activity, so each builder runs
        // only on the first show of that id.
        switch (id) {
            case DIALOG_CONFIRM_APP_RESET:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString("admin.alert.reset.title"))
                        .setMessage(getString("admin.alert.reset.message"))
                        .setPositiveButton(getString("global.ok"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                resetApplication();
                            }
                        })
                        .setNegativeButton(getString("global.cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // dismissDialog hides the dialog but keeps it cached, so the next
                                // showDialog with this id reuses the same instance.
                                dismissDialog(DIALOG_CONFIRM_APP_RESET);
                            }
                        })
                        .create();
                break;
            case DIALOG_CONFIRM_APP_END:
                dialog = new AlertDialog.Builder(AdminActivity.this)
                        .setTitle(getString("admin.alert.quit.title"))
                        .setMessage(getString("admin.alert.quit.message"))
                        .setPositiveButton(getString("global.ok"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                terminateApplication();
                            }
                        })
                        .setNegativeButton(getString("global.cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dismissDialog(DIALOG_CONFIRM_APP_END);
                            }
                        })
                        .create();
                break;
            case DIALOG_CONFIRM_EXPORT_STATS:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString("admin.alert.stat.title"))
                        .setMessage(getString("admin.alert.stat.message"))
                        .setPositiveButton(getString("global.ok"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                exportStats();
                            }
                        })
                        .setNegativeButton(getString("global.cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dismissDialog(DIALOG_CONFIRM_EXPORT_STATS);
                            }
                        })
                        .create();
                break;
        }

        return dialog;
    }

    private void resetApplication() {
        // The stored app state is reset before the active document identifier is read, so the
        // identifier passed on reflects the state after the reset.
        AppState.resetCurrentState(this);

        Intent homeIntent = new Intent(this, LanguageSelectionActivity.class);
        homeIntent.putExtra(LanguageSelectionActivity.DOCUMENT_IDENTIFIER, AppState.getActiveDocumentIdentifier(this).getBundle());
        // With FLAG_ACTIVITY_CLEAR_TOP, if language selection is already in the task, the
        // activities above it, including this admin screen, are finished instead of a new copy
        // being stacked.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    private void terminateApplication() {
        // go back to the beginning and send the app to the background
        Intent startIntent = new Intent(this, LanguageSelectionActivity.class);
        startIntent.putExtra(LanguageSelectionActivity.DOCUMENT_IDENTIFIER, AppState.getActiveDocumentIdentifier(this).getBundle());
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startIntent);

        // After returning to the start screen, the whole task is moved to the background rather
        // than finished.
        moveTaskToBack(true);
    }

    private void exportStats() {
        // Uses the shared statistics instance obtained for this context and exports it directly
        // from the dialog's click handler.
        DocumentStatistics stats = DocumentStatistics.getInstance(this);
        stats.export();
    }

    private void manageDocuments() {
        // Started on top of the admin screen without flags, so Back from document management
        // returns here.
        Intent intent = new Intent(this, DocumentManagementActivity.class);
        startActivity(intent);
    }

}
