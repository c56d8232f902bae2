/*
 * Asks a waiter to log in before sending. A spinner lists the waiters from GarconTable. An
 * optional numeric code field stays in step with the spinner in both directions, and a password
 * field completes the form. Confirming builds a Usuario from the chosen waiter's name and the
 * password, records the user id or 0 with AppSettings.setUsuarioEnvio, and lets the abstract
 * onLogin decide whether the dialog closes. show restyles the framework dialog views and rewires
 * both buttons.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.database.GarconTable;
import app.database.InterfaceObjSpinnerAdapter;
import app.ui.TabletApplication;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.Usuario;

@SuppressLint("NewApi")
public abstract class WaiterLoginDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	private EditText codeInput;
	
	private Context ownerContext;
	private static int textColor = Color.BLACK;
	private static int backgroundColor = Color.rgb(220, 220, 220);
	private static int whiteColor = Color.WHITE;
	
	private boolean authenticated = false;
	
	private Spinner attendantSpinner;
	private Garcon selectedGarcon;
	
	private LinearLayout layout;
	private Context appContext;
	/**
	 * A false return from onLogin or onCancelled keeps the dialog open.
	 */
	public abstract boolean onLogin(Usuario user, boolean authenticated);
	public abstract boolean onCancelled();
	private final ArrayList garcons;
	private EditText passwordInput;
	
	public WaiterLoginDialog(Context context) {
		super(context);
		ownerContext = context;
		// Any previous sending user is cleared as soon as the dialog is built.
		AppSettings.setUsuarioEnvio(context, 0);
		setTitle("Atendente");
		setMessage("Identifique-se");
		appContext = context;
		layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        
        TextView label = new TextView(context);
        label.setBackgroundColor(Color.WHITE);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TabletApplication.getMediumTextSize());
        label.setText("Atendente");
        layout.addView(label);
        
        attendantSpinner = new Spinner(context);
        attendantSpinner.setPrompt("Selecione o Atendente");
        garcons = GarconTable.loadAll(appContext);
        InterfaceObjSpinnerAdapter adapter = new InterfaceObjSpinnerAdapter(garcons, appContext, "{name}");
        attendantSpinner.setAdapter(adapter);
        // Choosing a waiter writes its id into the code field. That text change runs the code
        // watcher, which resolves back to the same waiter.
        attendantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedGarcon = (Garcon) garcons.get(position);
				if(codeInput != null)
					codeInput.setText("" + selectedGarcon.getId());
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        layout.addView(attendantSpinner);
        
        // The code field exists only when this setting is on, so every use of codeInput checks for
        // null.
        if(AppSettings.isAcceptInformUserId(context)) {
	        codeInput = new EditText(context);
	        codeInput.setTextSize(TabletApplication.getMediumTextSize());
	        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	        codeInput.setGravity(Gravity.CENTER);
	        codeInput.setHint("Código do garçom");
	        codeInput.setMaxLines(1);
	        // Nine digits fit in an int (maximum 999,999,999), so parseInt in the watcher cannot
	        // overflow.
	        codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
	        codeInput.addTextChangedListener(createCodeWatcher());
	        layout.addView(codeInput);
        }
        
        label = new TextView(context);
        label.setBackgroundColor(Color.WHITE);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TabletApplication.getMediumTextSize());
        label.setText("Senha");
        layout.addView(label);
        
        passwordInput = new EditText(context);
        passwordInput.setTextSize(TabletApplication.getMediumTextSize());
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setGravity(Gravity.CENTER);
        layout.addView(passwordInput);
        
        setView(layout);
        setIcon(R.drawable.questao);
        setPositiveButton("Cancela", this);
        setNegativeButton("Ok", this);
	}
	
	private TextWatcher createCodeWatcher() {
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Clearing the code resets the spinner to its first entry.
				if(text.isEmpty()) {
					attendantSpinner.setSelection(0);
				}
				else {
					// The position is found through indexOf on a Garcon built by Garcon.fromId, so
					// matching depends on Garcon's equals. Typing "12" selects the waiter with id
					// 12 if one is listed.
					int position = text.length() > 9 ? -1 : garcons.indexOf(Garcon.fromId(Integer.parseInt(text)));
					if(position != -1) {
						attendantSpinner.setSelection(position);
						selectedGarcon = (Garcon) garcons.get(position);
						codeInput.setSelection(text.length());
					}
					else {
						// An unknown code clears the chosen waiter but leaves the spinner where it
						// was, so confirming then sends an empty name.
						selectedGarcon = null;
					}
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
		};
	}
	
	/**
	 * Returns true, which blocks show, for a finishing Activity and for any non-Activity context.
	 * A null context passes.
	 */
	private boolean isInvalidContext() {
        Context c = getContext();
        if(c == null) return false;
        if(c instanceof Activity) {
            return ((Activity)c).isFinishing();
        }
        return true;
    }
	
	@Override
	public Context getContext() {
		if(ownerContext != null)
			return ownerContext;
		return super.getContext();
	}
	
	/**
	 * Colours the view and walks up its parents. levels counts the views styled, the view itself
	 * included, so 4 styles it and three ancestors; -1 walks to the top. Failures above the first
	 * level are swallowed, which ends the walk quietly.
	 */
	@SuppressLint("NewApi")
	private View styleView(View view, int background, int textColor, int levels) {
		if(levels == 0) return view;
		
		if(levels != -1) levels--;
		
		if(view instanceof TextView)
			((TextView)view).setTextColor(textColor);
		if(view instanceof Button)
			((Button)view).setTextColor(textColor);
		
		view.setBackgroundColor(background);
		View parent = (View) view.getParent();
		if(parent != null) {
			try {
				styleView(parent, background, textColor, levels);
			}
			catch(Exception x) { }
		}
		return view;
	}
	
	/**
	 * Picks the LayoutParams type from the view's class. Any failure, such as null or mismatched
	 * params, is ignored and the view is returned unchanged.
	 */
	@SuppressLint("NewApi")
	private View setViewMargins(View view, int left, int top, int right, int bottom) {
		if(view != null) {
			try {
				ViewGroup.MarginLayoutParams params;
				
				if(view instanceof FrameLayout) {
					params = (FrameLayout.LayoutParams) view.getLayoutParams();
				}
				else {
					params = (LinearLayout.LayoutParams) view.getLayoutParams();
				}
				
				params.setMargins(left, top, right, bottom);
				view.setLayoutParams(params);
			}
			catch (Exception x) {
			}
		}
		return view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case DialogInterface.BUTTON_NEGATIVE: {
				// The user is identified by the waiter's name, not the id; with no waiter chosen
				// the name is empty.
				String code = selectedGarcon != null ? selectedGarcon.getNome() : "";
				String password = passwordInput.getText().toString();
				authenticated  = false;
				
				Usuario user = new Usuario(code, password);
				try {
					if(user.isValido() && user.isAutenticado()) {
						authenticated = true;
						AppSettings.setUsuarioEnvio(appContext, user.getId());
					}
					else
					{
						authenticated = false;
						AppSettings.setUsuarioEnvio(appContext, 0);
					}
				}
				catch(Exception x) {
					authenticated = false;
					AppSettings.setUsuarioEnvio(appContext, 0);
				}
				
				// A false return leaves the dialog open.
				if(!onLogin(user, authenticated))
					return;
			}
			break;
			
			// Cancel: clears the sending user and closes unless onCancelled returns false.
			case DialogInterface.BUTTON_POSITIVE: {
				authenticated = false;
				AppSettings.setUsuarioEnvio(appContext, 0);
				if(!onCancelled()) return;
			}
			break;
			
			// Unknown buttons never dismiss.
			default:
				return;
		}
		
		dialog.dismiss();
	}
	
	@SuppressLint("NewApi")
	@Override
	public AlertDialog show() {
		if(isInvalidContext()) {
            Log.w("SSResto", "Could not show AlertDialog because, context is invalid.");
            return null;
        }
		
		final AlertDialog dialog = super.show();
    	final TextView title = (TextView) dialog.findViewById(TabletApplication.getAppContext().getResources().getIdentifier("alertTitle", "id", "android"));
        final TextView message = (TextView) dialog.findViewById(android.R.id.message);
        final Button btn2 = (Button) dialog.findViewById(android.R.id.button2);
        final Button btn1 = (Button) dialog.findViewById(android.R.id.button1);
        final FrameLayout frame = (FrameLayout) layout.getParent();
        
        // Each styleView call with level 4 colours the view and three containers above it.
        styleView(title, backgroundColor, textColor, 4);
        
        View containerLayout = (View) title.getParent().getParent();
        setViewMargins(containerLayout, 5, 5, 5, 0);
        
        styleView(message, whiteColor, textColor, 4);
        styleView(btn2, backgroundColor, Color.WHITE, 4);
        styleView(btn1, backgroundColor, Color.WHITE, 4);
        
        containerLayout = (View) btn2.getParent().getParent();
        setViewMargins(containerLayout, 5, 0, 5, 5);
        
        btn2.setBackgroundResource(R.drawable.botao_indigo);
        btn1.setBackgroundResource(R.drawable.botao_cinza);
        setViewMargins(btn2, 5, 0, 5, 0);
        setViewMargins(btn1, 5, 0, 5, 0);
        
        btn2.setText("Confirmar");
        btn1.setText("Limpar");
        
        title.setTextSize(TabletApplication.getBaseTextSize());
        message.setTextSize(TabletApplication.getMediumTextSize());
        btn2.setTextSize(TabletApplication.getMediumTextSize());
        btn1.setTextSize(TabletApplication.getMediumTextSize());
        
        // The frame that hosts the custom layout and its parent are turned white.
        styleView(frame, whiteColor, textColor, 2);
        styleView((View) title.getParent(), backgroundColor, textColor, 1);
        styleView((View) btn2.getParent(), backgroundColor, textColor, 1);
        
        // Replacing the listener bypasses the auto-dismiss, so a false return from onLogin really
        // keeps the dialog open.
        btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WaiterLoginDialog.this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
        
        // "Limpar" empties both fields and calls onCancelled, but ignores its return and never
        // dismisses.
        btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
				if(codeInput != null)
					codeInput.setText("");
				onCancelled();
			}
		});
        
		return dialog;
	}

	
}
