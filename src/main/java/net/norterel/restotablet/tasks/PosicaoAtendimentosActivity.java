/*
 * Shows the fetched service orders as a grid of coloured tiles and lets the user filter them, view
 * details and act on one. onCreate fetches the orders, builds the adapter, and wires the grid, the
 * filter spinner and the back button. The spinner listener refetches when the preferred Wi-Fi is
 * available and then rebuilds both items and adapter. The adapter reads the activity's items
 * field, so the two are always replaced together. selectedId is shared by the tap and context-menu
 * handlers, and onContextItemSelected resets it to 0 unless a Wi-Fi check fails first.
 */
package net.norterel.restotablet.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import app.support.DataSyncHelper;
import app.support.WifiHelper;
import app.ui.TabletApplication;

import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;

public class PosicaoAtendimentosActivity extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {

	GridView gridView;
	AtendimentoAdapter adapter;
	PosicaoAtendimentosActivity activity;
	Spinner filtroSpinner;
	Button voltarButton;
	int selectedId = 0;
	Atendimento selected = null;
	/**
	 * The array the grid currently shows. AtendimentoAdapter.getItem and getView index this field,
	 * not the array given to the super constructor.
	 */
	Object[] items = new Object[] {};
	/**
	 * The full list from the last fetch. Filters work on copies of it, so it always keeps every
	 * order.
	 */
	ArrayList<Atendimento> atendimentos = null;
	/**
	 * An entry's index becomes its order in the context menu, and onContextItemSelected switches
	 * on that order. Only orders 0 to 2 have a case; the rest just reset selectedId.
	 */
	String[] menuItems = {"Listar Itens", "Fazer Pedidos", "Imprimir Conta", "Transferir", "Cancelar"};
	
	private class AtendimentoAdapter extends ArrayAdapter {
		
		Context context;
		
		AtendimentoAdapter(Context context, int textViewResourceId, Object[] items) {
			
			super(context, textViewResourceId, items);
			
			this.context = context;
		}
		
		/**
		 * Reads the outer items field, so positions match what onItemClick and the context-menu
		 * handlers index.
		 */
		public Object getItem(int position) {
			
			return items[position];
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			
			if (view == null)
				view = new TextView(context);
			
			Atendimento atendimento = (Atendimento)items[position];
			int tempo = atendimento.getMinutos();
			
			TextView textView = (TextView)view;
			view.setTag(atendimento);
			// The tile colour comes from availability and minutes. Available at 0 min is green, 15
			// min is blue, 30 min is yellow and 45 min is red. Any unavailable order is grey,
			// whatever its minutes.
			view.setBackgroundResource(
					atendimento.isDisponivel() ? tempo == 0 ?
					R.drawable.botao_verde :
					tempo < 20 ? 
					R.drawable.botao_azul : tempo < 40 ?
					R.drawable.botao_amarelo :
					R.drawable.botao_vermelho :
					R.drawable.botao_cinza);
			// The label is the id plus "LIVRE" at zero minutes, otherwise plus the minutes (id 12
			// at 15 minutes gives "12\n15min"). It depends on the minutes only, not on
			// isDisponivel.
			textView.setText("" + (tempo == 0 ?
					atendimento.getId() + "\nLIVRE" :
					atendimento.getId() + "\n" + atendimento.getMinutos() + "min"));
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			// The height is four times the text size in pixels: 20px text gives an 80px tile, with
			// room for the two label lines.
			textView.setHeight((int)textView.getTextSize() * 4);
			
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnConsultasVoltar)
			finish();
	}

	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// The adapter does not override getItemId, so ArrayAdapter's default makes info.id the
		// position. The item id set in onCreateContextMenu is not used here.
		selectedId = ((Atendimento)adapter.getItem((int)info.id)).getId();

