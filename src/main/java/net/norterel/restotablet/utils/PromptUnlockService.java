/*
 * Builds a dialog where a waiter, chosen in a spinner, enters a password and an attendance number
 * to unlock that attendance. Confirming validates the two fields, builds a UsuarioDTO carrying the
 * unlock permission code and starts UserAuthenticateTask, which asks UsuarioBusiness whether the
 * user holds that permission. On a true answer it starts UnlockTableTask with the attendance, the
 * configured unit and the user id, and PedidoBusiness performs the unlock. A successful unlock
 * calls onSuccessUnlock and closes the dialog. Closing works only when the dialog was opened
 * through this class's show(), since that stores it. Each task shows its own progress dialog while
 * it runs.
 */
package net.norterel.restotablet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import net.norterel.restotablet.business.PedidoBusiness;
import net.norterel.restotablet.business.UsuarioBusiness;
import net.norterel.restotablet.mvc.control.GarconDAO;
import app.database.InterfaceObjSpinnerAdapter;
import net.norterel.restotablet.mvc.model.Garcon;
import net.norterel.restotablet.mvc.model.request.UsuarioDTO;
import net.norterel.restotablet.mvc.model.response.ResultResponse;
import net.norterel.restotablet.parent.SSAlertDialog;

/**
 * Esta classe é responsável em exibir a caixa de dialogo de desbloqueio do
 * atendimento e tratar o desbloqueio.
 */
public abstract class PromptUnlockService extends AlertDialog.Builder {
	
    private final Context context;    
    private AlertDialog dialog;
    private Spinner usersSpinner;
    private EditText passwordInput;
    private EditText serviceNumInput;
    private Button btnClear;
    private Button btnConfirm;
    /**
     * Holds the id and name copied from the spinner's current selection, in a separate instance,
     * so the spinner's own Garcon objects are not changed; onClickConfirm reads it to build the
     * request.
     */
    private final Garcon garcom = new Garcon();
    
    private final View.OnClickListener onClickConfirm = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			String password = passwordInput.getText().toString().trim();
			String atendimento = serviceNumInput.getText().toString().trim();
			
			// Validation stops here, with a toast and a field error, before any task starts, so an
			// empty attendance or password never reaches the business layer.
			if(!isValidForm(password, atendimento)) return;
			
			UsuarioDTO user = new UsuarioDTO();
			user.setId(garcom.getId().longValue());
			user.setNome(garcom.getNome());
			user.setSenha(password);
			// The permission code tells validateUserPermission which right is being checked; its
			// answer decides whether the unlock task runs at all.
			user.setPermissao(UsuarioDTO.ChavePermissao.DESBLOQUEAR.getCodigo());
			
			// verifica usuário enviado e se pode liberar o atendimento
			UserAuthenticateTask task = new UserAuthenticateTask();
			// Arguments are positional: index 0 is the user and index 1 the attendance, matching
			// USER_INDEX and ATENDIMENTO_INDEX in the task. onOkClicked runs right after execute
			// returns, while authentication is still in progress; the unlock result reaches the
			// subclass only through onSuccessUnlock.
			task.execute(user, atendimento);

			// callback
			onOkClicked(user, atendimento);
			
