/*
 * Shows the current bill of one service number ("atendimento"). It builds a URL from the saved
 * server and unit settings, fetches JSON over HTTP, and fills the header TextViews plus a list of
 * item rows added to a LinearLayout. onCreate takes the number from the launching Intent's
 * "atendimento" extra. If that extra is absent or blank, it asks for the number in a numeric
 * PromptDialog, then calls showReport. The atendimento field is shared between the report and the
 * print button, which forwards it to SolicitarContaActivity. "Nova consulta" restarts this same
 * activity without the extra, so the user is prompted again.
 */
package net.norterel.restotablet.reports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.norterel.restotablet.R;
import app.ui.TabletApplication;
import net.norterel.restotablet.tasks.SolicitarContaActivity;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.PromptDialog;
import net.norterel.restotablet.utils.StringsFunc;
import net.norterel.restotablet.webservices.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RptPosicaoDaMesaActivity2 extends Activity implements View.OnClickListener {

	public final static int ACAO_1 = 1;
	public final static int ACAO_2 = 2;
	public final static int ACAO_3 = 3;
	public final static int ACAO_4 = 4;

	/**
	 * Kept so the anonymous PromptDialog subclass below can start and finish this activity.
	 */
	Activity thisActivity;

	TextView tvAtd;
	TextView tvUnd;
	TextView tvPermanencia;
	TextView tvTotal;
	TextView tvComissao;
	TextView tvTotalParcial;
	TextView tvTotalLb;
	TextView tvComissaoLb;
	TextView tvTotalParcialLb;
	TextView tvStatus;
	TextView tvTitulo;

	/**
	 * Container for the item rows. It is emptied in onCreate and again at the start of every
	 * showReport, so a reload never appends to old rows.
	 */
	LinearLayout layoutGuia;
	Button btnVoltar;
	Button btnNovaConsulta;
	Button btnImprimir;

	/**
	 * Stays 0 until read from the extra or the dialog. This is the value the print button sends.
	 */
	int atendimento;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rptposicaodamesaactivity2);

		thisActivity = this;

		atendimento = 0;

		layoutGuia = (LinearLayout) findViewById(R.id.rptposicaodamesaactivity2_layout03);
		layoutGuia.removeAllViews();

		tvTitulo = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTitulo);
		tvAtd = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvAtd);
		tvUnd = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvUnd);
		tvPermanencia = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvPermanencia);
		tvTotalParcial = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalParcial);
		tvComissao = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvComissao);
		tvTotal = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotal);
		tvTotalParcialLb = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalParcialLb);
		tvComissaoLb = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvComissaoLb);
		tvTotalLb = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvTotalLb);
		tvStatus = (TextView) findViewById(R.id.rptposicaodamesaactivity2_tvStatus);
		btnVoltar = (Button) findViewById(R.id.rptposicaodamesaactivity2_btnVoltar);
		btnNovaConsulta = (Button) findViewById(R.id.rptposicaodamesaactivity2_btnNovaConsulta);
		btnImprimir = (Button) findViewById(R.id.rptposicaodamesaactivity2_btnImprimir);

		btnVoltar.setOnClickListener(this);
		btnNovaConsulta.setOnClickListener(this);
		btnImprimir.setOnClickListener(this);

		// do ajuste de tamanho de todos os textos na tela de acordo com
		// resolução do aparelho
		tvTitulo.setTextSize(TabletApplication.getBaseTextSize());
		// Header lines use the medium size minus 5, while totals, their labels and the buttons use
		// the full medium size.
		tvAtd.setTextSize(TabletApplication.getMediumTextSize() - 5);
		tvUnd.setTextSize(TabletApplication.getMediumTextSize() - 5);
		tvPermanencia.setTextSize(TabletApplication.getMediumTextSize() - 5);
		tvStatus.setTextSize(TabletApplication.getMediumTextSize() - 5);
		tvComissao.setTextSize(TabletApplication.getMediumTextSize());
		tvTotal.setTextSize(TabletApplication.getMediumTextSize());
		tvTotalParcial.setTextSize(TabletApplication.getMediumTextSize());
		tvComissaoLb.setTextSize(TabletApplication.getMediumTextSize());
		tvTotalLb.setTextSize(TabletApplication.getMediumTextSize());
		tvTotalParcialLb.setTextSize(TabletApplication.getMediumTextSize());
		btnVoltar.setTextSize(TabletApplication.getMediumTextSize());
		btnNovaConsulta.setTextSize(TabletApplication.getMediumTextSize());
		btnImprimir.setTextSize(TabletApplication.getMediumTextSize());

		// Placeholders are shown before any network call, so the screen shows dashes and zero
		// amounts while the dialog is open.
		clearTexts();

		String b_atendimento = "";
		// recupera a chamada da tela
		Intent it = getIntent();
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				b_atendimento = bundle.getString("atendimento");
			}
		}

		// A null or whitespace-only extra leads to the dialog; any other value is parsed directly
		// below.
		if ((b_atendimento == null) || (b_atendimento.trim().length() <= 0)) {

			PromptDialog dlg = new PromptDialog(thisActivity, "Atendimento", "Informe o n\u00famero do atendimento", "",
					PromptDialog.TECLADO_NUMERICO) {
				@Override
				public boolean onOkClicked(String input) {

					try {
						// Integer.valueOf throws on empty or non-numeric input such as "12a". The
						// catch then restarts a fresh instance, which prompts again.
						atendimento = Integer.valueOf(input);

					} catch (Exception e) {

						Intent it = new Intent(thisActivity, RptPosicaoDaMesaActivity2.class);
						thisActivity.startActivity(it);
						thisActivity.finish();
						return true;

					}

					// Only JSONException is caught inside showReport, so other failures, such as
					// an amount Double cannot parse, reach this catch and become a toast.
					try {
						showReport(atendimento);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(thisActivity, "Erro ao carregar a conta do atendimento", Toast.LENGTH_LONG).show();
					}

					return true;

				}

				@Override
				public boolean onCancelClicked() {
					thisActivity.finish();
					return true;
				}
			};
			dlg.show();

		} else {

			// This path has no catch, so a non-numeric extra throws NumberFormatException out of
			// onCreate.
			atendimento = Integer.valueOf(b_atendimento);
			showReport(atendimento);

		}

	}

	@Override
	public void onClick(View v) {
		// Only the three buttons register this listener, so the cast holds.
		Button b = (Button) v;
		if (b == btnVoltar) {
			finish();
		} else if (b == btnNovaConsulta) {
			// No extra is attached, so the new instance's onCreate opens the prompt.
			Intent it = new Intent(thisActivity, RptPosicaoDaMesaActivity2.class);
			thisActivity.startActivity(it);
			thisActivity.finish();
		} else if (b == btnImprimir) {
			Intent it = new Intent(thisActivity, SolicitarContaActivity.class);
			// The number is sent as a String under the same key that onCreate reads with
			// getString.
			it.putExtra("atendimento", String.valueOf(atendimento));
			thisActivity.startActivity(it);
			thisActivity.finish();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public String getUrl(int atendimento) {

		// CHAMADA: http://IP:8682/conta_json.html?und=1&atd=1

		StringBuilder builder = new StringBuilder();

		builder.append("http://");

		// pega o nome / ip do servidor salvo nas configuracoes
		builder.append(ConfiguracoesUtils.getConfig_Servidor(TabletApplication.getAppContext()));
		builder.append(":8682");
		builder.append("/conta_json.html?und=");

		// adiciona o Configuracao Unidade
		builder.append(String.valueOf(ConfiguracoesUtils.getConfig_Unidade(this)));
		builder.append("&atd=");

		// adiciona o numero do atendimento á query
		builder.append(String.valueOf(atendimento));

		return builder.toString();

	}

	private void clearTexts() {

		// The unit is known from settings, so it is shown for real even before the report loads.
		tvUnd.setText("UNIDADE: " + String.valueOf(ConfiguracoesUtils.getConfig_Unidade(this)));
		tvPermanencia.setText("PERM.: - ");
		tvStatus.setText("SITUAÇÃO: -");
		tvAtd.setText("ATENDIMENTO: -");
		tvTotalParcial.setText("R$0,00");
		tvTotal.setText("R$0,00");
		tvComissao.setText("R$0,00");

	}

	private void showReport(int atendimento) {

		// The request runs synchronously on the calling thread, which here is onCreate or the
		// dialog callback.
		String jPack = HttpUtils.urlGet(this, getUrl(atendimento), true).trim();
		String ln = "";
		int i;
		String sTempo = "";

		layoutGuia.removeAllViews();

		try {

			// recebe o JSON da conta do atendimento
			JSONObject jsonCarga = (JSONObject) new JSONTokener(jPack).nextValue();

			// Defaults are displayed before the list is read, so an empty list or a parse error
			// leaves these values on screen. Commission shows "-" here, unlike the "R$0,00" set by
			// clearTexts.
			String l_unidade = "UNIDADE: " + String.valueOf(ConfiguracoesUtils.getConfig_Unidade(this));
			String l_tempo = "PERM.: -";
			String l_comissao = "-";
			String l_total = TabletApplication.formatNumber(0.0);
			String l_atendimento = "ATENDIMENTO: " + String.valueOf(atendimento);
			String l_status = "SITUAÇÃO: -";
			String l_total_parcial = TabletApplication.formatNumber(0.0);

			tvAtd.setText(l_atendimento);
			tvUnd.setText(l_unidade);
			tvPermanencia.setText(l_tempo);
			tvComissao.setText(l_comissao);
			tvTotalParcial.setText(l_total_parcial);
			tvTotal.setText(l_total);
			tvStatus.setText(l_status);

			// A missing "DataFieldList" key throws JSONException, which the catch below absorbs,
			// leaving the defaults shown.
			JSONArray jsonLista = jsonCarga.getJSONArray("DataFieldList");

			if (jsonLista != null) {

				int sizeArray = jsonLista.length();
				if (sizeArray == 0) {
					// With no items, a single plain message row replaces the list and the header
					// keeps its defaults.
					layoutGuia.addView(getTextView("- NÃO HÁ PEDIDOS PARA O ATENDIMENTO - ", 0));
				}

				for (i = 0; i < sizeArray; i++) {

					JSONObject jObj = jsonLista.getJSONObject(i);

					// Permanence, totals, status and attendant are read only from the first
					// element.
					if (i == 0) {

						// Tempo Total de permanencia
						int iHoras = jObj.getInt("Horas");
						int iMinutos = jObj.getInt("Minutos");
						// Seconds are not used, but getInt still throws if the key is absent.
						jObj.getInt("Segundos");
						// Example: Horas 1 and Minutos 5 give "1 hora e 5 minutos". Horas 2 and
						// Minutos 0 give "2 horas". Both 0 leave sTempo empty, so the line reads
						// "PERM.: ".
						if (iMinutos > 0)
							sTempo = String.valueOf(iMinutos) + " minuto" + (iMinutos == 1 ? "" : "s");
						if (iHoras > 0)
							sTempo = String.valueOf(iHoras) + " hora" + (iHoras == 1 ? "" : "s") + (iMinutos > 0 ? " e " + sTempo : "");

						l_tempo = "PERM.: " + sTempo;
						// Amounts arrive as strings with a comma decimal, so "12,50" becomes
						// "12.50" before Double.valueOf. An unparsable value throws
						// NumberFormatException, which the JSONException catch does not handle.
						l_comissao = TabletApplication.formatNumber(Double.valueOf(jObj.getString("Taxa").replace(",", ".")));
						l_total = TabletApplication.formatNumber(Double.valueOf(jObj.getString("TotalAPagar").replace(",", ".")));
						l_atendimento = "ATENDIMENTO: " + String.valueOf(atendimento);
						l_status = "SITUAÇÃO: " + jObj.getString("Mensagem");
						l_total_parcial = TabletApplication.formatNumber(Double.valueOf(jObj.getString("Subtotal").replace(",", ".")));

						tvAtd.setText(l_atendimento);
						tvUnd.setText(l_unidade);
						tvPermanencia.setText(l_tempo);
						tvComissao.setText(l_comissao);
						tvTotalParcial.setText(l_total_parcial);
						tvTotal.setText(l_total);

						// The status grows one line at a time. Advance payment and discount lines
						// are added only when their value is above zero.
						l_status = l_status + "\nATENDENTE: " + jObj.getString("Atendentes");
						if (Double.valueOf(jObj.getString("Adiantamento").replace(",", ".")) > 0) {
							l_status = l_status + "\nADIANTAMENTO: " + TabletApplication.formatNumber(Double.valueOf(jObj.getString("Adiantamento").replace(",", ".")));
						}
						if (Double.valueOf(jObj.getString("Desconto").replace(",", ".")) > 0) {
							l_status = l_status + "\nDESCONTO: " + TabletApplication.formatNumber(Double.valueOf(jObj.getString("Desconto").replace(",", ".")));
						}

						tvStatus.setText(l_status);

					}

					// Rows are numbered from 1 and left-padded with '0' to 3 characters, so the
					// first item is "001".
					String p_id = StringsFunc.padL(String.valueOf(i + 1), '0', 3);
					String p_produtoid = jObj.getString("ProdutoID");
					String p_nome = StringsFunc.substring(jObj.getString("ProdutoNome"), 1, 20).trim();
					String p_qtd = StringsFunc.padL(jObj.getString("Qtd"), 5);
					String p_un = StringsFunc.padL(TabletApplication.formatCurrency(Double.parseDouble(jObj.getString("Preco").replace(",", ".").toString())), 6);
					String p_total = TabletApplication.formatNumber(Double.valueOf(jObj.getString("TotalUn").replace(",", ".")));

					// Each item yields two rows: a bold one with number, product id and name, then
					// a normal one reading "qty X unit price = total".
					ln = p_id + " " + p_produtoid + " " + p_nome;
					layoutGuia.addView(getTextView(ln, 1));

					ln = p_qtd + " X " + p_un + " = " + p_total;
					layoutGuia.addView(getTextView(ln, 0));

				}
			}


		} catch (JSONException e) {
			// Provavelmente deu erro no parse
			e.printStackTrace();
		}

	}

	/**
	 * Builds one row for layoutGuia. A tipo of 1 gives bold, any other value normal. Both faces
	 * are monospace, so the padded quantity and price fields line up across rows.
	 */
	private TextView getTextView(String text, int tipo) {

		Typeface tfNormal = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		Typeface tfBold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

		TextView t = new TextView(this);
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		t.setGravity(Gravity.LEFT);
		t.setTextColor(Color.BLACK);
		t.setVisibility(View.VISIBLE);
		t.setTextSize(TabletApplication.getMediumTextSize() - 4);
		if (tipo == 1) {
			t.setTypeface(tfBold);
		} else {
			t.setTypeface(tfNormal);
		}
		t.setText(text);

		return t;

	}

}
