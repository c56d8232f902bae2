/*
 * Shows the logged-in user's commission totals, fetched as JSON from a server report. onCreate
 * binds the views and loads once; the refresh button loads again and the back button finishes the
 * activity. Each load builds the URL from settings and fetches the reply with ServerHttpClient on
 * the calling thread. It then clears the list and adds a single monospace row holding the totals,
 * a no-data notice or an error message.
 */
package net.norterel.restotablet.reports;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.server.ServerHttpClient;
import app.support.AppSettings;
import app.support.StringUtils;
import app.ui.TabletApplication;

import net.norterel.restotablet.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RptComissaoDoGarconActivity2 extends Activity implements View.OnClickListener {
	LinearLayout listLayout;

    TextView titleView;

    TextView funView;

	Button backButton;

	Button refreshButton;

	/**
	 * Runs at the start of each load, so a refresh replaces the previous row instead of adding a
	 * second one.
	 */
	private void resetView()
	{
		funView.setText("ATENDENTE: " + AppSettings.getUsuario(this));
		listLayout.removeAllViews();
	}

	/**
	 * The monospace font keeps the 15-character labels built in loadCommission and the padded
	 * values in fixed columns.
	 */
	private TextView createRowView(String rowText)
	{
		Typeface courierTypeFace;
		courierTypeFace = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

		TextView textView;
		textView = new TextView(this);

		textView.setLayoutParams(new LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTextColor(Color.BLACK);
		textView.setVisibility(View.VISIBLE);
		textView.setTextSize(TabletApplication.getMediumTextSize());
		textView.setTypeface(courierTypeFace);
        textView.setText(rowText);

		return textView;
	}
		 
	private void loadCommission() {
		String urlString;
		String jsonResponse;

		urlString = buildUrl();

		jsonResponse = ServerHttpClient.fetchText(this, urlString, true);
		jsonResponse = jsonResponse.trim();

		resetView();

		try {
			JSONObject jsonObject;
			// A reply that parses to something other than an object, such as an array, fails this
			// cast with ClassCastException and ends in the same error row as malformed JSON.
			jsonObject = (JSONObject)new JSONTokener(jsonResponse).nextValue();
			StringBuilder sb;
			sb = new StringBuilder();
			String temDados;
			// A missing TemDados throws JSONException and shows the error row. Only "S" after
			// trimming and uppercasing, for example " s ", selects the totals branch.
			temDados = jsonObject.getString("TemDados");
			if (temDados != null && temDados.trim().toUpperCase().equals("S")) {
				sb.append("VENDIDO .... : ");
                sb.append(StringUtils.padLeft(jsonObject.getString("TotalVendido"), 11));
                sb.append("\nCOMISSÃO ... : ");
                sb.append(StringUtils.padLeft(jsonObject.getString("TotalComissao"), 11));
			}
			else {
				sb.append("* Nenhuma comissão encontrada.");
			}

			// Each load adds exactly one row: the totals, the no-data notice or, in the catch, the
			// error text.
			listLayout.addView(createRowView(sb.toString()));
		} catch (JSONException | ClassCastException e) {
			Log.e("SSResto", "JSONObject is invalid, while parsing commission of waiter.", e);
			listLayout.addView(createRowView("* Erro ao tentar consultar a comissão. Verifique a comunicação de rede e a comunicação entre o WebServer e o banco."));
		}
	}
	 
	/**
	 * The host comes from the active-server setting, the port is fixed at 8682, and the user id
	 * goes in the fun parameter.
	 */
	public String buildUrl()
	{
		String urlString;
		urlString = "http://";
		urlString += AppSettings.getActiveServer(TabletApplication.getAppContext());
		urlString += ":8682/rpt_comissaodogarcon.asp?fun=";
		urlString += String.valueOf(AppSettings.getUsuarioId(this));

		return urlString;
	}
	 
	@Override
	public void onClick(View view) {
		Button button;
		button = (Button)view;
		// The buttons are told apart by identity with the fields bound in onCreate.
		if (button == backButton) {
			finish();
		}
		else if (button == refreshButton) {
			loadCommission();
		}
		
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rptcomissaodogarconactivity2);
		
		listLayout = (LinearLayout)findViewById(R.id.rptcomissaodogarconactivity2_layout03);
		titleView = (TextView)findViewById(R.id.rptcomissaodogarconactivity2_tvTitulo);
		funView = (TextView)findViewById(R.id.rptcomissaodogarconactivity2_tvFun);

		backButton = (Button)findViewById(R.id.rptcomissaodogarconactivity2_btnVoltar);
		backButton.setOnClickListener(this);

		refreshButton = (Button)findViewById(R.id.rptcomissaodogarconactivity2_btnAtualizar);
		refreshButton.setOnClickListener(this);

        titleView.setTextSize(TabletApplication.getBaseTextSize());
        funView.setTextSize(TabletApplication.getMediumTextSize());
		backButton.setTextSize(TabletApplication.getMediumTextSize());
		refreshButton.setTextSize(TabletApplication.getMediumTextSize());

		// Placed after all findViewById calls, because resetView and the row insertion use funView
		// and listLayout.
		loadCommission();
	}
}
