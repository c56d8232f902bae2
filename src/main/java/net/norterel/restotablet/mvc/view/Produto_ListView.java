/*
 * Shows a product list that the user can narrow by search text and by category, and sort by id,
 * name or price by tapping the column headers. A tapped row ends the activity and returns that
 * product's id as the result. Every change goes through applyFilter. It queries ProductDao again,
 * may add a product matched by numeric id, drops other categories, sorts by sortField and
 * sortDescending, and installs a new ProductAdapter. Each header's tag (0 or 1) holds the
 * direction its next tap will pick. An optional "nome" extra applies a search at start and sets
 * spinnerReady to false, so the next spinner selection does not clear it.
 */
package net.norterel.restotablet.mvc.view;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.CategoriaSpinnerAdapter;
import app.database.CategoriaTable;
import app.database.ProductDao;

import net.norterel.restotablet.parent.SSAlertDialog;

import app.support.InputDialog;
import app.support.DialogHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.Categoria;
import net.norterel.restotablet.mvc.model.Produto;

public class Produto_ListView extends ListActivity {
    /**
     * Current search text, where empty means no text filter; it also decides whether the filter
     * button clears the search or asks for one.
     */
    String filterText = "";
    /**
     * Any other value falls through to the name sort in applyFilter.
     */
    int sortField = 1; //0=id, 1=nome, 2=preco
    /**
     * 0 sorts ascending; any other value sorts descending.
     */
    int sortDescending = 0;
    /**
     * 0 is the "- TODAS -" entry and keeps every category; a positive id keeps only products whose
     * getCategoria equals it.
     */
    int categoryId = 0;
    /**
     * When false, the next spinner selection callback is ignored and the flag goes back to true.
     */
    boolean spinnerReady = true;
    /**
     * Set only in onStart, so the "nome" extra is applied there at most once.
     */
    boolean nameExtraApplied = false;

    /**
     * Both context and activity refer to this instance; the anonymous listeners below use them.
     */
    Produto_ListView context;
    ProductDao produtoDao;
    CategoriaTable categoriaDao;

    ProductAdapter adapter;
    TextView idHeader;
    TextView nameHeader;
    TextView priceHeader;
    TextView filterLabel;

    Button filterButton;
    Spinner categorySpinner;
    Drawable arrowUp;
    Drawable arrowDown;
    /**
     * Holds the list behind the current adapter; applyFilter replaces it on every call.
     */
    ArrayList<Produto> products;
    Produto_ListView activity;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        this.setContentView(R.layout.produto_listview);
		filterLabel = (TextView)findViewById(R.id.tvFiltro);
        categoriaDao = new CategoriaTable(context);
        produtoDao = new ProductDao(context);
        // The pattern "%" matches every name; this first list is not passed through applyFilter,
        // so neither category filter nor sort is applied to it here.
        products = produtoDao.findProductsByName("%");

        this.adapter = new ProductAdapter(context, products);
        this.setListAdapter(adapter);
        
