/*
 * Builds a dialog in which a waiter is identified, either by picking from a spinner or by typing a
 * numeric id, and enters a password. The spinner listener and the id field's watcher both update
 * garcom and each moves the other widget, so the two stay in step. Confirming requires a matched
 * waiter and a non-empty password, hands a UsuarioDTO to the subclass through onOkClicked and
 * closes the dialog; closing works only when the dialog was opened through this class's show().
 */
package net.norterel.restotablet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.control.GarconDAO;
import app.database.InterfaceObjSpinnerAdapter;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;

public abstract class PromptUserLogin extends AlertDialog.Builder {
	
    private final Context context;    
    private AlertDialog dialog;
    private Spinner usersSpinner;
    private EditText inputUserId;
    private EditText inputPassword;
    private Button btnClear;
    private Button btnConfirm;
    /**
     * The chosen waiter; null means no valid user and blocks confirmation. Both the spinner
     * listener and the id watcher write it.
     */
    private Garcon garcom;
    /**
     * The same list given to the spinner adapter, so an index found in it is also a spinner
     * position.
     */
    private ArrayList garcons;
    
    private final View.OnClickListener onClickConfirm = new View.OnClickListener() {
		@Override public void onClick(View v) {
			
			// garcom becomes null when the typed id matches no waiter, while the spinner keeps its
			// old entry, so the error is shown on the id field.
			if(garcom == null) {
				Toast.makeText(context, "Informe o usuário", Toast.LENGTH_SHORT)
					.show();
				
				inputUserId.setError("Informe o usuário");
				
				return;
			}
			
			String password = inputPassword.getText().toString().trim();
			
			if(password.isEmpty()) {
				Toast.makeText(context, "Informe a senha", Toast.LENGTH_SHORT).show();
				inputPassword.setError("Informe a senha");
				return;
			}
			
			UsuarioDTO user = new UsuarioDTO();
			user.setId(garcom.getId().longValue());
			user.setNome(garcom.getNome());
			user.setSenha(password);
			
			PromptUserLogin.this.onOkClicked(user);
			// The dialog closes right after the callback; the password is passed on without any
			// check here.
			PromptUserLogin.this.dismiss();
		}
	};
	
	private final View.OnClickListener onClickClear = new View.OnClickListener() {		
		@Override public void onClick(View v) {
			// Resets to the first waiter, then clears the id field; the watcher sees the empty
			// text and selects position 0 again.
			usersSpinner.setSelection(0);
            inputUserId.setText("");
            inputPassword.setText("");
		}
	};
	
    public PromptUserLogin(Context context) {
        super(context);

        this.context = context;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt_user_login, null);
        setView(view);
        setIcon(R.drawable.questao);
        setTitle("Atendente");
        
        injectResources(view);
        setListeners();
        populateSpinner();
    }
    
    /**
     * Callback ao usuário confirmar o login.
     * 
     * @param user Os dados de autenticação do usuário em forma de business object.
     */
    public abstract void onOkClicked(UsuarioDTO user);
    
    private void injectResources(View view) {
    	usersSpinner = (Spinner) view.findViewById(R.id.users);
    	inputUserId = (EditText) view.findViewById(R.id.inputUserId);
    	inputPassword = (EditText) view.findViewById(R.id.password);
    	btnClear = (Button) view.findViewById(R.id.btnClear);
    	btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
    }
    
    private void setListeners() {
    	btnClear.setOnClickListener(onClickClear);
    	btnConfirm.setOnClickListener(onClickConfirm);
    	inputUserId.addTextChangedListener(createUserIdTextListener());
    }
    
    private TextWatcher createUserIdTextListener() {
    	return new NumericTextWatcher(inputUserId) {
    		
    		@Override
    		public void afterTextChanged(Editable s) {
    			super.afterTextChanged(s);
    			
    			String refinedInput = this.getInputedDigits();
    			if (refinedInput.isEmpty()) {
    				usersSpinner.setSelection(0);
    				return;
    			}

    			// Input longer than 9 digits counts as not found, so Integer.parseInt never sees
    			// more than 999999999, well below int's limit of 2147483647. Otherwise the list is
    			// searched for an entry equal to Garcon.fromId of the number; typing 12 selects
    			// the entry matching id 12, if one exists.
    			int index = refinedInput.length() > 9 ? -1 : garcons.indexOf(Garcon.fromId(Integer.parseInt(refinedInput)));
    			if(index != -1) {
    				usersSpinner.setSelection(index);
    				garcom = (Garcon) garcons.get(index);
    				// Puts the cursor after the typed digits.
    				inputUserId.setSelection(refinedInput.length());
    			} else {
    				// With no match the spinner keeps its last position but garcom is cleared, so
    				// confirm refuses until a valid id is typed or a waiter is picked.
    				garcom = null;
    			}
    		}

    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) { }
    	};
    }
    
    private void dismiss() {
    	if(dialog != null) {
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }
    }
    
    private void populateSpinner() {
    	garcons = GarconDAO.listar(context);
    	InterfaceObjSpinnerAdapter adapter = new InterfaceObjSpinnerAdapter(garcons, context, "{name}");
    	usersSpinner.setAdapter(adapter);
    	usersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Writing the id into the text field runs the watcher, which finds the same index,
				// so both widgets agree.
				garcom = (Garcon) parent.getItemAtPosition(position);
				inputUserId.setText(String.valueOf(garcom.getId()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
    }
    
    @Override
    public AlertDialog show() {
        if(hasInvalidContext()) {
            Log.w("SSResto","Could not show AlertDialog because, context is invalid.");
            return null;
        }
        // Stored so dismiss() can close it after confirmation.
        dialog = super.show();
        return dialog;
    }

    @Override
    public Context getContext() {
        if(context != null) {
            return context;
        } else {
            return super.getContext();
        }
    }
    
    private boolean hasInvalidContext() {
        Context context = getContext();
        if(context == null) {
            return false;
        } else if(context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }

        return true;
    }
    
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(inputPassword.getWindowToken(), 0);
    }
}
