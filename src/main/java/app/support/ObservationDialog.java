/*
 * Shows a checklist dialog of predefined observations and keeps the choice in static state shared
 * by every instance. The entry points set the current Pedido and parse its comma-separated
 * observation text with loadSelected: registered names become selected Observacao objects, and
 * unknown names collect in extraText. The constructor then builds one checkbox per observation,
 * pre-checked by id. Confirming rebuilds the selection from the checkboxes and writes
 * buildSelectedText back onto the Pedido. The static fields persist between dialogs, so each entry
 * point resets them before opening one.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.database.ObservacaoDao;
import app.ui.TabletApplication;
import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Observacao;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.parent.SSAlertDialog;

@SuppressLint("NewApi")
public abstract class  ObservationDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
	private ScrollView scrollView;
	private LinearLayout itemsLayout;
	
	private Context viewContext;
	/**
	 * Static fields: allObservacoes holds the checklist of the open dialog; selectedObservacoes
	 * holds the current choice; extraText holds names that matched no registered observation;
	 * currentPedido receives the result.
	 */
	private static ArrayList<Observacao> allObservacoes;
	private static ArrayList<Observacao> selectedObservacoes;
	private static String extraText = "";
	private static Pedido currentPedido = null;
	private Context baseContext = null;
	
	/**
	 * With clearDefault the selection is emptied before the checkboxes are built, so none start
	 * checked. showDialog always passes false here and does its own clearing.
	 */
	public ObservationDialog(Context context, boolean clearDefault) {
		super(context);
		baseContext = context;
		
		setTitle("Observações");
		setMessage("Marque as Observações");
		ObservacaoDao observacoes = new ObservacaoDao(context);
		
		// Entering through showWithSelection leaves currentPedido null. A blank Pedido is created
		// so that the later setObservacoes call has a target; it has no product, so findAll is
		// used.
		if(currentPedido == null)
			currentPedido = new Pedido();
		
		if(currentPedido != null && currentPedido.getProduto() != null)
			allObservacoes = observacoes.findByProduct(currentPedido.getProduto().getId(), AppSettings.isObservPredefExibeTodas(context));
		else
			allObservacoes = observacoes.findAll();
		observacoes.finalize();
		
		// Ensures selectedObservacoes is non-null before the check loop below reads it directly.
		getSelected();
		if(clearDefault)
			getSelected().clear();
		
		viewContext = context;
		scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setScrollbarFadingEnabled(false);
		
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setBackgroundColor(Color.WHITE);
		scrollView.addView(itemsLayout);
		
		for(Observacao item: allObservacoes) {
			CheckBox check = new CheckBox(context);
			check.setText(item.getTexto());
			check.setTag(item);
			// The checkbox is stored on the observation so onClick and the Limpa button can read
			// or reset its state later.
			item.setControl(check);
			check.setBackgroundColor(Color.WHITE);
			check.setTextColor(Color.BLACK);
			check.setTextSize(TabletApplication.getMediumTextSize());
			check.setChecked(false);
			
			// Matching is by id, not text. A selected entry that no registered observation has
			// does not check any box.
			for(Observacao selected: selectedObservacoes) {
				if(selected.id == item.id)
					check.setChecked(true);
			}
			
			itemsLayout.addView(check);
		}
		
		setView(scrollView);
        setIcon(R.drawable.questao);
        // The button captions are swapped in show: the negative button is relabelled "Confirma"
        // and commits, and the positive one becomes "Limpa".
        setPositiveButton("Cancela", this);
        setNegativeButton("Ok", this);
	}
	
	/**
	 * Returns true, which makes show do nothing, for a finishing Activity and for any context that
	 * is not an Activity. A null context passes.
	 */
	private boolean isInvalidContext() {
        Context c = getContext();
        if(c == null) return false;
        if(c instanceof Activity) {
            return ((Activity)c).isFinishing();
        }
        return true;
    }

	public static void showWithSelection(Context context, String selectedObs) {
		currentPedido = null;
		extraText = "";
		loadSelected(selectedObs);
		showDialog(context, false);
	}
	
	/**
	 * Opens the dialog only when the Pedido has a product with at least one observation; otherwise
	 * an error is shown. A product id of 0 counts as no product.
	 */
	public static void showForPedido(Context context, Pedido pedido) {
		ObservacaoDao observacoes = new ObservacaoDao(context);
		long productId = 0;
		int count = 0;
		
		if(pedido != null && pedido.getProduto() != null) {
			productId = pedido.getProduto().getId();
			count = observacoes.countByProduct(productId, AppSettings.isObservPredefExibeTodas(context));
		}
		
		observacoes.finalize();

		if(productId == 0) {
			SSAlertDialog.showErro(context, "Observações", "Informe primeiro o código do produto.");
		}
		else if(count > 0) {
			String selectedObs = "";
			extraText = "";
			
			if(pedido != null) {
				currentPedido = pedido;
				selectedObs = pedido.getObservacoes().toString();
			}

			loadSelected(selectedObs);
			showDialog(context, false);
		}
		else {
			SSAlertDialog.showErro(context, "Observações", "Não existem observações cadastradas para este produto.");	
		}
	}
	
	/**
	 * Opens an anonymous subclass, because the class is abstract.
	 */
	public static void showDialog(Context context, boolean clearDefault) {
		if(clearDefault) getSelected().clear();
		
		new ObservationDialog(context, false) {
			
		}.show();
	}
	
	public static ArrayList<Observacao> getSelected() {
		if(selectedObservacoes == null)
			selectedObservacoes = new ArrayList<Observacao>();
		
		return selectedObservacoes;
	}
	
	/**
	 * Joins the selected texts and then extraText, uppercased and comma-separated. For example,
	 * selected "Sem sal" with extraText "gelo" gives "SEM SAL,GELO". Empty parts add no stray
	 * comma.
	 */
	public static String buildSelectedText() {
		getSelected();
		String selectedNames = "";
		
		for(Observacao check: selectedObservacoes) {
			if(selectedNames.length() > 0)
				selectedNames += ",";
			
			selectedNames += check.getTexto().toUpperCase();
		}
		
		if(extraText.length() > 0) {
			if(selectedNames.length() > 0)
				selectedNames += ",";
			
			selectedNames += extraText.toUpperCase();
		}
		
		return selectedNames;
	}
	
	/**
	 * The context must be an Activity, or the cast throws.
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Context context) {
		Point size = new Point();
		
		((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);

		return size;
	}
	
	/**
	 * Replaces the selection and appends unmatched names to extraText, which it does not reset;
	 * callers clear extraText first.
	 */
	public static void loadSelected(final String selectedObs) {
		getSelected().clear();
		
		ObservacaoDao dummyObsDao = new ObservacaoDao(TabletApplication.getAppContext());
		ArrayList<Observacao> registered = dummyObsDao.findAll();
		ArrayList<Observacao> selectedNames = new ArrayList<Observacao>();
		
		dummyObsDao.finalize();
		
		// A blank string yields no names. Otherwise the names are uppercased, split on commas and
		// deduplicated through a HashSet, which drops their order. They are not trimmed, so " A"
		// and "A" both survive.
		String[] names =
				selectedObs.trim().length() > 0 ? selectedObs.toUpperCase().split(",") : new String[0];

		Observacao extraObs = null;
		for(String name: new HashSet<String>(Arrays.asList(names))) {
			extraObs = new Observacao();
			extraObs.setId(0);
			extraObs.setTexto(name);
			selectedNames.add(extraObs);
		}
		
		boolean isExtra = false;
		// Names are compared trimmed and case-insensitively against every registered observation.
		// Each match is added, so two registered observations with the same text are both
		// selected. Example: "SEM SAL,GELO" with only "Sem sal" registered selects it and appends
		// "GELO" to extraText.
		for(Observacao nameObj: selectedNames) {
			isExtra = true;
			for(Observacao obs: registered) {
				if(obs.getTexto().trim().compareToIgnoreCase(nameObj.getTexto().trim()) == 0) {
					selectedObservacoes.add(obs);
					isExtra = false;
				}
			}
			
			if(isExtra) {
				if(extraText.length() > 0)
					extraText += ",";
				
				extraText += nameObj.getTexto();
			}
		}
	}
	
	@Override
	public Context getContext() {
		if(baseContext != null)
			return baseContext;
		return super.getContext();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			// Confirm. Copies each checked observation into a new Observacao, then drops the
			// checklist and writes the combined text onto currentPedido.
			case DialogInterface.BUTTON_NEGATIVE:
				selectedObservacoes.clear();
				for(Observacao obs: allObservacoes) {
					CheckBox checkBox = (CheckBox) obs.getControl();
					if(checkBox.isChecked()) {
						Observacao selected = new Observacao();
						selected.setId(obs.getId());
						selected.setTexto(obs.getTexto());
						selected.setControl(obs.getControl());
						selectedObservacoes.add(selected);
					}
				}
				allObservacoes.clear();
				allObservacoes = null;
				currentPedido.setObservacoes(buildSelectedText());
				dialog.dismiss();
			break;
			
			// Clears the selection and unchecks every box without closing the dialog's data.
			case DialogInterface.BUTTON_POSITIVE:
				selectedObservacoes.clear();
				for(Observacao obs: allObservacoes) {
					CheckBox checkBox = (CheckBox) obs.getControl();
					checkBox.setChecked(false);
				}
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public AlertDialog show() {
		// The framework views exist only after super.show(), so all restyling comes afterwards.
		if(isInvalidContext()) return null;
		
		final AlertDialog dialog = super.show();
    	final TextView message = (TextView) dialog.findViewById(android.R.id.message);
    	Resources r = TabletApplication.getAppContext().getResources();
		// The title view has no public id constant, so its id is looked up by name in the android
		// package.
		final TextView title = (TextView) dialog.findViewById(r.getIdentifier("alertTitle", "id", "android"));
    	
		title.setBackgroundColor(Color.rgb(220, 220, 220));
		title.setTextColor(Color.BLACK);
		
		// The walk up the parents relies on the platform dialog layout nesting these views in
		// LinearLayouts; another hierarchy makes the casts throw.
		View space = (LinearLayout) title.getParent();
		space.setBackgroundColor(Color.rgb(220, 220, 220));
		
		space = (LinearLayout) space.getParent();
		space.setBackgroundColor(Color.rgb(220, 220, 220));
		ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) space.getLayoutParams();
		params.setMargins(5, 5, 5, 0);
		space.setLayoutParams(params);
		
		message.setBackgroundColor(Color.WHITE);
		message.setTextColor(Color.BLACK);
		
		space = (View) message.getParent();
		space.setBackgroundColor(Color.WHITE);
		
		space = (View) space.getParent();
		space.setBackgroundColor(Color.WHITE);
		params = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
		params.setMargins(5, 0, 5, 0);
		space.setLayoutParams(params);
		
		final Button btn2 = (Button) dialog.findViewById(android.R.id.button2);
        final Button btn1 = (Button) dialog.findViewById(android.R.id.button1);
		
		space = (View) btn2.getParent();
		space.setBackgroundColor(Color.rgb(220, 220, 220));
		
		space = (View) space.getParent();
		space.setBackgroundColor(Color.rgb(220, 220, 220));
		params = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
		params.setMargins(5, 0, 5, 5);
		space.setLayoutParams(params);
		
		title.setTextSize(TabletApplication.getBaseTextSize());
		message.setTextSize(TabletApplication.getMediumTextSize());
		btn2.setTextSize(TabletApplication.getMediumTextSize());
		btn1.setTextSize(TabletApplication.getMediumTextSize());
		btn2.setBackgroundResource(R.drawable.botao_indigo);
		btn1.setBackgroundResource(R.drawable.botao_cinza);
		
		params = (ViewGroup.MarginLayoutParams) btn2.getLayoutParams();
		params.setMargins(5, 0, 5, 0);
		btn2.setLayoutParams(params);
		params = (ViewGroup.MarginLayoutParams) btn1.getLayoutParams();
		params.setMargins(5, 0, 5, 0);
		btn1.setLayoutParams(params);
		
		btn2.setTextColor(Color.WHITE);
        btn1.setTextColor(Color.WHITE);
        btn2.setText("Confirma");
        btn1.setText("Limpa");
        
        space = (View) scrollView.getParent();
        space.setBackgroundColor(Color.WHITE);
        space = (View) space.getParent();
        space.setBackgroundColor(Color.WHITE);
        
        // The content container is fixed at half the screen height, for example 600 px on a 1200
        // px tall screen, so a long list scrolls inside it.
        Point screen = getScreenSize(viewContext);
        params = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
        params.setMargins(5, 0, 5, 0);
        params.height = screen.y / 2;
        space.setLayoutParams(params);
        
        // Replacing the listener on the positive button stops the dialog's built-in dismiss, so
        // "Limpa" only unchecks the boxes and the dialog stays open.
        btn1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				selectedObservacoes.clear();
				for(Observacao obs: allObservacoes) {
					CheckBox checkBox = (CheckBox) obs.getControl();
					checkBox.setChecked(false);
				}
			}
		});
        
		return dialog;
	}
}
