/*
 * Shows the waiter commission report in a WebView. Online, it loads a page from port 8682 of the
 * configured server, passing the user id as parameter g. In demo mode it loads bundled HTML from
 * R.raw.comissao instead, and without a data connection it shows an error through DialogHelper.
 * The back button only finishes the activity.
 */
package net.norterel.restotablet.reports;

import android.app.Activity;
import android.os.Bundle;
import net.norterel.restotablet.parent.SSToast;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import net.norterel.restotablet.R;
import net.norterel.restotablet.utils.CargaUtils;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import app.support.DialogHelper;
import net.norterel.restotablet.utils.NetworkChecker;

public class RptComissaoDoGarconActivity extends Activity  implements View.OnClickListener
{
private WebView webview;
private Button btnVoltar;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.rptcomissaodogarconactivity);

        String sGarcon = String.valueOf(ConfiguracoesUtils.getConfig_UsuarioID(this));

		// The URL is built before the mode check, so it is computed even when demo mode or a
		// missing connection means it is never loaded.
		String url = 
				"http://" + 
				ConfiguracoesUtils.getConfig_Servidor(this) + 
				":8682/rpt_comissaodogarconhtml.asp?" + 
				"g=" + sGarcon;
       
		
        webview = (WebView) findViewById(R.id.webviewComissaoDoGarcon);
        
		if(ConfiguracoesUtils.getCheck_ModoDemo(this)) {
			String strText = CargaUtils.readRawTextFile(this, R.raw.comissao);
			webview.loadData(strText, "text/html", "UTF-8");
			SSToast.toastInfo("MODO DEMO - DADOS FICTÍCIOS", 3, this);
		}
		else if (!NetworkChecker.connected()) {
			DialogHelper.showErrorAndFinish(this, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
		}
		else {
			webview.loadUrl(url);
		}
		// The listener is registered after the branch, so the back button works in all three
		// cases, including when there is no connection.
		btnVoltar=(Button)findViewById(R.id.btnRptComissaoDoGarconVoltar);
		btnVoltar.setOnClickListener(this);
		
    }
    
    
    public void onClick(View v) {
    	// The cast to Button only holds because this listener is attached to btnVoltar and to no
    	// other view.
    	if(((Button)v).getId() == R.id.btnRptComissaoDoGarconVoltar) {
    		finish();
    	}
	}
	
	@Override 
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!ConfiguracoesUtils.getConfig_IsNextel(this)) {
		}
	}
}