			hideKeyboard();			
		}
	};
	
	private final View.OnClickListener onClickClear = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clears both text inputs but leaves the spinner selection, and therefore garcom,
			// unchanged.
			serviceNumInput.setText("");
            passwordInput.setText("");
            hideKeyboard();
		}
	};
	
    public PromptUnlockService(Context context) {
        super(context);
        this.context = context;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt_unlock_service, null);
        this.setView(view);
        this.setIcon(R.drawable.questao);
        this.setTitle("Desbloquear Atendimento");
        
        // Order matters: injectResources fills the widget fields that setListeners and
        // populateSpinner then use.
        injectResources(view);
        setListeners();
        populateSpinner();
    }
    
    /**
     * Callback ao usuário clicar em "Desbloquear".
     * 
     * @param user Os dados de autenticação do usuário em forma de busines object.
     * @param atendimento O código do atendimento informado.
     */
    public abstract void onOkClicked(UsuarioDTO user, String atendimento);
    
    private void injectResources(View view) {
    	usersSpinner = (Spinner) view.findViewById(R.id.users);
    	passwordInput = (EditText) view.findViewById(R.id.password);
    	serviceNumInput = (EditText) view.findViewById(R.id.serviceNum);
    	btnClear = (Button) view.findViewById(R.id.btnClear);
    	btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
    }
    
    private void setListeners() {
    	btnClear.setOnClickListener(onClickClear);
    	btnConfirm.setOnClickListener(onClickConfirm);
    }
    
    private boolean isValidForm(String password, String atendimento) {
    	// Attendance is checked first, so when both fields are empty only the attendance error is
    	// shown.
    	if(atendimento.isEmpty()) {
			Toast.makeText(context, "Informe o atendimento", Toast.LENGTH_SHORT)
				.show();
			
			serviceNumInput.setError("Informe o atendimento");
			
			return false;
		}
		
		if(password.isEmpty()) {
			Toast.makeText(context, "Informe a senha", Toast.LENGTH_SHORT)
				.show();
			
			passwordInput.setError("Informe a senha");
			
			return false;
		}
		
		return true;
    }
    
    /**
     * Only a dialog created through this class's show() is stored in dialog; if the builder was
     * shown some other way, dialog stays null and this call does nothing. Clearing the field makes
     * a second call harmless.
     */
    private void dismiss() {
    	if(dialog != null) {
            hideKeyboard();
            dialog.dismiss();
            dialog = null;
        }
    }
    
    private void populateSpinner() {
    	ArrayList lst = GarconDAO.listar(context);
    	InterfaceObjSpinnerAdapter adapter = new InterfaceObjSpinnerAdapter(lst, context, "{name}");
    	usersSpinner.setAdapter(adapter);
    	usersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs on every selection change, including the spinner's usual initial selection
				// once the adapter is set, so garcom normally holds the first waiter before the
				// user touches the spinner.
				Garcon g = (Garcon) parent.getItemAtPosition(position);
				garcom.setId(g.getId());
				garcom.setNome(g.getNome());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
    }
    
    /**
     * Utilize após instanciar esta classe para pré-preencher
     * o input do atendimento. Informe <code>null</code> caso
     * não queira pré-preencher o atendimento.
     * 
     * @param attendance O código de atendimento ou <code>null</code>
     * @return Este builder.
     */
    public AlertDialog.Builder setAttendance(Integer attendance) {
    	// Returns this so the call can be chained before show(); a null attendance leaves the
    	// field as it is.
    	if(attendance != null && serviceNumInput != null)
    		this.serviceNumInput.setText(String.valueOf(attendance));
    	
    	return this;
    }
    
    @Override
    public AlertDialog show() {
        if(hasInvalidContext()) {
            Log.w("SSResto","Could not show AlertDialog because, context is invalid.");
            return null;
        }
        // Keeping the created dialog lets dismiss() close it after a successful unlock.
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
            // For an Activity context, showing is refused while that Activity is finishing.
            return ((Activity) context).isFinishing();
        }

        return true;
    }
        
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }
    
    /**
     * Este método é executado quando o atendimento é desbloqueado
     * com sucesso.
     */
    public void onSuccessUnlock() { }
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; user and
     * atendimento are set in the background and read in onPostExecute, which AsyncTask runs after
     * doInBackground.
     */
    private class UserAuthenticateTask extends AsyncTask<Object, Void, Boolean> {
    	private static final int USER_INDEX = 0,
    		ATENDIMENTO_INDEX = 1;
    	
    	private ProgressDialog progress;
    	
    	private UsuarioDTO user;
    	private Exception error;
    	private String atendimento;
    	
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(context, null, 
					"Aguarde, verificando usuário...", true);
		}
		
		@Override
		protected Boolean doInBackground(Object... args) {
			Boolean result = false;
			
			try {
				atendimento = (String) args[ATENDIMENTO_INDEX];
				user = (UsuarioDTO) args[USER_INDEX];
				
				// Any exception, including a ClassCastException if the argument order changes, is
				// caught and stored in error, which onPostExecute checks before looking at the
				// result.
				result = UsuarioBusiness.getInstance().validateUserPermission(user);
			} catch(Exception e) {
				Log.e("SSResto", "Error while check user has permission to unlock table.", 
						e);
				
				this.error = e;
				result = false;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(error != null) {
					SSAlertDialog.showErro(context, "Falha", "Falhou ao validar usuário.");
					return;
				}
				
				if(result != null && result) {
					// The configured unit code is sent as a string with the attendance and user
					// id; UnlockTableTask reads them back by ATENDIMENTO_INDEX 0, UNIDADE_INDEX 1
					// and USER_INDEX 2.
					Integer cdUnidade = ConfiguracoesUtils.getConfig_Unidade(context);
					
					UnlockTableTask task = new UnlockTableTask();
					task.execute(atendimento, cdUnidade.toString(), user.getId().toString());
				} else {
					SSAlertDialog.showAtencao(context, "Atenção", 
							"Usuário inválido.");
				}
			} finally {
				// Dismissed in finally, so the progress dialog closes on every path, including the
				// early return after an error; the unlock task opens its own.
				progress.dismiss();
			}
		}
    }
    
    private class UnlockTableTask extends AsyncTask<String, Void, ResultResponse> {
    	private static final int ATENDIMENTO_INDEX = 0,
    			UNIDADE_INDEX = 1,
    			USER_INDEX = 2;
    	
    	private ProgressDialog progress;
    	
    	private Exception error;
    	
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(context, null, 
					"Aguarde, verificando usuário...", true);
		}
		
		@Override
		protected ResultResponse doInBackground(String... args) {
			ResultResponse result = null;
			
			try {
				result = PedidoBusiness.getInstance().unlockTable(
						args[ATENDIMENTO_INDEX], args[UNIDADE_INDEX], args[USER_INDEX]);
			} catch(Exception e) {
				Log.e("SSResto", "Error while unlocking table.", e);
				error = e;
				
				// A thrown call still yields a ResultResponse with success false, but
				// onPostExecute shows the generic failure because error is checked first.
				result = new ResultResponse();
				result.setSuccess(false);
				result.setMessage("Desbloqueio do atendimento " + args[ATENDIMENTO_INDEX] + " falhou");
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultResponse result) {
			try {
				if(error != null) {
					SSAlertDialog.showErro(context, "Falha", 
							"Falha ao desbloquear atendimento.");
					
					return;
				}
				
				// A null result here means unlockTable returned null without throwing.
				if(result == null) {
					SSAlertDialog.showAtencao(context, "Atenção", 
							"Falha ao desbloquear atendimento.");
				} else if(result.getSuccess() != null && result.getSuccess()) {
					SSAlertDialog.showInfo(context, "Sucesso", 
							"Atendimento desbloqueado com sucesso.");
					
					// onSuccessUnlock runs before dismiss, so an override still sees the dialog
					// open; dismiss then hides the keyboard and closes it.
					onSuccessUnlock();
					
					PromptUnlockService.this.dismiss();
				} else {
					// A null success flag counts as failure; the response message, when present,
					// is appended on a new line.
					SSAlertDialog.showAtencao(context, "Atenção", 
							"Falha ao desbloquear atendimento." + (result.getMessage() != null ? 
									"\n" + result.getMessage() : ""));
				}
			} finally {
				progress.dismiss();
			}
		}
    }
}
