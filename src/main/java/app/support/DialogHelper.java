/*
 * Shows info, warning and error dialogs, and the two finishing variants close the given activity
 * when Ok is pressed. They store that activity in the static activityToFinish field. The anonymous
 * dialog's onOkClicked reads it, finishes it and resets it to null, so the activity from the
 * latest of those calls is the one that gets finished.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import net.norterel.restotablet.R;
import net.norterel.restotablet.parent.SSAlertDialog;

/**
 * Modal dialog helpers built on SSAlertDialog and AlertDialog.
 */
public class DialogHelper {

	/**
	 * Both finishing dialogs share this field, and null means nothing is waiting to close, so a
	 * repeated Ok does nothing.
	 */
	public static Activity activityToFinish;
	
	public static void showInfoAndFinish(Activity activity,String title,String message) {
        	DialogHelper.activityToFinish = activity;
			
        	SSAlertDialog dialog = new SSAlertDialog(activity, title,message,R.drawable.informacao,false) {
	    			@Override
	    			public boolean onCancelClicked() {
	    				// Cancel closes nothing and leaves the activity running.
	    				return true;
	    			}
	    			@Override
	    			public boolean onOkClicked() {
	    				if ( DialogHelper.activityToFinish != null ) {
	    					DialogHelper.activityToFinish.finish();
	    					DialogHelper.activityToFinish = null;
	    				}
	    					
	    				return true;
	    			}
	    		};
	    		dialog.show();
	}
	
	/**
	 * Uses the platform dialog with the warning icon, and the null Ok listener only dismisses it.
	 */
	public static void showAlert(Context context,String title,String message) {
		new AlertDialog.Builder(context)
			.setIcon(R.drawable.atencao).setTitle(title).setMessage(message)
		    .setPositiveButton("Ok", null)
		    .show();
	}
	
	/**
	 * Error-icon counterpart of showInfoAndFinish, sharing the same activityToFinish field.
	 */
	public static void showErrorAndFinish(Activity activity,String title,String message) {
        	DialogHelper.activityToFinish = activity;
			
        	SSAlertDialog dialog = new SSAlertDialog(activity, title,message,R.drawable.error,false) {
	    			@Override
	    			public boolean onCancelClicked() {
	    				return true;
	    			}
	    			@Override
	    			public boolean onOkClicked() {
	    				if ( DialogHelper.activityToFinish != null ) {
	    					DialogHelper.activityToFinish.finish();
	    					DialogHelper.activityToFinish = null;
	    				}
	    					
	    				return true;
	    			}
	    		};
	    		dialog.show();
	}
	
	/**
	 * Neither button of this error dialog finishes anything, so any Context will do.
	 */
	public static void showError(Context context,String title,String message) {
		SSAlertDialog dialog = new SSAlertDialog(context, title,message,R.drawable.error,false) {
			@Override
			public boolean onCancelClicked() {
				return true;
			}
			@Override
			public boolean onOkClicked() {
				return true;
			}
		};
		
		dialog.show();
	}
	
}
