package net.norterel.restotablet.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;

/**
 * Prompt Dialog with only one input
 */

public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	//MEM> KEYBOARD TYPES
	public static int TECLADO_TEXTO		= 1;
	public static int TECLADO_DINHEIRO	= 2;
	/**
	 * Left at the default 0, so an inputType of 0 selects the numeric keyboard; every value but 0
	 * and 2 gets the text branch.
	 */
	public static int TECLADO_NUMERICO;

	//MEM> FIELDS
	private final EditText input;

	//MEM> CONSTRUTOR
	public PromptDialog(Context context, String title, String message, String defaultValue, int inputType){
		super(context);
		
		this.setTitle(title);
		this.setMessage(message);
		this.input = new EditText(context);

		//MEM> CONFIGURA TIPOS DE ENTRADA
		if (inputType == TECLADO_DINHEIRO){
			input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL); //8192
			input.setRawInputType(Configuration.KEYBOARD_12KEY); //3
			input.addTextChangedListener(new CurrencyTextWatcher(input));
			input.setHint("R$ 0,00");
		}
		else if (inputType == TECLADO_NUMERICO){
			input.setInputType(InputType.TYPE_CLASS_PHONE); //3
			// 18 digits top out at 999,999,999,999,999,999, below Long.MAX_VALUE, so
			// NumericTextWatcher's parse cannot overflow.
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)}); //MEM2> NÃO PERMITE DIGITAR SE PASSAR DE 18 NUMEROS
			input.addTextChangedListener(new NumericTextWatcher(input));
		}
		else{
			//< TEXTO VAI COMO SE COMPORTA NORMALMENTE>
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE); //262144
			input.setLines(2);
		}

		//MEM> CONFIGURA TAMANHO DO TEXTO
		input.setTextSize(TabletApplication.getMediumTextSize());
		
		// A default of "*" turns the field into a masked password input, replacing the type set
		// above; any watcher added above stays attached.
		if (defaultValue.trim().compareTo("*") == 0){ //MEM2> VAZIO (APAGA O * DA TELA E ALTERA O TIPO DE ENTRADA, POIS HÁ DADOS SENSÍVEIS)
			input.setText("");
			input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else{
			input.setText(defaultValue);
		}

		this.setView(input);
		this.setIcon(R.drawable.questao);

		PromptDialog that = this;
		// The builder itself handles both buttons, so clicks arrive in onClick below.
		that.setPositiveButton("Ok", that);
		that.setNegativeButton("Cancelar", that);
	}

	public AlertDialog.Builder setHint(String value){ //MEMO: RETURN Builder FOR EASY DEV
		this.input.setHint(value);
		return this;
	}

	@Override
	public AlertDialog.Builder setCancelable(boolean cancelable){
		return super.setCancelable(cancelable);
	}

	//MEM> MÉTODO CHAMADO QUANDO O ALERTDIALOG É MOSTRADO FUNCIONA COMO UM ON CREATE
	@SuppressLint("NewApi")
	@Override
	public AlertDialog show(){
		// Child views exist only once the dialog is shown, so all lookups and styling must follow
		// super.show().
		final AlertDialog dialog = super.show();

		TextView mensagem = (TextView) dialog.findViewById(android.R.id.message);
		// The title view has no public id, so it is resolved by name from the android package.
		int textViewId = TabletApplication.getAppContext().getResources().getIdentifier("alertTitle", "id", "android");
		TextView titulo	= (TextView) dialog.findViewById(textViewId);
		titulo.setTextColor(Color.BLACK);
		Button buttonCancelar = (Button)dialog.findViewById(android.R.id.button2);
		Button buttonConfirmar = (Button)dialog.findViewById(android.R.id.button1);
		// Ok closes the dialog only when onOkClicked accepts the input.
		buttonConfirmar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				PromptDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		//MEM2: ALTERA TAMANHO DA FONTE
		titulo.setTextSize(TabletApplication.getBaseTextSize());
		mensagem.setTextSize(TabletApplication.getMediumTextSize());
		buttonCancelar.setTextSize(TabletApplication.getMediumTextSize());
		buttonConfirmar.setTextSize(TabletApplication.getMediumTextSize());

		//MEM3: ALTERA COR DOS BOTÕES
		buttonCancelar.setBackgroundResource(R.drawable.botao_cinza);
		buttonConfirmar.setBackgroundResource(R.drawable.botao_indigo);
		buttonCancelar.setTextColor(Color.WHITE);
		buttonConfirmar.setTextColor(Color.WHITE);

		//MEM4: ALINHAMENTO PARA CENTRALIZAR
		input.setGravity(Gravity.CENTER);

		//MEM5: RETORNA
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id){
		// Cancel dismisses whatever onCancelClicked returns.
		if (id == DialogInterface.BUTTON_NEGATIVE){
			this.onCancelClicked();
			dialog.dismiss();
		}else if (id == DialogInterface.BUTTON_POSITIVE){
			if (this.onOkClicked(input.getText().toString())){
				dialog.dismiss();
			}
		}
	}

	//EVENTOS
	public abstract boolean onCancelClicked();
	public abstract boolean onOkClicked(String input);
}