        ListView lv = this.getListView();
        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
        		Produto p = (Produto) parent.getItemAtPosition(position);
				long productId = p.getId();
				Intent intent = new Intent();
				// The id travels as a String extra under "Id", and RESULT_OK with finish() hands
				// it to the caller.
				intent.putExtra("Id",String.valueOf(productId));
				setResult(Activity.RESULT_OK, intent);
				finish();
        	}
        });

        filterButton = (Button)this.findViewById(R.id.buttonFiltrar2);
        filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button toggles: with a search active it clears the search, otherwise it asks
				// for one.
				if (filterText.length() > 0) {
					// Sorting is reset to name ascending before applyFilter so the cleared list
					// comes back in that order; the category filter still applies.
					sortField = 1;
					sortDescending = 0;
					priceHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					applyFilter("",false);
					new SSAlertDialog(activity, "Filtro", "Filtro removido.", R.drawable.informacao, false) {
						@Override
						public boolean onCancelClicked() {
							return true;
						}
						@Override
						public boolean onOkClicked() {
							return true;
						}
					}.show();
					idHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					nameHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
					// A tag of 0 on the name header while sorting by name means the next name tap
					// sorts descending; the id and price headers switch to ascending on their
					// first tap whatever their tag, because their listener sets the tag to 1 when
					// that column was not the active one.
					idHeader.setTag(0);
					nameHeader.setTag(0);
					sortField = 1;
					sortDescending = 0;
				}
				else {
					new InputDialog(activity, "Buscar Produto", "Informe o texto da busca", "", InputDialog.TYPE_TEXT) {
						@Override
						public boolean onConfirm(String result) {
							// An empty entry shows a notice and returns false instead of running
							// an empty search.
							if (result.length() > 0) {
								sortField = 1;
								sortDescending = 0;
								priceHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								// Passing true makes applyFilter report the number of matches in a
								// dialog.
								applyFilter(result,true);
								idHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								nameHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
								idHeader.setTag(0);
								nameHeader.setTag(0);
								sortField = 1;
								sortDescending = 0;
								return true;
							}
							else {
								new SSAlertDialog(activity, "Busca", "É necessário digitar algo para a busca.", R.drawable.informacao, false) {
									@Override
									public boolean onCancelClicked() {
										return true;
									}
									@Override
									public boolean onOkClicked() {
										return true;
									}
								}.show();
								return false;
							}
						}
						@Override
						public boolean onCancel() {
							return true;
						}
					}.show();
				}
			}
		});
        sortField = 1;
        
        //Ordenação da List
        idHeader = ((TextView)findViewById(R.id.produtos_id));
        nameHeader = ((TextView)findViewById(R.id.produtos_nome));
        priceHeader = ((TextView)findViewById(R.id.produtos_preco));
        arrowUp = getResources().getDrawable(R.drawable.filtro_seta_up);
        arrowDown = getResources().getDrawable(R.drawable.filtro_seta_down);
        idHeader.setTag(0);
        nameHeader.setTag(0);
        priceHeader.setTag(0);
        nameHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
        
        idHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				priceHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// Example: while sorting by name, a tap here sets the tag to 1, so the branch
				// below picks ascending and stores 0; a second tap finds 0 and switches to
				// descending, storing 1.
				if (sortField != 0) {
					idHeader.setTag(1);
				}
				sortField = 0;
				if (((Integer)idHeader.getTag()) == 0) {
					idHeader.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);
					idHeader.setTag(1);
					sortDescending = 1;				
				}
				else {
					idHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
					idHeader.setTag(0);
					sortDescending = 0;				
				}
				// The current search text is passed again, so changing the sort keeps the search.
				applyFilter(filterText, false);
			}
		});
        
        nameHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				priceHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// Same toggle as the id header, for the name column.
				if (sortField != 1) {
					nameHeader.setTag(1);
				}
				sortField = 1;
				if (((Integer)nameHeader.getTag()) == 0) {
					nameHeader.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);
					nameHeader.setTag(1);
					sortDescending = 1;				
				}
				else {
					nameHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
					nameHeader.setTag(0);
					sortDescending = 0;				
				}
				applyFilter(filterText, false);
			}
		});
        
        priceHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				idHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				nameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// Same toggle as the id header, for the price column.
				if (sortField != 2) {
					priceHeader.setTag(1);
				}
				sortField = 2;
				if (((Integer)priceHeader.getTag()) == 0) {
					priceHeader.setCompoundDrawablesWithIntrinsicBounds(arrowDown, null, null, null);
					priceHeader.setTag(1);
					sortDescending = 1;				
				}
				else {
					priceHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
					priceHeader.setTag(0);
					sortDescending = 0;				
				}
				applyFilter(filterText, false);
			}
		});
        
        //Categorias
        categorySpinner = (Spinner)this.findViewById(R.id.spCategoria);
        categorySpinner.setPrompt("Selecione a Categoria");
        ArrayList<Categoria> categorias = categoriaDao.getAll();
        // A synthetic category with id 0 is put at position 0, so choosing it sets categoryId to 0
        // and turns the category filter off.
        Categoria cat = new Categoria();
        cat.setId(0);
        cat.setNome("- TODAS -");
        categorias.add(0, cat);
        CategoriaSpinnerAdapter categoriaAdapter = new CategoriaSpinnerAdapter(categorias, this);
        categorySpinner.setAdapter(categoriaAdapter);
        categorySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView parent) {
			
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// ignora uma seleção após a busca inicial vinda dos extras
				if (!spinnerReady) {
					// Only one callback is swallowed; later selections filter normally.
					spinnerReady = true;
					return;
				}
				// Changing the category drops any search text, so the applyFilter call below
				// receives "".
				activity.filterText = "";
				Categoria c = (Categoria)parent.getItemAtPosition(position);
				categoryId = c.getId();
				sortField = 1;
				sortDescending = 0;
				priceHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				applyFilter(filterText, false);
				idHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				nameHeader.setCompoundDrawablesWithIntrinsicBounds(arrowUp, null, null, null);
				idHeader.setTag(0);
				nameHeader.setTag(0);
				sortField = 1;
				sortDescending = 0;		
			}
		});
        // Left true unless a "nome" extra is present below.
        spinnerReady = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	String name = extras.getString("nome");
        	
        	if (name != null) {
        		// The name from the extra is upper-cased before it is used as the search text.
        		name = name.toUpperCase();
				applyFilter(name, false);
				filterText=name;
				
				// Hides the soft keyboard because a search is already shown.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// Set after the spinner has its adapter, so the selection it reports next leaves
				// this search in place.
				this.spinnerReady=false;
        	}
        }
    }
    
    @Override
    protected void onDestroy() {	
		if (produtoDao != null) {
			// The DAO is released and the field set to null, so a second pass through onDestroy
			// skips the release.
			produtoDao.finalize();
			produtoDao = null;
		}
		super.onDestroy();
	}



	/**
	 * Example with text "12": it matches the digit pattern, so product 12 is fetched by id, names
	 * are queried with "%12%", and product 12 is appended if the name query did not return it. For
	 * "", parseInt throws and the exception is swallowed, so no id lookup is done; a digit string
	 * too large for int is handled the same way.
	 */
	private void applyFilter(String text, boolean displayMessage) {
        if (text.length() > 0) {
        	// The label is reset on every call; the item count is appended further down.
        	filterLabel.setText("Busca por: "+text);
		}
		else {
			filterLabel.setText("");
		}
    	filterText = text;
        boolean intCode = false;
        Produto clone = null;
		int code = 0;
		if (text.matches("[0-9]*")) {
			try {
				code = Integer.parseInt(text);
				intCode = true;
			} catch (Exception e) {}
		}
		if (intCode) { //encontrando o produto pelo ID.
			clone = produtoDao.findProductByIdInt(code);
		}
        // Spaces become wildcards, so "COCA LATA" turns into "%COCA%LATA%" and matches those words
        // in that order with anything between them.
        products = produtoDao.findProductsByName("%"+text.replace(" ","%")+"%");
        
        if (clone !=null) {
        	boolean existsInList = false;
        	// Matching is by id, because the fetched product is a separate object from those in
        	// the query result.
        	for (Produto p : products) {
        		if (p.getId() == clone.getId()) {
        			existsInList = true;
        		}
        	}
        	if (!existsInList) {
        		products.add(clone);
        	}
        }
        
        if (categoryId > 0) {
        	int index = 0;
        	// The index moves forward only when an item is kept, because remove shifts the
        	// following items left.
        	while (index < products.size()) {
        		Produto p = products.get(index);
        		if (p.getCategoria() != categoryId) {
        			products.remove(index);
        		}
        		else {
        			index++;
        		}
        	}
        }
        if (sortField == 0) {
        	if (sortDescending == 0) Collections.sort(products, Produto.comparatorIdAsc);
        	else Collections.sort(products, Produto.comparatorIdDesc);
        }
        else if (sortField ==1) {
        	if (sortDescending != 0) Collections.sort(products, Produto.comparatorNomeDesc);
        	else Collections.sort(products, Produto.comparatorNomeAsc); 
        }
        else if (sortField ==2) {
       	if (sortDescending == 0) Collections.sort(products, Produto.comparatorPrecoAsc);
    	else Collections.sort(products, Produto.comparatorPrecoDesc);
        }
        else { //padr/o por Nome
        	if (sortDescending == 0) Collections.sort(products, Produto.comparatorNomeAsc);
        	else Collections.sort(products, Produto.comparatorNomeDesc);  
        }
        
        
        // Counts of 0 or 1 give "item" and larger ones give "itens", e.g. "Busca por: X 3 itens".
        filterLabel.setText(filterLabel.getText().toString()+" " + products.size() + ((products.size() > 1) ? " itens" : " item"));
        // A new adapter is installed instead of the old one being updated, so the list always
        // shows the new products list.
        this.setListAdapter(new ProductAdapter(context, products));
        
        if (displayMessage){
	        // Only searches started from the input dialog reach this point; sort, category and
	        // clear calls pass false.
	        if (products.size() > 0) {
				String message = "";
				if (products.size() == 1) {
					message = "1 produto encontrado.";
				} else {
					message = products.size() + " produtos encontrados.";
				}
				DialogHelper.showAlert(context,  "Busca", message);
			} else {
				DialogHelper.showError(context, "Busca", "Nenhum produto encontrado para a busca.");
			}
        }
    }
    @Override
    protected void onStart() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String name = extras.getString("nome");
			// onCreate applies this extra without setting nameExtraApplied, so the first onStart
			// runs the same filter again; later restarts skip it.
			if (name != null && !nameExtraApplied) {
				nameExtraApplied = true;
				name = name.toUpperCase();
				applyFilter(name, false);
				filterText = name;
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
		super.onStart();
	}
    /**
     * Builds each list row from a Produto with the id, name, currency-formatted price and a
     * fractional flag, alternating the row background by position.
     */
    private class ProductAdapter extends BaseAdapter {
    	private ArrayList<Produto> products;
    	private Context context;
    	/**
    	 * Two ARGB colours, picked by position parity in getView.
    	 */
    	final int[] rowColors = new int[] {0x80B3A582, 0x8093B3DF};
        
		public ProductAdapter(Context context, ArrayList<Produto> products) {
			this.products = products;
			this.context = context;	
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int pos) {
			return products.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The item id is the row position, not the product id; the click handler reads the
			// product through getItem.
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			Produto produto = products.get(pos);
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; the view passed in is not reused.
			view = inflater.inflate(R.layout.produto_list, null);
			view.setBackgroundColor(rowColors[pos % rowColors.length]);
			// Uses the default locale's currency format, fixed at exactly two decimal places.
			NumberFormat formatter = NumberFormat.getCurrencyInstance();
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
			String formatedPrice = formatter.format(produto.getPreco()).toString();
			// "S" marks a fractional product and "N" one that is not.
			String fracionavel = "N";
			if (produto.isFracionavel()) {
				fracionavel = "S";
			}
			TextView idLabel = (TextView)view.findViewById(R.id.produtos_id);
			idLabel.setText(String.valueOf(produto.getId()));
			
			TextView nomeLabel = (TextView)view.findViewById(R.id.produtos_nome);
			nomeLabel.setText(produto.getNome());
			
			TextView precoLabel = (TextView)view.findViewById(R.id.produtos_preco);
			precoLabel.setText(formatedPrice);
			
			TextView fracionavelLabel = (TextView)view.findViewById(R.id.produtos_fracionavel);
			fracionavelLabel.setText(fracionavel);	
			
			return view;
		}
	}

}
