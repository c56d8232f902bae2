package net.norterel.restotablet.parent;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;

/**
 * Mostra o toast com o método <b>toastNow</b> - a mensagem aparecerá imediatamente
 * 
 * Parâmetros: mensagem, duração (maior que 2 para longo, outro valor qualquer para curto), activity e qual tipo de toast (informação, atenção ou erro)  
 */
public class SSToast extends Toast {

	public SSToast(Context context) {
		super(context);
	}
	
	/** Apresenta o toast (normal) na tela imediatamente */
	public static void toastNow (String mensagem, int duracao, Activity activity, int infoAtencaoErro) {
		// A duracao of 2 or less gives a short toast and anything above gives a long one. For
		// example, 3 gives LENGTH_LONG.
		Toast toast = makeText(activity, mensagem, (duracao <= 2 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG));
		
		//Infla o layout customizado e obtém os components para referência
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		LinearLayout linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.sstoast, null);
		TextView txtMessage = (TextView)linearLayout.findViewById(R.id.ssToast_txtMessage);
		ImageView imageView = (ImageView)linearLayout.findViewById(R.id.ssToast_imageView);

		//Seta as propriedades
		txtMessage.setText(mensagem);
		
		//Verifica qual tipo de toast será mostrado
		if(infoAtencaoErro == SSToast.INFORMATION){
			imageView.setImageResource(R.drawable.informacao);
			linearLayout.setBackgroundResource(R.drawable.sstoast_bg_info);
		}else if(infoAtencaoErro == SSToast.WARNING){
			imageView.setImageResource(R.drawable.atencao);
			linearLayout.setBackgroundResource(R.drawable.sstoast_bg_atencao);
		}else if(infoAtencaoErro == SSToast.ERROR){
			imageView.setImageResource(R.drawable.error);
			linearLayout.setBackgroundResource(R.drawable.sstoast_bg_erro);
		}
		
		// A type other than INFORMATION, WARNING or ERROR arrives here with the layout's own icon
		// and background.
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//Seta tamanho da fonte
		if (TabletApplication.getScreenSizeClass() == 3) {
			// Screen size codes 3, 2 and 1 map to 32, 20 and 14 sp. Any other code keeps the
			// layout's text size.
			txtMessage.setTextSize(32);
		}else if (TabletApplication.getScreenSizeClass() == 2) {
			txtMessage.setTextSize(20);
		}else if (TabletApplication.getScreenSizeClass() == 1) {
			txtMessage.setTextSize(14);
		}
		
		txtMessage.setPadding(3, 3, 3, 3);
		txtMessage.setText(mensagem);
		// The inflated view replaces the one makeText built, so the message is shown only through
		// txtMessage.
		toast.setView(linearLayout);
		
		toast.show();
	}
	
	/** Apresenta o toast (info) na tela imediatamente */
	
	public static void toastInfo (String mensagem, int duracao, Activity activity) {
		toastNow(mensagem, duracao, activity, SSToast.INFORMATION);
	}

	/** Apresenta o toast (atenção) na tela imediatamente */
	
	public static void toastAtencao (String mensagem, int duracao, Activity activity) {
		toastNow(mensagem, duracao, activity, SSToast.WARNING);
	}
	
	/** Apresenta o toast (erro) na tela imediatamente */
	
	public static void toastErro (String mensagem, int duracao, Activity activity) {
		toastNow(mensagem, duracao, activity, SSToast.ERROR);
	}
	
	/**
	 *  Constantes -> Públicas
	 */
	public final static int INFORMATION = 1;
	public final static int WARNING = 2;
	public final static int ERROR = 3;
}
