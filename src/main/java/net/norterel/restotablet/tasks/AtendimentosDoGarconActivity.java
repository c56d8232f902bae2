/*
 * Shows the waiter's service orders as a grid of coloured tiles and opens the screen for a chosen
 * order. On creation it fetches the orders through DataSyncHelper and keeps only those that
 * AtendimentoTable reports as pending. The filter spinner rebuilds that list, fetching again when
 * the preferred Wi-Fi is ensured, and then installs a fresh adapter. A tap, a selection or a
 * context-menu choice reads the order from the shared items array, checks Wi-Fi where needed,
 * starts another activity with the order id as a string extra, and finishes this one.
 */
package net.norterel.restotablet.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.AtendimentoTable;

import app.support.DataSyncHelper;
import app.support.WifiHelper;

import app.ui.TabletApplication;

import java.util.ArrayList;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Atendimento;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;

public class AtendimentosDoGarconActivity extends Activity implements OnItemSelectedListener, OnItemClickListener, OnClickListener {

	GridView gridView;

	/**
	 * Id of the order being acted on; 0 means none, and onContextItemSelected resets it to 0 after
	 * handling a choice.
	 */
	int selectedId = 0;
	Atendimento selectedAtendimento = null;
	Button backButton;
	Spinner filterSpinner;

	/**
	 * Orders currently shown. Both the grid adapter's getItem and onItemClick index this field, so
	 * it must be replaced together with adapter.
	 */
	Object[] items = new Object[0];
	AtendimentoAdapter adapter;
	ArrayList<Atendimento> filteredAtendimentos = null;
	ArrayList<Atendimento> allAtendimentos = null;
	
