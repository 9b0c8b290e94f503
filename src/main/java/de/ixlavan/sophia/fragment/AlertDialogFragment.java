/*
 * Shows a message dialog built entirely from its argument bundle and reports the user's choice
 * together with a caller-chosen integer id. makeAlert fills that bundle with a message, an OK
 * button and the id. displayAlert also makes the calling fragment the target and shows the dialog.
 * Button clicks go through confirmDialog or cancelDialog, and so does cancellation. Each hands the
 * id to the target fragment if it implements the listener, otherwise to the hosting activity if
 * that does, and otherwise to nobody.
 */
package de.ixlavan.sophia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.ixlavan.sophia.R;

public class AlertDialogFragment extends DialogFragment {
    
    /**
     * Argument keys; a missing title or button text string leaves that element out of the dialog.
     */
    public static final String ALERT_MESSAGE = "alertMessage";
    public static final String ALERT_TITLE = "alertTitle";
    public static final String ALERT_POSITIVE_BUTTON = "alertPositiveText";
    public static final String ALERT_NEGATIVE_BUTTON = "alertNegativeText";
    public static final String ALERT_CANCELABLE = "alertDialogCancelable";
    public static final String ALERT_DIALOG_ID = "alertDialogID";
    
    
    /**
     * Implemented by the target fragment or the host activity, which uses dialogID to tell apart
     * several dialogs it may have opened.
     */
    public interface AlertDialogFragmentListener {
        public void handleAlertDialogPositiveButton(int dialogID);
        public void handleAlertDialogNegativeButton(int dialogID);
    }
    
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Arguments must be set before the fragment is created; a missing cancelable flag means the
      // dialog can be cancelled.
      setCancelable(getArguments().getBoolean(ALERT_CANCELABLE, true));
   }
   
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
       Bundle args = getArguments();
       
       String message = args.getString(ALERT_MESSAGE);
       String title = args.getString(ALERT_TITLE);
       String positiveText = args.getString(ALERT_POSITIVE_BUTTON);
       String negativeText = args.getString(ALERT_NEGATIVE_BUTTON);
       // A missing id reads as 0.
       final int dialogID = args.getInt(ALERT_DIALOG_ID);
       // Without a title the no-title style is requested.
       if (title == null) {
           setStyle(STYLE_NO_TITLE, 0);
       }
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
      
      // makeAlert only supplies positive text, so its dialogs get a single OK button and no
      // negative button.
      if (positiveText != null) {
          alertDialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
              @Override
            public void onClick(DialogInterface dialog, int which) {
                  confirmDialog(dialogID);
              }
          });      
      }
      if (negativeText != null) {
          alertDialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
              @Override
            public void onClick(DialogInterface dialog, int which) {
                  cancelDialog(dialogID);
                  }
          });      
      }
         
      AlertDialog dialog = alertDialogBuilder.create();
      
     return dialog;
   }
   
   @Override
   public void onCancel(DialogInterface dialog) {
       int dialogID = getArguments().getInt(ALERT_DIALOG_ID);
       cancelDialog(dialogID);
   }
   
   private void confirmDialog(int dialogID) {
       Fragment targetFragment = getTargetFragment();
       // The target fragment wins; the activity is asked only when there is no target or it does
       // not implement the listener.
       if (targetFragment instanceof AlertDialogFragmentListener) {
           ((AlertDialogFragmentListener)targetFragment).handleAlertDialogPositiveButton(dialogID);         
       }
       else {
           Activity activity = getActivity();
           if (activity instanceof AlertDialogFragment.AlertDialogFragmentListener) {
               ((AlertDialogFragmentListener)activity).handleAlertDialogPositiveButton(dialogID);
           } 
       }
   }

   private void cancelDialog(int dialogID) {
       Fragment targetFragment = getTargetFragment();
       if (targetFragment instanceof AlertDialogFragmentListener) {
           ((AlertDialogFragmentListener)targetFragment).handleAlertDialogNegativeButton(dialogID);         
       }
       else {

           Activity activity = getActivity();
           if (activity instanceof AlertDialogFragment.AlertDialogFragmentListener) {
               ((AlertDialogFragmentListener)activity).handleAlertDialogNegativeButton(dialogID);
           } 
       }
      
   }
   
   /**
    * Leaves out the title, the negative button and the cancelable flag, so the result has no title
    * and can be cancelled.
    */
   public static AlertDialogFragment makeAlert(String message, int dialogID, FragmentActivity activity) {
        Bundle args = new Bundle();
        args.putString(ALERT_MESSAGE, message);
        args.putString(ALERT_POSITIVE_BUTTON, activity.getString(R.string.ok));
        args.putInt(ALERT_DIALOG_ID, dialogID);
        AlertDialogFragment result = new AlertDialogFragment();
        result.setArguments(args);
        return result;
    }
    
    public static void displayAlert(String message, int dialogID, final Fragment fragment) {
        AlertDialogFragment dialog = AlertDialogFragment.makeAlert(message, dialogID, fragment.getActivity());
        // Request code 0 is never read by this class; the target only serves as the listener.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), null);
    }
}
