/*
 * Runs an ABC sales-curve report on the server for one unit and date range and renders the reply
 * as a table. onCreate fills the unit spinner from the local UnitDao and checks connectivity. The
 * query button calls runQuery, which reads the spinner and both date pickers, builds the URL and
 * fetches the reply. A reply starting with a brace goes to populateTable, which hides the input
 * layout and shows the second back button. It then adds a header row, one row per item and a total
 * row summed from the items' sales values; the DAO lives from onCreate to onDestroy.
 */
package net.norterel.restotablet.reports;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.database.UnitDao;
import app.database.UnitSpinnerAdapter;
import app.server.ServerHttpClient;
import app.support.AppSettings;
import app.support.DialogHelper;
import app.support.WifiHelper;
import net.norterel.restotablet.parent.SSToast;
import app.ui.TabletApplication;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Unidade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RptCurvaABCFaturamento extends Activity implements View.OnClickListener {
	private TextView titleView;

	private TextView unitLabel;

	private TextView startDateLabel;

	private TextView endDateLabel;

	private Spinner unitSpinner;

	private DatePicker startDatePicker;

    private DatePicker endDatePicker;

	/**
	 * populateTable removes this layout from its parent when results arrive, so whatever it holds
	 * leaves the screen and backButton2 becomes the way back.
	 */
	private LinearLayout buttonsLayout;

	private TableLayout resultTable;

	private Button queryButton;

	private Button backButton;

	/**
	 * populateTable makes this button visible once the input layout is gone, and onClick handles
	 * it the same way as backButton.
	 */
	private Button backButton2;
	
	/**
	 * Created in onCreate with the application context and released in onDestroy.
	 */
	private UnitDao unitRepository;

	/**
	 * Both dates are formatted as day/month/four-digit year with slashes. They are appended to the
	 * query string as they are, after the host from settings and the fixed port 8682.
	 */
	private String buildUrl(Date startDate, Date endDate, int unitId)
	{
		String urlString;
		SimpleDateFormat sdf;

		String und;
		und = String.valueOf(unitId);
		sdf = new SimpleDateFormat("dd/MM/yyyy");
		String dtini;
		dtini = sdf.format(startDate);
		String dtfim;
		dtfim = sdf.format(endDate);

		urlString = "http://";
		urlString += AppSettings.getActiveServer(this);
		urlString += ":8682/vendascurvaabc.asp?dtini=";
		urlString += dtini + "&dtfim=";
		urlString += dtfim + "&und=";
		urlString += und;
		return urlString;
	}

	/**
	 * Builds one grey cell with the summed sales run through the default-locale currency
	 * formatter. The symbol and separators therefore follow the device locale, not the literal R$
	 * prefix used in the data rows.
	 */
	public void addTotalRow(double totalCA) {
		TableRow dataRow;
		dataRow = new TableRow(this);
		dataRow.setBackgroundColor(Color.GRAY);
		dataRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		NumberFormat CURRENCY_FORMAT;
		CURRENCY_FORMAT = NumberFormat.getCurrencyInstance();
		String totalCAFormatted;
		totalCAFormatted = CURRENCY_FORMAT.format(totalCA);

		TextView rowText;
		rowText = new TextView(this);
		rowText.setText("Total Vendido: " + totalCAFormatted);
		rowText.setTextColor(Color.WHITE);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		TableLayout.LayoutParams rowLayoutParams;
		rowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		resultTable.addView(dataRow, rowLayoutParams);

		resultTable.forceLayout();
	}
	
	/**
	 * The column order here must match the five cells of addDataRow: product, price, sold, percent
	 * of total and accumulated percent.
	 */
	public void addHeaderRow()
	{
		TableRow dataRow;
		dataRow = new TableRow(this);
		dataRow.setId(10);
		dataRow.setBackgroundColor(Color.GRAY);
		dataRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView rowText;
		rowText = new TextView(this);
		rowText.setId(20);
		rowText.setText("Produto");
		rowText.setTextColor(Color.WHITE);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		rowText = new TextView(this);
		rowText.setId(21);
		rowText.setText("Preço de Venda R$");
		rowText.setTextColor(Color.WHITE);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		rowText = new TextView(this);
		rowText.setId(21);
		rowText.setText("Vendido R$");
		rowText.setTextColor(Color.WHITE);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);
		
		rowText = new TextView(this);
		rowText.setId(21);
		rowText.setText("%Total");
		rowText.setTextColor(Color.WHITE);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);
		
		rowText = new TextView(this);
		rowText.setId(21);
		rowText.setText("%Acm");
		rowText.setTextColor(Color.WHITE);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		TableLayout.LayoutParams rowLayoutParams;
		rowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		resultTable.addView(dataRow, rowLayoutParams);

		resultTable.forceLayout();
	}
	
	/**
	 * Cells show exactly what is passed, so callers add the currency and percent text themselves.
	 * An even rowIndex gets shade 200 and an odd one gets 235, so rows 0, 2 and 4 are darker than
	 * rows 1, 3 and 5.
	 */
	public void addDataRow(int rowIndex, String produto, String precoDeVenda, String totalVendido, String percentual, String acumulado)
	{
		int backgroundColor;
		int valorDegradeAmarelo;
		
		if (rowIndex % 2 == 0)
			valorDegradeAmarelo = 200;
		else
			valorDegradeAmarelo = 235;
		
		// Putting the same value in all three channels gives an opaque grey.
		backgroundColor = Color.argb(0xFF, valorDegradeAmarelo, valorDegradeAmarelo, valorDegradeAmarelo);
		
		TableRow dataRow;
		dataRow = new TableRow(this);
		dataRow.setBackgroundColor(backgroundColor);
		dataRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView rowText;
		rowText = new TextView(this);
		rowText.setText(produto);
		rowText.setTextColor(Color.BLACK);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		rowText = new TextView(this);
		rowText.setText(precoDeVenda);
		rowText.setTextColor(Color.BLACK);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		rowText = new TextView(this);
		rowText.setText(totalVendido);
		rowText.setTextColor(Color.BLACK);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);
		
		rowText = new TextView(this);
		rowText.setText(percentual);
		rowText.setTextColor(Color.BLACK);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);
		
		rowText = new TextView(this);
		rowText.setText(acumulado);
		rowText.setTextColor(Color.BLACK);
		rowText.setPadding(5, 5, 5, 5);
		rowText.setTextSize(TabletApplication.getMediumTextSize());
		dataRow.addView(rowText);

		TableLayout.LayoutParams rowLayoutParams;
		rowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		resultTable.addView(dataRow, rowLayoutParams);

		resultTable.forceLayout();
	}

    /**
     * The buttons are removed and the header added before parsing, so even a bad reply leaves the
     * result view with a header row and backButton2 shown.
     */
    public void populateTable(String jsonResponse)
    {
        LinearLayout layout;
        // Removendo o layout de botões do parent
        layout = (LinearLayout)buttonsLayout.getParent();
        layout.removeView(buttonsLayout);

        backButton2.setVisibility(View.VISIBLE);

        addHeaderRow();

        JSONObject jsonObject = null;
        try {
            // On a parse failure the user gets a toast and jsonObject stays null, which skips both
            // later steps.
            jsonObject = (JSONObject) new JSONTokener(jsonResponse).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            SSToast.toastAtencao("Resposta do servidor inválida.", 4, this);
        }

        JSONArray jsonArray = null;
        if (jsonObject != null) {
            try {
                // A missing DataFieldList is only printed, which leaves a table with just the
                // header and no total.
                jsonArray = jsonObject.getJSONArray("DataFieldList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray != null) {
            try {
                double totalCA;
                int iCount;
                iCount = jsonArray.length();
                JSONObject item;
                String produto;
                String precoDeVenda;
                String totalVendido;
                String percentual;
                String acumulado;
                String ignorar;
                totalCA = 0;
                for (int i = 0; i < iCount; i++) {
                    item = jsonArray.getJSONObject(i);
                    // The label combines the zero-based index, the name and the product id: item 0
                    // named Suco with ProdutoID 12 shows as "0: Suco (12)".
                    produto = String.valueOf(i) + ": " + item.getString("Nome") +
                            " (" + item.getString("ProdutoID") + ")";
                    precoDeVenda = item.getString("PrecoDeVenda");
                    totalVendido = item.getString("TotalVendido");
                    percentual = item.getString("Percentual");
                    acumulado = item.getString("Acumulado");
                    // The server sends a decimal comma, which Double.valueOf does not accept. So
                    // "1234,50" becomes "1234.50" and adds 1234.5 to totalCA.
                    ignorar = totalVendido.replace(",", ".");
                    totalCA = totalCA + Double.valueOf(ignorar);
                    addDataRow(i, produto, "R$ " + precoDeVenda, "R$ " + totalVendido, percentual +"%", acumulado+"%");
                }

                // Reached only when every item parsed. A JSONException partway through the loop
                // keeps the rows already added, skips the total and shows a toast instead.
                addTotalRow(totalCA);
            } catch (JSONException e) {
                e.printStackTrace();
                SSToast.toastAtencao("Dados incompletos recebidos do servidor.", 4, this);
            }
        }
    }
	/**
	 * Nothing happens when the spinner has no selection. The fetch runs on the calling thread, so
	 * the loading toast appears only after the reply has arrived, just before the table is built.
	 */
	public void runQuery()
	{
		Unidade unit;
		unit = (Unidade)unitSpinner.getSelectedItem();
		Date startDate;
		// new Date() starts with the current time of day. Only the year, month and day are
		// replaced below, and buildUrl formats just the date part.
		startDate = new Date();
		Date endDate;
		endDate = new Date();
		if (unit != null) {
			int unitId;
			unitId = unit.getId();
			// Dia 1 evita que o dia atual estoure o mês/ano escolhido
			startDate.setDate(1);
			// Date.setYear counts years from 1900 while DatePicker returns the full year, hence
			// the subtraction. Both use zero-based months, so the picker's month passes through
			// unchanged.
			startDate.setYear(startDatePicker.getYear() - 1900);
			startDate.setMonth(startDatePicker.getMonth());
			startDate.setDate(startDatePicker.getDayOfMonth());
			// Same sequence as for the start date. If today is day 31 and a 30-day month is
			// picked, setting the month before the day would roll into the following month.
			endDate.setDate(1);
			endDate.setYear(endDatePicker.getYear() - 1900);
			endDate.setMonth(endDatePicker.getMonth());
			endDate.setDate(endDatePicker.getDayOfMonth());
			String urlString;
			String jsonResponse;
			urlString = buildUrl(startDate, endDate, unitId);
            jsonResponse = ServerHttpClient.fetchText(this, urlString, true);
			// The reply is not trimmed here, so it counts as data only if its first character is a
			// brace. An empty reply, or one with leading whitespace, gets the no-data toast.
			if (jsonResponse.startsWith("{")) {
				SSToast.toastInfo("Aguarde, carregando dados....", 3, this);
				populateTable(jsonResponse);
			}
			else {
				SSToast.toastAtencao("A pesquisa não retornou dados.", 4, this);
			}
		}

	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View view) {
		int viewId;

		Button button;
		button = (Button)view;
		viewId = button.getId();
		// Both back buttons finish the activity; here the buttons are told apart by resource id,
		// not by the button fields.
		if (viewId == R.id.btnRptCurvaABCFaturamentoVoltar || viewId == R.id.btnRptCurvaABCFaturamentoVoltar2) {
			finish();
		}
		else if (viewId == R.id.btnRptCurvaABCFaturamentoConsultar) {
			runQuery();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rptcurvaabcfaturamento);
		
		titleView = (TextView)findViewById(R.id.textViewRptCurvaABCFaturamentoTitulo);
		titleView.setTextSize(TabletApplication.getBaseTextSize());
		
		unitLabel = (TextView)findViewById(R.id.textViewRptCurvaABCFaturamentoUnidadeLB);
		unitLabel.setTextSize(TabletApplication.getMediumTextSize());
		
		startDateLabel = (TextView)findViewById(R.id.textViewRptCurvaABCFaturamentoDataInicialLB);
		startDateLabel.setTextSize(TabletApplication.getMediumTextSize());
		
		endDateLabel = (TextView)findViewById(R.id.textViewRptCurvaABCFaturamentoDataFinalLB);
		endDateLabel.setTextSize(TabletApplication.getMediumTextSize());
		
		// Must exist before the spinner adapter is built below, since it supplies the unit list.
		unitRepository = new UnitDao(getApplicationContext());

		buttonsLayout = (LinearLayout)findViewById(R.id.linearLayoutRptCurvaABCFaturamentoBotoes);

		resultTable = (TableLayout)findViewById(R.id.tableLayoutRptCurvaABCFaturamento);

		unitSpinner = (Spinner)findViewById(R.id.spinRptCurvaABCFaturamentoUnidade);
		
		ArrayList<Unidade> units;
		units = unitRepository.findAllUnits();
		UnitSpinnerAdapter unitSpinnerAdapter;
		unitSpinnerAdapter = new UnitSpinnerAdapter(units, this.getApplicationContext());

		unitSpinner.setAdapter(unitSpinnerAdapter);
		
		startDatePicker = (DatePicker)findViewById(R.id.datePickerRptCurvaABCFaturamentoDtIni);
		endDatePicker = (DatePicker)findViewById(R.id.datePickerRptCurvaABCFaturamentoDtFim);
		
		// Demo mode shows a toast and skips the connectivity check. Otherwise, when there is no
		// data connection, showErrorAndFinish is called. The rest of the setup below runs in
		// either case.
		if (AppSettings.isDemoActive(this)) {
			SSToast.toastInfo("MODO DEMO - DADOS FICTÍCIOS", 3, this);
		}
		else if (!WifiHelper.isOnline()) {
			DialogHelper.showErrorAndFinish(this, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
		}
		
		queryButton = (Button)findViewById(R.id.btnRptCurvaABCFaturamentoConsultar);
		queryButton.setOnClickListener(this);
		
		backButton = (Button)findViewById(R.id.btnRptCurvaABCFaturamentoVoltar);
		backButton.setOnClickListener(this);

		backButton2 = (Button)findViewById(R.id.btnRptCurvaABCFaturamentoVoltar2);
		backButton2.setOnClickListener(this);

		queryButton.setTextSize(TabletApplication.getMediumTextSize());
		backButton.setTextSize(TabletApplication.getMediumTextSize());
		backButton2.setTextSize(TabletApplication.getMediumTextSize());
	}

	@Override
	protected void onDestroy() {
		// finalize is called explicitly on the DAO and the field is then cleared, so a second pass
		// through here does nothing.
		if (unitRepository != null) {
			unitRepository.finalize();
			unitRepository = null;
		}
		super.onDestroy();
	}


}