	/**
	 * Passes the id as a String under BundleKey.ATENDIMENTO and closes this list, so going back
	 * from the opened screen does not return here.
	 */
	private void openCheckAtendimento(int id) {
		Intent intent = new Intent(this, CheckAtendimentoActivity.class);
		intent.putExtra(BundleKey.ATENDIMENTO.name(), String.valueOf(id));
		startActivity(intent);
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnConsultasVoltar:
			finish();
			break;
		}
	}

	/**
	 * info.id is the clicked position, because ArrayAdapter uses the position as the item id.
	 * getOrder() is the index into menuOptions given in onCreateContextMenu, so 0, 1 and 2 choose
	 * the report, the ordering screen and the bill request. Any other order only resets
	 * selectedId.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		Atendimento a = (Atendimento) this.adapter.getItem((int) info.id);
		selectedId = a.getId();
		switch (item.getOrder()) {
		case 0: {
			// When Wi-Fi cannot be ensured the method returns early and selectedId keeps the
			// chosen id.
			if (!WifiHelper.ensurePreferredWifi(activity, true)) {
				return false;
			}
			Intent intent = new Intent(this, RptPosicaoDaMesaActivity.class);
			Bundle b = new Bundle();
			// An id of 12 is sent as "12"; an id of 0 or below is sent as an empty string.
			b.putString(BundleKey.ATENDIMENTO.name(), String.valueOf(selectedId > 0 ? String.valueOf(selectedId) : ""));
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
			break;
		case 1: {
			if (!WifiHelper.ensurePreferredWifi(activity, true)) {
				return false;
			}
			openCheckAtendimento(selectedId);
		}
			break;
		case 2: {
			Intent intent = new Intent(this, SolicitarContaActivity.class);
			Bundle b = new Bundle();
			b.putString(BundleKey.ATENDIMENTO.name(), String.valueOf(selectedId > 0 ? String.valueOf(selectedId) : ""));
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
			break;
		default:	
		}
		selectedId = 0;
		return super.onContextItemSelected(item);
	}

	String[] menuOptions = new String[]{"Listar Itens", "Fazer Pedidos", "Imprimir Conta", "Transferir", "Cancelar"};

	/**
	 * Same object as this, kept so the anonymous spinner listener can pass the activity as a
	 * Context.
	 */
	AtendimentosDoGarconActivity activity;
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		setContentView(R.layout.atendimentosdogarconactivity);

		gridView = (GridView) findViewById(R.id.grid);
		
		filteredAtendimentos = new ArrayList<Atendimento>();
		allAtendimentos = DataSyncHelper.fetchServiceOrders();
		// Only orders with a pending entry in AtendimentoTable are listed; the spinner listener
		// repeats this filter.
		for (Atendimento at : allAtendimentos) {
			if (AtendimentoTable.hasPendingAtendimento(at.getId())) {
				filteredAtendimentos.add(at);
			}
		}
		items = filteredAtendimentos.toArray();
		
		this.adapter = new AtendimentoAdapter(this, android.R.layout.simple_list_item_1, items);
		gridView.setAdapter(adapter);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnItemClickListener(this);
		// The activity builds the context menu for long-pressed tiles in onCreateContextMenu.
		gridView.setOnCreateContextMenuListener(this);
		gridView.setFastScrollEnabled(true);

		this.filterSpinner = (Spinner) findViewById(R.id.spinnerFiltro);

		ArrayAdapter<CharSequence> filterAdapter = new FiltroSpinnerAdapter(this, R.array.filtrolistaatendimentos);
		filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		filterSpinner.setAdapter(filterAdapter);
		filterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@SuppressWarnings("rawtypes")
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String o = (String) parent.getItemAtPosition(pos);

				// The orders are fetched again only when the preferred Wi-Fi is ensured. Otherwise
				// the orders fetched last are filtered again.
				if (WifiHelper.ensurePreferredWifi(activity, true)) {
					allAtendimentos = DataSyncHelper.fetchServiceOrders();
				}
				filteredAtendimentos = new ArrayList<Atendimento>();
				// Starts from the pending orders again each time, so one filter choice never
				// narrows the result of an earlier one.
				for (Atendimento at : allAtendimentos) {
					if (AtendimentoTable.hasPendingAtendimento(at.getId())) {
						filteredAtendimentos.add(at);
					}
				}

				if (!o.toUpperCase().equalsIgnoreCase("- todos -")) {
					if (o.toUpperCase().equalsIgnoreCase("ocupados")) {
						// Walks from the end so that a removal never shifts an element that has
						// not been checked yet. With three orders, i runs 3, 2, 1 and checks
						// indexes 2, 1, 0.
						for (int i = filteredAtendimentos.size(); i > 0; i--) {
							if (!filteredAtendimentos.get(i - 1).aberto) {
								filteredAtendimentos.remove(i - 1);
							}
						}
					} else if (o.toUpperCase().equalsIgnoreCase("livres")) {
						for (int i = filteredAtendimentos.size(); i > 0; i--) {
							if (filteredAtendimentos.get(i - 1).aberto) {
								filteredAtendimentos.remove(i - 1);
							}
						}
					} else if (o.toUpperCase().equalsIgnoreCase("pediram a conta")) {
						// Keeps only orders whose contaimpressa flag is set.
						for (int i = filteredAtendimentos.size(); i > 0; i--) {
							if (!filteredAtendimentos.get(i - 1).contaimpressa) {
								filteredAtendimentos.remove(i - 1);
							}
						}
					}
				}

				items = filteredAtendimentos.toArray();
				// A new adapter is built over the new array because getItem reads the items field,
				// and assigning adapter keeps the context menu on the list now shown.
				adapter = new AtendimentoAdapter(activity, android.R.layout.simple_list_item_1, items);
				gridView.setAdapter(adapter);
			}

			@SuppressWarnings("rawtypes")
			public void onNothingSelected(AdapterView parent) {
			}
		});

		backButton = (Button) findViewById(R.id.btnConsultasVoltar);
		backButton.setOnClickListener(this);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		Atendimento a = (Atendimento) this.adapter.getItem((int) info.id);

		// An order with more than zero minutes counts as occupied and gets all five options;
		// otherwise only "Fazer Pedidos" is added, still with order 1, so onContextItemSelected
		// treats it as the ordering choice.
		boolean ocupada = a.getMinutos() > 0;

		if (ocupada) {
			for (int i = 0; i < menuOptions.length; i++) {
				// The menu item id is the order id, but onContextItemSelected finds the order
				// through the menu position instead.
				menu.add(0, a.getId(), i, menuOptions[i]);
			}
		} else {
			menu.add(0, a.getId(), 1, menuOptions[1]);
		}

		menu.setHeaderIcon(R.drawable.menuico);
		menu.setHeaderTitle("Opções do Atendimento");
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Wi-Fi is checked after the selection is stored, so selectedAtendimento and selectedId
		// stay set even when the screen does not open.
		selectedAtendimento = (Atendimento) items[position];
		selectedId = selectedAtendimento.getId();
		if (!WifiHelper.ensurePreferredWifi(activity, true)) {
			return;
		}
		openCheckAtendimento(selectedId);
	}

	@SuppressWarnings("rawtypes")
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting a tile opens the order just as tapping it does.
		onItemClick(parent, view, position, id);
	}

	@SuppressWarnings("rawtypes")
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private class AtendimentoAdapter extends ArrayAdapter<Object> {

		Context context;

		AtendimentoAdapter(Context context, int resource, Object[] items) {
			super(context, resource, items);
			this.context = context;
		}

		public Object getItem(int position) {
			// Reads the activity's items field, not a copy held by the adapter.
			return items[position];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is cast to TextView, which holds because this adapter creates only
			// TextViews.
			if (convertView == null) {
				convertView = new TextView(context);
			}

			Atendimento atendimento = (Atendimento) items[position];
			int minutos = atendimento.getMinutos();

			((TextView) convertView).setText((minutos == 0 ? ("" + String.valueOf(atendimento.getId())) + "\nLIVRE" : ("" + String.valueOf(atendimento.getId())) + "\n" + String.valueOf(atendimento.getMinutos()) + "min"));
			convertView.setTag(atendimento);
			// Unavailable orders are drawn with botao_cinza. Available ones use botao_verde at 0
			// minutes, botao_azul below 20, botao_amarelo below 40 and botao_vermelho otherwise;
			// 25 minutes gives botao_amarelo.
			convertView.setBackgroundResource(atendimento.isDisponivel() ? (atendimento.getMinutos() == 0 ? R.drawable.botao_verde : (atendimento.getMinutos() < 20 ? R.drawable.botao_azul : (atendimento.getMinutos() < 40 ? R.drawable.botao_amarelo : R.drawable.botao_vermelho))) : R.drawable.botao_cinza);

			((TextView) convertView).setTextColor(Color.WHITE);
			((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			((TextView) convertView).setHeight(((int) ((TextView) convertView).getTextSize()) * 4);

			return convertView;
		}
	}

	public class FiltroSpinnerAdapter extends ArrayAdapter<CharSequence> {

		public FiltroSpinnerAdapter(Context context, int resourceId) {
			// The resourceId argument is not used; the labels always come from
			// R.array.filtrolistaatendimentos and are shown with simple_spinner_item.
			super(context, android.R.layout.simple_spinner_item, getResources().getStringArray(net.norterel.restotablet.R.array.filtrolistaatendimentos));
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
			// The open list and the closed spinner both use TabletApplication's small text size.
			tv.setTextSize(TabletApplication.getSmallTextSize());
			return tv;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) super.getView(position, convertView, parent);
			tv.setTextSize(TabletApplication.getSmallTextSize());
			return tv;
		}
	}
}
