/*
 * Builds a confirmation dialog whose Ok button and optional Cancel button both call this builder's
 * own onClick, which hands off to the subclass hooks onOkClicked and onCancelClicked. A subclass
 * supplies those two hooks, and the boolean each returns decides whether onClick calls dismiss.
 * show is overridden so that, once the platform has created the dialog, its title, message and
 * buttons take the app's configured text sizes.
 */
package android.os;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import net.norterel.restotablet.R;
import net.norterel.restotablet.SSRestoAndroidApp;

public abstract class SSAlertDialog extends AlertDialog.Builder implements android.content.DialogInterface.OnClickListener 
{
	abstract public boolean onOkClicked();
	abstract public boolean onCancelClicked();

	/**
	 * Passing an iconeID of 0 or less selects the default questao drawable instead of a caller
	 * icon.
	 */
	public SSAlertDialog(Context context, String sTitulo, String sTexto, int iconeID, boolean showCancel) 
	{
		super(context);
		
		this.setTitle(sTitulo);
		this.setMessage(sTexto);
		if (iconeID > 0)
			this.setIcon(iconeID);
		else
			this.setIcon(R.drawable.questao);
		this.setPositiveButton("Ok", this);
		if (showCancel)
			this.setNegativeButton("Cancela", this);
	}
	
	@Override
	public AlertDialog show() 
	{
		// show the dialog and set the text size
		AlertDialog dialog = super.show();
		TextView tvMessage = (TextView)dialog.findViewById(android.R.id.message);
        // The title view has no public android.R.id constant, so its id is looked up by name in
        // the "android" package at run time.
        int alertTitleId = SSRestoAndroidApp.getAppContext().getResources().getIdentifier("alertTitle", "id", "android");
        TextView tvTitle = (TextView)dialog.findViewById(alertTitleId); 
        Button btnOk = (Button)dialog.findViewById(android.R.id.button1);
        Button btnCancel = (Button)dialog.findViewById(android.R.id.button2);
		tvTitle.setTextSize(SSRestoAndroidApp.getTextSizeTitle());
		tvMessage.setTextSize(SSRestoAndroidApp.getTextSizeBody());
		btnOk.setTextSize(SSRestoAndroidApp.getTextSizeBody());
		btnCancel.setTextSize(SSRestoAndroidApp.getTextSizeBody());
		return dialog;
	}
	
	public void onClick(DialogInterface dialog, int button) 
	{ 
		if (button == AlertDialog.BUTTON_POSITIVE)
		{
			if (onOkClicked())
				dialog.dismiss();
		}
		else if (button == AlertDialog.BUTTON_NEGATIVE)
		{
			if (onCancelClicked())
				dialog.dismiss();
		}
	}

	
}
