/*
 * Menu screen of query options. Every click goes through onClick, which first refuses all options
 * except Voltar while AppSettings reports the device as blocked. It then opens a list or report
 * screen with startActivityForResult, each under its own request code. Three reports also need a
 * permission flag from AppSettings. Every report except the cardápio also needs
 * WifiHelper.ensurePreferredWifi to return true. When a started screen returns, onActivityResult
 * uses the request and result codes to decide whether this menu closes as well. The license option
 * only shows a dialog.
 */
package net.norterel.restotablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.support.AppSettings;
import app.support.AppVersionHelper;
import app.support.WifiHelper;

import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import net.norterel.restotablet.mvc.view.Produto_ListView;
import net.norterel.restotablet.reports.RptComissaoDoGarconActivity2;
import net.norterel.restotablet.reports.RptCurvaABCFaturamento;
import net.norterel.restotablet.reports.RptMetasAAlcancarActivity2;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;
import net.norterel.restotablet.tasks.PosicaoAtendimentosActivity;

public class ConsultasActivity extends net.norterel.restotablet.parent.SSActivity implements View.OnClickListener {
    public ConsultasActivity activity;

    public ConsultasActivity context;

    private Button cardapioButton;

    private Button posicaoDaMesaButton;

    private Button comissaoGarconButton;

    private Button metasAAlcancarButton;

    private Button curvaAbcFaturamentoButton;

    private Button posicaoAtendimentosButton;

    private Button licencaButton;

    private Button voltarButton;

    /**
     * Reads the block flag and, when it is set, also shows the warning toast, so callers only need
     * to return on true. Each refused click therefore produces one toast.
     */
    public boolean isBlocked() {
        boolean isBlocked = AppSettings.isBloqueado(this.context);
        if (isBlocked) {
            SSToast.toastAtencao("Operação bloqueada", 2, this.context);
        }
        return isBlocked;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.consultasactivity);
        // Both fields point at this instance. The click handler and the anonymous SSAlertDialog
        // use context.
        this.activity = this;
        this.context = this;

        this.cardapioButton = (Button) findViewById(R.id.btnConsultasCardapio);
        this.cardapioButton.setOnClickListener(this);
        this.posicaoDaMesaButton = (Button) findViewById(R.id.btnConsultasPosicaoDaMesa);
        this.posicaoDaMesaButton.setOnClickListener( this );
        this.comissaoGarconButton = (Button) findViewById(R.id.btnConsultasComissaoGarcon);
        this.comissaoGarconButton.setOnClickListener( this );
        this.metasAAlcancarButton = (Button) findViewById(R.id.btnConsultasMetasAAlcancar);
        this.metasAAlcancarButton.setOnClickListener(this);
        this.voltarButton = (Button) findViewById(R.id.btnConsultasVoltar);
        this.voltarButton.setOnClickListener(this);
        this.curvaAbcFaturamentoButton = (Button) findViewById(R.id.btnConsultasCurvaABCFaturamento);
        this.curvaAbcFaturamentoButton.setOnClickListener(this);
        this.posicaoAtendimentosButton = (Button) findViewById(R.id.btnConsultasPosicaoAtendimentos);
        this.posicaoAtendimentosButton.setOnClickListener(this);
        this.licencaButton = (Button) findViewById(R.id.btnConsultasLicenca);
        this.licencaButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 1) {        	
        	if(i2 == 2 || i2 == 3 || i2 == 4 || i2 == 5) {
        		//Fecha a atividade apenas se não foi selecionado um relatorio principal.
        	} else {
        		finish();
        	}
        }
    }

    @Override
    public void onClick(View view) {
        // The cast holds because onCreate registers this listener only on Buttons.
        int id = ((Button) view).getId();
        // Every option except "Voltar" is refused while the device is blocked.
        if (id != R.id.btnConsultasVoltar && isBlocked()) {
            return;
        }
        switch (id) {
            case R.id.btnConsultasCardapio://BTN Cardápio
                // The cardápio is the only screen opened without the wifi check. Request code 1 is
                // the one onActivityResult exempts from closing.
                startActivityForResult(new Intent(this.context, Produto_ListView.class), 1);
				return;
            case R.id.btnConsultasCurvaABCFaturamento://Curva ABC
                // The permission flag is checked before wifi, so a restricted user gets the toast
                // without any wifi check. When ensurePreferredWifi returns false, the method
                // returns without opening the report or showing a toast here.
                if (AppSettings.isRelatorioCurvaAbc(this.context)) {
					if (!WifiHelper.ensurePreferredWifi(this.context, true)) {
						return;
					}
                	startActivityForResult(new Intent(this.context, RptCurvaABCFaturamento.class), 5);
			 	} else {
                    SSToast.toastAtencao("Informação restrita.", 3, this.context);
                }
                return;
			case R.id.btnConsultasComissaoGarcon://BTN Comissão Garçon
				if (AppSettings.isRelatorioExibirComissao(this.context)) {
					if (!WifiHelper.ensurePreferredWifi(this.context, true)) {
						return;
					}
					startActivityForResult(new Intent(this.context, RptComissaoDoGarconActivity2.class), 3);
				} else {
					SSToast.toastAtencao("Informação restrita.", 3, this.context);
				}
					return;
            case R.id.btnConsultasLicenca://Licença e versão
                // The formatted string receives the NomeFantasia configuration value and the app
                // version name, in that order, as its two format arguments.
                String message = getString(R.string.license_and_version_message,
                        AppSettings.getConfigValue(context, "NomeFantasia"),
                        AppVersionHelper.getVersionName(context)
                );
				// Both callbacks just return true and do nothing else, so the dialog only displays
				// the message.
				SSAlertDialog dialog = new SSAlertDialog(context, "Licença e Versão", message, R.drawable.informacao, false) {
                    @Override
                    public boolean onOkClicked() {
                        return true;
                    }

                    @Override
                    public boolean onCancelClicked() {
                        return true;
                    }
                };
				dialog.show();
					return;
            case R.id.btnConsultasMetasAAlcancar://Metas a alcançar
                if (AppSettings.isRelatorioExibirMeta(this.context)) {
					if (!WifiHelper.ensurePreferredWifi(this.context, true)) {
						return;
					}
                    startActivityForResult(new Intent(this.context, RptMetasAAlcancarActivity2.class), 4);
			 	} else {
                    SSToast.toastAtencao("Informação restrita.", 3, this.context);
                }
                return;
            // Attendance position and table position require only the wifi check, with no
            // permission flag.
            case R.id.btnConsultasPosicaoAtendimentos://Posicao Atendimentos
            	if (!WifiHelper.ensurePreferredWifi(this.context, true)) {
            		return;
            	}
                startActivityForResult(new Intent(this.context, PosicaoAtendimentosActivity.class), 6);
				return;
			case R.id.btnConsultasPosicaoDaMesa://Posicao da mesa
				if (!WifiHelper.ensurePreferredWifi(this.context, true)) {
					return;
				}
				startActivityForResult(new Intent(this.context, RptPosicaoDaMesaActivity.class), 2);
				return;
			case R.id.btnConsultasVoltar:
				finish();
				return;
			default:
				return;
        }
	}
}