		switch (item.getOrder()) {
			case 0: {
				// When Wi-Fi is not ensured, returning false skips both the reset of selectedId
				// and the super call.
				if (WifiHelper.ensurePreferredWifi(activity, true)) {
					Intent intent = new Intent(PosicaoAtendimentosActivity.this, RptPosicaoDaMesaActivity.class);
					Bundle bundle = new Bundle();
					// An id of 0 is passed as an empty string rather than "0".
					bundle.putString(BundleKey.ATENDIMENTO.name(), selectedId > 0 ? String.valueOf(selectedId) : "");
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else {
					return false;
				}
				break;
			}
			case 1: {
				if (WifiHelper.ensurePreferredWifi(activity, true)) {
					Intent intent = new Intent(PosicaoAtendimentosActivity.this, CheckAtendimentoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(BundleKey.ATENDIMENTO.name(), String.valueOf(selectedId));
					intent.putExtras(bundle);
					startActivity(intent);
					// The grid activity closes once the order screen has started.
					finish();
				}
				else {
					return false;
				}
				break;
			}
			case 2: {
				Intent intent = new Intent(PosicaoAtendimentosActivity.this, SolicitarContaActivity.class);
				Bundle bundle = new Bundle();
				// The ternary mixes an int and a String, so the id is boxed. String.valueOf gives
				// "7" for id 7, or "" when selectedId is 0. Unlike the other cases, this one has
				// no Wi-Fi check.
				bundle.putString(BundleKey.ATENDIMENTO.name(), String.valueOf(selectedId > 0 ? selectedId : ""));
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			}
			default: {
				break;
			}
		}
		
		selectedId = 0;

		return super.onContextItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		activity = this;
		
		setContentView(R.layout.posicaoatendimentosactivity);
		
		gridView = (GridView)findViewById(R.id.grid);
		
		atendimentos = DataSyncHelper.fetchServiceOrders();
		
		items = atendimentos.toArray();
		
		adapter = new AtendimentoAdapter(PosicaoAtendimentosActivity.this, android.R.layout.simple_list_item_1, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnItemClickListener(this);
		// The activity acts as the context-menu listener, so a long press on a tile reaches
		// onCreateContextMenu.
		gridView.setOnCreateContextMenuListener(this);
		gridView.setFastScrollEnabled(true);
		
		filtroSpinner = (Spinner)findViewById(R.id.spinnerFiltro);
		
		ArrayAdapter<CharSequence> spinnerAdapter = new FiltroSpinnerAdapter(PosicaoAtendimentosActivity.this, R.array.filtrolistaatendimentos);		
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filtroSpinner.setAdapter(spinnerAdapter);
		filtroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String seleccionado = (String)parent.getItemAtPosition(position);
				
				// Without the preferred Wi-Fi the orders fetched last are kept, and each filter
				// works on a copy of them.
				if (WifiHelper.ensurePreferredWifi(activity, true))
					atendimentos = DataSyncHelper.fetchServiceOrders();
				ArrayList<Atendimento> shown = new ArrayList<Atendimento>(atendimentos);
				
				// Remove from the list the entries that do not match the selected filter
				if (!seleccionado.toUpperCase().equalsIgnoreCase("- todos -")) {
					if (seleccionado.toUpperCase().equalsIgnoreCase("ocupados")) {
						// The loop runs backwards so that each removal shifts only indices that
						// have already been visited.
						for (int i = shown.size(); i > 0; i--)
							if (shown.get(i - 1).aberto == false)
								shown.remove(i - 1);
					}
					else if (seleccionado.toUpperCase().equalsIgnoreCase("livres")) {
						for (int i = shown.size(); i > 0; i--)
							if (shown.get(i - 1).aberto == true)
								shown.remove(i - 1);
					}
					else if (seleccionado.toUpperCase().equalsIgnoreCase("pediram a conta")) {
						for (int i = shown.size(); i > 0; i--)
							if (shown.get(i - 1).contaimpressa == false)
								shown.remove(i - 1);
					}
				}
				
				items = shown.toArray();
				// A new adapter is needed because getItem and getView read the items field just
				// replaced.
				adapter = new AtendimentoAdapter(activity, android.R.layout.simple_list_item_1, items);
				gridView.setAdapter(adapter);
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
			
		});
		
		voltarButton = (Button)findViewById(R.id.btnConsultasVoltar);
		voltarButton.setOnClickListener(this);
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		Atendimento atendimento = (Atendimento)adapter.getItem((int)info.id);
		// An order counts as occupied when its minutes exceed 0. Occupied orders get all five
		// entries with order equal to index. Free orders get only "Fazer Pedidos" at order 1,
		// which reaches case 1.
		boolean ocupado = atendimento.getMinutos() > 0;

		if (ocupado) {
			int max = menuItems.length;
			
			for (int i = 0; i < max; i++)
				menu.add(0, (int)atendimento.getId(), i, menuItems[i]);
		}
		else {
			menu.add(0, (int)atendimento.getId(), 1, menuItems[1]);
		}
		
		menu.setHeaderIcon(R.drawable.menuico);
		menu.setHeaderTitle("Opções do Atendimento");
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// The position indexes the current, possibly filtered, items array.
		selected = ((Atendimento)items[position]);
		selectedId = selected.getId();
		
		// The listener does nothing, so "Fechar" only dismisses the dialog.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {}
			
		};
		
		// For id 7 at 25 minutes with the bill printed, the message is "Atendimento:
		// 7\nOcupado\nConta Impressa\nTempo: 25\n".
		String message = 
				"Atendimento: " + selected.getId() + "\n" +
				(selected.getMinutos() > 0 ? "Ocupado" : "Disponível") + "\n" +
				(selected.contaimpressa ? "Conta Impressa\n" : "") +
				(selected.minutos > 0 ? "Tempo: " + selected.minutos+ "\n" : "");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.informacao);
		builder.setTitle("Dados do Atendimento");
		builder.setMessage(message)
			.setPositiveButton("Fechar", listener)
			.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting a tile, for example by key navigation, shows the same dialog as a tap.
		onItemClick(parent, view, position, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	public class FiltroSpinnerAdapter extends ArrayAdapter<CharSequence> {
		
		public FiltroSpinnerAdapter(Context context, int textViewResourceId) {
			
			// The textViewResourceId argument is ignored. The labels always come from the filter
			// array, through the outer activity's resources.
			super(context, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.filtrolistaatendimentos));
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView)super.getDropDownView(position, convertView, parent);
			// Both the dropdown rows and the closed spinner use the application's small text size.
			textView.setTextSize(TabletApplication.getSmallTextSize());
			
		    return textView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView)super.getView(position, convertView, parent);
			textView.setTextSize(TabletApplication.getSmallTextSize());
			
		    return textView;
		}
	}
}
