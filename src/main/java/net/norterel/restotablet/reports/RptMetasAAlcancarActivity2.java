/*
 * Shows the current sales goal for the logged-in user and unit, fetched as JSON from a server
 * report. onCreate binds the views, gives the data view a monospace font and loads once; refresh
 * loads again and back finishes the activity. Each load fetches the reply on the calling thread
 * and resets the header and data texts. It then fills the data view with the goal lines, a no-goal
 * notice or an error message.
 */
package net.norterel.restotablet.reports;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.server.ServerHttpClient;
import app.support.AppSettings;
import app.support.StringUtils;
import app.ui.TabletApplication;

import net.norterel.restotablet.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RptMetasAAlcancarActivity2 extends Activity implements View.OnClickListener {
	LinearLayout listLayout;

    TextView titleView;

    TextView funView;

	TextView dataView;

	Button backButton;

	Button refreshButton;

	/**
	 * Only the data text is cleared, because the whole report lives in that one text view and the
	 * next setText replaces it.
	 */
	private void resetView()
	{
		funView.setText("ATENDENTE: " + AppSettings.getUsuario(this));
		dataView.setText("");
	}
	 
	private void loadGoals() {
		String urlString;
		String jsonResponse;

		urlString = buildUrl();

		jsonResponse = ServerHttpClient.fetchText(this, urlString, true);
		jsonResponse = jsonResponse.trim();

		resetView();

		try {
			JSONObject jsonObject;
			// A reply that is valid JSON but not an object fails this cast and is handled by the
			// catch, like malformed JSON.
			jsonObject = (JSONObject)new JSONTokener(jsonResponse).nextValue();
			String inicio;
			inicio = jsonObject.getString("Inicio");

			StringBuilder sb;
			sb = new StringBuilder();

			// Inicio decides the branch. An empty value, or "N/I" after trimming (for example "
			// N/I "), shows the no-goal notice; a missing Inicio throws and shows the error text.
			if (inicio.length() > 0 && inicio.trim().compareTo("N/I") != 0) {
                sb.append("INÍCIO .....: ");
                sb.append(StringUtils.padLeft(jsonObject.getString("Inicio"), 11));
                sb.append("\nFIM ........: ");
                sb.append(StringUtils.padLeft(jsonObject.getString("Conclusao"), 11));
                sb.append("\nMETA .......: ");
                sb.append(StringUtils.padLeft(jsonObject.getString("Meta"), 11));
                sb.append("\nALCANÇADO ..: ");
                sb.append(StringUtils.padLeft(jsonObject.getString("Vendido"), 11));
                sb.append("\nCONCLUÍDO(%): ");
                sb.append(StringUtils.padLeft(jsonObject.getString("Percentual"), 11));
			}
			else {
				sb.append("* Nenhuma meta para hoje.");
			}

            // Set only after the builder is complete, so a missing later field such as Meta throws
            // before this line and the partial lines are never shown.
            dataView.setText(sb.toString());
		} catch (JSONException | ClassCastException e) {
			Log.e("SSResto", "JSONObject is invalid, while parsing goals of waiter.", e);
            dataView.setText("* Erro ao tentar consultar a meta. Verifique a comunicação de rede e a comunicação entre o WebServer e o banco.");
		}
	}
	 
	/**
	 * The host comes from the active-server setting and the port is fixed at 8682. The unit id
	 * goes in und and the user id in fun.
	 */
	public String buildUrl()
	{
		String urlString;
		urlString = "http://";
		urlString += AppSettings.getActiveServer(TabletApplication.getAppContext());
		urlString += ":8682/rpt_metas.asp?und=";
		urlString += String.valueOf(AppSettings.getUnidade(this));
		urlString += "&fun=";
		urlString += String.valueOf(AppSettings.getUsuarioId(this));

		return urlString;
	}
	 
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View view) {
		Button button;
		button = (Button)view;
		// The buttons are compared by identity with the fields bound in onCreate.
		if (button == backButton) {
			finish();
		}
		else if (button == refreshButton) {
			loadGoals();
		}
		
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rptmetasaalcancaractivity2);
		
		listLayout = (LinearLayout)findViewById(R.id.rptmetasaalcancaractivity2_layout03);
		titleView = (TextView)findViewById(R.id.rptmetasaalcancaractivity2_tvTitulo);
		funView = (TextView)findViewById(R.id.rptmetasaalcancaractivity2_tvFun);

		backButton = (Button)findViewById(R.id.rptmetasaalcancaractivity2_btnVoltar);
		backButton.setOnClickListener(this);

		refreshButton = (Button)findViewById(R.id.rptmetasaalcancaractivity2_btnAtualizar);
		refreshButton.setOnClickListener(this);

        titleView.setTextSize(TabletApplication.getBaseTextSize());
        funView.setTextSize(TabletApplication.getMediumTextSize());
		backButton.setTextSize(TabletApplication.getMediumTextSize());
		refreshButton.setTextSize(TabletApplication.getMediumTextSize());

		// Every label in loadGoals is 14 characters up to and including the space after the colon.
		// With a monospace font, the padded values therefore start in one column.
		Typeface consoleFontTypeFace = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		dataView = (TextView)findViewById(R.id.rptmetasaalcancaractivity2_tvDados);
		dataView.setTypeface(consoleFontTypeFace);
		dataView.setTextSize(TabletApplication.getMediumTextSize());
		
		// Must come after dataView is bound above, because resetView and loadGoals both write to
		// it.
		loadGoals();	
	}
}
