/*
 * Builds and shows styled message dialogs whose buttons report to two abstract callbacks,
 * onOkClicked and onCancelClicked, each returning whether the dialog should close. Every
 * constructor goes through initialize, which picks the default title, message, icon and button
 * texts. It then wires the positive button, and the negative one only when asked, to this
 * builder's onClick. The static show helpers create an anonymous subclass whose callbacks both
 * return true, so either button simply closes the dialog. show() checks the context first, then
 * creates the dialog through the platform builder, restyles its views and reassigns the button
 * listeners so that closing stays with the callbacks.
 */
package net.norterel.restotablet.parent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;

@SuppressWarnings("deprecation")
public abstract class SSAlertDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	/**
	 * Kept here as well as passed to the builder, because show() writes these texts onto the
	 * buttons again after the dialog is created.
	 */
	String btnOkText;
	String btnCancelText;
	/**
	 * Decides whether a negative button is wired. initialize and setUseBtnCancel set it, and
	 * setBtnCancelText reads it.
	 */
	boolean useBtnCancel;
	/**
	 * Context given at construction. getContext prefers it over the builder's own, and
	 * hasInvalidContext checks it before showing.
	 */
	private Context mContext;
	
	public boolean isUseBtnCancel() {
		return this.useBtnCancel;
	}

	/**
	 * Turning the flag on registers the negative button with the current cancel text; turning it
	 * off only changes the flag.
	 */
	public void setUseBtnCancel(boolean useBtnCancel) {
		this.useBtnCancel = useBtnCancel;
		if (this.useBtnCancel) {
			setNegativeButton(this.btnCancelText, this);
		}
	}

	public SSAlertDialog(Context context, String titulo) {
		super(context);
		initialize(context, titulo, "", 0, false, "Ok", "Cancelar");
	}

	public SSAlertDialog(Context context, String titulo, String mensagem) {
		super(context);
		initialize(context, titulo, mensagem, 0, false, "Ok", "Cancelar");
	}

	public SSAlertDialog(Context context, String titulo, String mensagem, int iconResource, boolean useBtnCancel) {
		super(context);
		initialize(context, titulo, mensagem, iconResource, useBtnCancel, "Ok", "Cancelar");
	}

	public SSAlertDialog(Context context, String titulo, String mensagem, int iconResource, boolean useBtnCancel, String btnOkText, String btnCancelText) {
		super(context);
		initialize(context, titulo, mensagem, iconResource, useBtnCancel, btnOkText, btnCancelText);
	}
	
	/**
	 * A null or blank title falls back to the default title, so "  " trims to empty and the
	 * default is used. A null or blank message becomes an empty one. Button texts are replaced
	 * only when non-empty, so "" keeps "Ok" or "Cancelar". They must not be null, since length()
	 * is called on them.
	 */
	private void initialize(Context context, String titulo, String mensagem, int iconResource, boolean useBtnCancel, String btnOkText, String btnCancelText) {
        mContext = context;
		String titleToDialog = "Aten\u00e7\u00e3o!";
		String messageToDialog = "";
		
		if(titulo != null && !titulo.trim().isEmpty()){
			titleToDialog = titulo;
		}
		
		if(mensagem != null && !mensagem.trim().isEmpty()){
			messageToDialog = mensagem;
		}
		
		// Setar título e de mensagem
		setTitle(titleToDialog);
		setMessage(messageToDialog);
		
		// Setar textos padrão para botões
		this.btnOkText = "Ok";
		this.btnCancelText = "Cancelar";
		
		// Se foi informado botão Ok então o seta
		if (btnOkText.length() > 0) this.btnOkText = btnOkText;
		
		// Se foi informado botão de cancelar então o seta 
		if (btnCancelText.length() > 0) this.btnCancelText = btnCancelText;
		
		// Any non-positive icon id, such as the 0 passed by the shorter constructors, selects the
		// warning drawable.
		if (iconResource > 0) {
			setIcon(iconResource);
		} else {
			setIcon(R.drawable.atencao);
		}
		
		this.useBtnCancel = useBtnCancel;
		// Both buttons use this builder as their listener, so their clicks land in onClick below.
		setPositiveButton(this.btnOkText, this);
		
		if (useBtnCancel) {
			setNegativeButton(this.btnCancelText, this);
		}
	}

	/**
	 * Fire-and-forget dialog: both callbacks just return true, so either button dismisses it.
	 */
	public static void showMessage(Context context, String titulo, String mensagem, int iconResource) {
		new SSAlertDialog(context, titulo, mensagem, iconResource, false) {
			
			@Override
			public boolean onOkClicked() {
				return true;
			}
			
			@Override
			public boolean onCancelClicked() {
				return true;
			}
		}.show();
	}

	public static void showAtencao(Context context, String titulo, String mensagem) {
		showMessage(context, titulo, mensagem, R.drawable.atencao);
	}

	public static void showInfo(Context context, String titulo, String mensagem) {
		showMessage(context, titulo, mensagem, R.drawable.informacao);
	}

	public static void showErro(Context context, String titulo, String mensagem) {
		showMessage(context, titulo, mensagem, R.drawable.error);
	}

	/**
	 * These variants use the application context from TabletApplication; whether the dialog
	 * appears depends on hasInvalidContext accepting that context.
	 */
	public static void showMessage(String titulo, String mensagem, int iconResource) {
		showMessage(TabletApplication.getAppContext(), titulo, mensagem, iconResource);
	}

	public static void showAtencao(String titulo, String mensagem) {
		showMessage(titulo, mensagem, R.drawable.atencao);
	}

	public static void showInfo(String titulo, String mensagem) {
		showMessage(titulo, mensagem, R.drawable.informacao);
	}

	public static void showErro(String titulo, String mensagem) {
		showMessage(titulo, mensagem, R.drawable.error);
	}

	/**
	 * Return true to let the dialog close and false to keep it open. onClick calls these for the
	 * positive and the negative button.
	 */
	public abstract boolean onOkClicked ();
	public abstract boolean onCancelClicked ();
	
	public String getBtnOkText() {
		return this.btnOkText;
	}

	/**
	 * Re-registers the positive button so the new text takes effect even when set after
	 * construction.
	 */
	public void setBtnOkText(String btnOkText) {
		this.btnOkText = btnOkText;
		setPositiveButton(this.btnOkText, this);
	}

	public String getBtnCancelText() {
		return this.btnCancelText;
	}

	public void setBtnCancelText(String btnCancelText) {
		this.btnCancelText = btnCancelText;
		if (this.useBtnCancel) {
			setNegativeButton(this.btnCancelText, this);
		}
	}

	@Override
	public AlertDialog show() {
		// Returns null without creating a dialog when the context is rejected, so callers cannot
		// count on a non-null result.
		if (hasInvalidContext()) return null;

		// Styling must follow super.show() because the title, message and button views exist only
		// once the dialog has been created.
		final AlertDialog alert = super.show();
		
	    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	    
	    //Title       
	    int alertTitleId = TabletApplication.getAppContext().getResources().getIdentifier("alertTitle", "id", "android");
	    // The title TextView has no public android.R.id constant, so its platform id is looked up
	    // by name.
	    TextView titleText = (TextView)alert.findViewById(alertTitleId);
	    
	    //Title - Parte 1
	    titleText.setBackgroundColor(Color.rgb(220, 220, 220));
	    titleText.setTextColor(Color.BLACK);
	    
	    //Title - Parte 2 (Definir margens)
	    LinearLayout ll2 = (LinearLayout)titleText.getParent();
	    ll2.setBackgroundColor(Color.rgb(220, 220, 220));
	    
	    // Walks up from the title to its two enclosing layouts and greys both. The outer one gets
	    // 5px margins on the left, top and right, so the title block reads as a framed header.
	    LinearLayout ll3 = (LinearLayout)ll2.getParent();
	    ll3.setBackgroundColor(Color.rgb(220, 220, 220));
	    
	    ViewGroup.MarginLayoutParams mp3 = (ViewGroup.MarginLayoutParams)ll3.getLayoutParams();
	    mp3.setMargins(5, 5, 5, 0);//left/top/right/bottom
	    ll3.setLayoutParams(mp3);
	    
	    //Message
	    messageText.setBackgroundColor(Color.WHITE);
	    messageText.setTextColor(Color.BLACK);
	    
	    //Message - Parte 2 (Definir margens)
	    ViewGroup vgPar2 = (ViewGroup)messageText.getParent();
	    vgPar2.setBackgroundColor(Color.WHITE);
	    
	    // Same pattern for the message: its grandparent gets side margins only, so it joins the
	    // title block above and the button bar below without gaps.
	    ViewGroup vgPar3 = (ViewGroup)vgPar2.getParent();
	    vgPar3.setBackgroundColor(Color.WHITE);
	    
	    ViewGroup.MarginLayoutParams mp4 = (ViewGroup.MarginLayoutParams)vgPar3.getLayoutParams();
	    mp4.setMargins(5, 0, 5, 0);//left/top/right/bottom
	    vgPar3.setLayoutParams(mp4);
	    
	    //Get the buttons
	    Button btnOk = (Button)alert.findViewById(android.R.id.button1);
	    // button1 and button2 are the platform ids that match BUTTON_POSITIVE and BUTTON_NEGATIVE
	    // in the listeners below.
	    Button btnCancel = (Button)alert.findViewById(android.R.id.button2);
	    
	    //Get the buttons linear layout
	    LinearLayout btnLLOk = (LinearLayout)btnOk.getParent();
	    btnLLOk.setBackgroundColor(Color.rgb(220, 220, 220));
	    
	    // The button bar is the OK button's grandparent. Its margins on the left, right and bottom
	    // close the frame.
	    View vwLLButton = (View)btnLLOk.getParent();
	    vwLLButton.setBackgroundColor(Color.rgb(220, 220, 220));
	    
	    ViewGroup.MarginLayoutParams mp5 = (ViewGroup.MarginLayoutParams)vwLLButton.getLayoutParams();
	    mp5.setMargins(5, 0, 5, 5);//left/top/right/bottom
	    vwLLButton.setLayoutParams(mp5);
	    
	    //Definir tamanho das fontes
		titleText.setTextSize(TabletApplication.getBaseTextSize());
		// The title uses the base size and the message and buttons the medium size, read from
		// TabletApplication on each show.
		messageText.setTextSize(TabletApplication.getMediumTextSize());
		btnOk.setTextSize(TabletApplication.getMediumTextSize());
		btnCancel.setTextSize(TabletApplication.getMediumTextSize());
		
	    //Setando drawable para botões (Background)
	    btnOk.setBackgroundResource(R.drawable.botao_indigo);
	    btnCancel.setBackgroundResource(R.drawable.botao_cinza);
	    
	    //Setando margem dos botões
		ViewGroup.MarginLayoutParams buttonLayoutOk = (ViewGroup.MarginLayoutParams)btnOk.getLayoutParams();
		buttonLayoutOk.setMargins(5, 0, 5, 0);
		btnOk.setLayoutParams(buttonLayoutOk);
		
		ViewGroup.MarginLayoutParams buttonLayoutCancel = (ViewGroup.MarginLayoutParams)btnCancel.getLayoutParams();
		buttonLayoutCancel.setMargins(5, 0, 5, 0);
		btnCancel.setLayoutParams(buttonLayoutCancel);
		
	    //Setando cor do texto dos botões
	    btnOk.setTextColor(Color.WHITE);
	    btnCancel.setTextColor(Color.WHITE);
	    
	    //Setando texto dos botões
	    btnOk.setText(this.btnOkText);
	    // The texts are written again here, so values set through setBtnOkText or setBtnCancelText
	    // before show() are what the user sees.
	    btnCancel.setText(this.btnCancelText);
	    
	    // Route the buttons through onClick so the callbacks decide whether to dismiss.
	    btnOk.setOnClickListener(new View.OnClickListener() {
	        // A listener set on the Button itself replaces the dialog's built-in dismiss-on-click.
	        // The final alert reference lets both inner listeners pass the dialog to onClick.
	        @Override
	        public void onClick(View v) {
	            SSAlertDialog.this.onClick(alert, DialogInterface.BUTTON_POSITIVE);
	        }
	    });
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            SSAlertDialog.this.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
	        }
	    });
	    
	    return alert;
	}

	/**
	 * Dismisses only when the matching callback returns true; any other button index, such as
	 * BUTTON_NEUTRAL, is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (onCancelClicked()) {
				dialog.dismiss();
			}
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			if (onOkClicked()) {
				dialog.dismiss();
			}
		}
	}

    /**
     * A null context counts as valid, an Activity only while it is not finishing, and any other
     * context as invalid. Adding a dialog window to a finishing Activity can fail.
     */
    private boolean hasInvalidContext() {
        Context context = getContext();
        if (context == null) return false;
        if (context instanceof Activity) return ((Activity)context).isFinishing();
        else return true;
    }

    /**
     * Prefers the context saved in initialize and falls back to the builder's own.
     */
    @Override
    public Context getContext() {
        if (mContext != null) return mContext;
        else return super.getContext();
    }

}
