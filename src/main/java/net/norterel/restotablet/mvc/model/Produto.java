/*
 * Product model whose public fields hold the basic data and three composition lists. The lists are
 * filled from ProductDao and CompositionDao using the TabletApplication context. loadById copies a
 * stored product into this instance, or restores defaults when none is found. Each loadLista
 * method replaces one list and sets its tem flag from whether the result is non-empty. save keeps
 * only the id, resets everything else and passes the object to ProductDao.refreshProduct, and the
 * static comparators and compareTo order products by name, price or id.
 */
package net.norterel.restotablet.mvc.model;

import app.database.CompositionDao;
import app.database.ProductDao;

import java.util.ArrayList;
import java.util.Comparator;

import app.ui.TabletApplication;

public class Produto implements Comparable<Produto> {
	/**
	 * These defaults match what reset() and a failed loadById assign, so for those fields a new
	 * instance and a reset one look the same.
	 */
	public long id = 0;
	public String nome = "";
	public double preco = 0;
	public boolean fracionavel = true;
	public boolean comissionado = true;

	public int categoria = 0;

	public boolean temambientes = false;
	public ArrayList<ProdutoAmbiente> ambientes;

	public boolean temListaMontagem = false;
	public ArrayList<ProdutoComposicao> listaMontagem = new ArrayList<ProdutoComposicao>();
	/**
	 * Set from the first montagem entry when loadListaMontagem finds rows; an empty result leaves
	 * the previous value.
	 */
	public int partesMontagem = 0;

	public boolean temListaOpcional = false;
	public ArrayList<ProdutoComposicao> listaOpcional = new ArrayList<ProdutoComposicao>();
	public ArrayList<CategoriaComposicao> listaCategoriaOpcional;

	public boolean temListaAdicional = false;
	public ArrayList<ProdutoComposicao> listaAdicional = new ArrayList<ProdutoComposicao>();
	public ArrayList<CategoriaComposicao> listaCategoriaAdicional;

	/**
	 * Only the seven-argument constructor sets qtd; reset() and loadById leave it unchanged.
	 */
	public double qtd;

	public Produto() {
	}

	/**
	 * The int id is widened to the long field.
	 */
	public Produto(int id, String nome, double preco, boolean fracionavel, boolean comissionado, int categoria, double qtd) {
		this.id = id;
		this.nome = nome;
		this.preco = preco;
		this.fracionavel = fracionavel;
		this.comissionado = comissionado;
		this.categoria = categoria;
		this.qtd = qtd;
	}

	public static Comparator<Produto> comparatorNomeAsc = new Comparator<Produto>() {
		@Override
		public int compare(Produto lhs, Produto rhs) {
			// Compares upper-cased names, so case is ignored: "arroz" sorts before "Batata". Both
			// names must be non-null.
			return lhs.getNome().toUpperCase().compareTo(rhs.getNome().toUpperCase());
		}
	};

	public static Comparator<Produto> comparatorNomeDesc = new Comparator<Produto>() {
		@Override
		public int compare(Produto lhs, Produto rhs) {
			// Negates the ascending comparison, so names sort Z to A, still ignoring case.
			return -lhs.getNome().toUpperCase().compareTo(rhs.getNome().toUpperCase());
		}
	};

	public static Comparator<Produto> comparatorPrecoAsc = new Comparator<Produto>() {
		@Override
		public int compare(Produto lhs, Produto rhs) {
			Double l = lhs.getPreco();
			Double r = rhs.getPreco();
			// Returns 1 when the left price is higher, so cheaper products come first; equal
			// prices such as 5.0 and 5.0 give 0.
			return (l > r) ? 1 : (l < r) ? -1 : 0;
		}
	};

	public static Comparator<Produto> comparatorPrecoDesc = new Comparator<Produto>() {
		@Override
		public int compare(Produto lhs, Produto rhs) {
			Double l = lhs.getPreco();
			Double r = rhs.getPreco();
			// The signs are swapped from comparatorPrecoAsc, so the dearest product comes first.
			return (l > r) ? -1 : (l < r) ? 1 : 0;
		}
	};

	public static Comparator<Produto> comparatorIdAsc = new Comparator<Produto>() {
		@Override
		public int compare(Produto lhs, Produto rhs) {
			Long l = lhs.getId();
			Long r = rhs.getId();
			// Lower ids come first; equal ids give 0.
			return (l < r) ? -1 : (l > r) ? 1 : 0;
		}
	};

	public static Comparator<Produto> comparatorIdDesc = new Comparator<Produto>() {
		@Override
		public int compare(Produto lhs, Produto rhs) {
			Long l = lhs.getId();
			Long r = rhs.getId();
			// Higher ids come first.
			return l > r ? -1 : (l < r) ? 1 : 0;
		}
	};

	public int getCategoria() {
		return categoria;
	}

	public boolean isComissionado() {
		return comissionado;
	}

	@Override
	public int compareTo(Produto another) {
		long anotherId = another.getId();
		if (id < anotherId) {
			return -1; // This is near top of list
		} else if (id > anotherId) {
			return 1; // other is near top of list
		} else {
			return 0;
		}
	}

	public boolean isFracionavel() {
		return fracionavel;
	}

	public long getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	/**
	 * Runs loadListaMontagem only when listaMontagem is null, then returns partesMontagem as that
	 * load leaves it.
	 */
	public int getPartesMontagem() {
		if (listaMontagem == null) {
			loadListaMontagem();
		}
		return partesMontagem;
	}

	public double getPreco() {
		return preco;
	}

	/**
	 * Whenever listaAdicional is non-null, as it is after construction or reset(), the list is
	 * reloaded from CompositionDao before the flag is read. A null list skips the load and returns
	 * the stored flag.
	 */
	public boolean hasListaAdicional() {
		if (listaAdicional != null) {
			loadListaAdicional();
		}
		return temListaAdicional;
	}

	/**
	 * Same reload-then-read rule as hasListaAdicional, applied to the montagem list.
	 */
	public boolean hasListaMontagem() {
		if (listaMontagem != null) {
			loadListaMontagem();
		}
		return temListaMontagem;
	}

	/**
	 * Same reload-then-read rule, applied to the opcional list.
	 */
	public boolean hasListaOpcional() {
		if (listaOpcional != null) {
			loadListaOpcional();
		}
		return temListaOpcional;
	}

	/**
	 * When the id is found, the basic fields and the montagem, opcional and adicional list
	 * references are copied from the stored product, but the tem flags and partesMontagem keep
	 * their earlier values. When it is not found, the fields get the same defaults reset()
	 * assigns, including id 0. Returns this for chaining.
	 */
	public Produto loadById(int id) {
		ProductDao productDao = new ProductDao(TabletApplication.getAppContext());
		Produto p = productDao.findProductById(Long.valueOf(id));
		ArrayList<ProdutoComposicao> listaAdicionalLocal;
		if (p != null) {
			this.id = id;
			nome = p.nome;
			preco = p.preco;
			fracionavel = p.fracionavel;
			comissionado = p.comissionado;
			categoria = p.categoria;

			temambientes = p.temambientes;

			listaMontagem = p.listaMontagem;

			listaOpcional = p.listaOpcional;

			listaAdicionalLocal = p.listaAdicional;
		} else {
			this.id = 0;
			this.nome = "";
			this.preco = 0.0;
			this.fracionavel = true;
			this.comissionado = true;
			this.categoria = 0;

			this.temambientes = false;

			this.temListaMontagem = false;
			this.listaMontagem = new ArrayList<ProdutoComposicao>();
			this.partesMontagem = 0;

			this.temListaOpcional = false;
			this.listaOpcional = new ArrayList<ProdutoComposicao>();

			this.temListaAdicional = false;
			this.listaAdicional = new ArrayList<ProdutoComposicao>();

			listaAdicionalLocal = this.listaAdicional;
		}
		// Both branches end here, so listaAdicional is the found product's list on a hit and the
		// new empty list on a miss.
		listaAdicional = listaAdicionalLocal;
		return this;
	}

	/**
	 * Type-A lookups for this id replace both the product list and its category list. The flag
	 * then reflects the product count: three rows set it true, zero rows set it false.
	 */
	public ArrayList<ProdutoComposicao> loadListaAdicional() {
		CompositionDao compositionDao = new CompositionDao(TabletApplication.getAppContext());
		this.listaAdicional = compositionDao.findProductsTypeA(this.getId());
		this.listaCategoriaAdicional = compositionDao.findCategoriesTypeA(this.getId());
		// Each call creates its own DAO, and finalize() is called once both lookups are done.
		compositionDao.finalize();
		this.temListaAdicional = this.listaAdicional.size() > 0;
		return listaAdicional;
	}

	/**
	 * Type-M lookup. When rows exist, partesMontagem comes from the first row only, so rows with
	 * partes 2 and 3 give 2.
	 */
	public ArrayList<ProdutoComposicao> loadListaMontagem() {
		CompositionDao compositionDao = new CompositionDao(TabletApplication.getAppContext());
		listaMontagem = compositionDao.findProductsTypeM(this.getId());
		compositionDao.finalize();
		this.temListaMontagem = this.listaMontagem.size() > 0;
		if (this.listaMontagem.size() > 0) {
			this.partesMontagem = this.listaMontagem.get(0).partes;
		}
		return listaMontagem;
	}

	/**
	 * Sets the id and, when save is true, runs save(), which resets every other field that reset()
	 * covers before calling refreshProduct.
	 */
	public Produto setIdAndMaybeSave(long id, boolean save) {
		this.id = id;
		if (save) {
			save();
		}
		return this;
	}

	/**
	 * Same pattern as loadListaAdicional, using type-O lookups to fill listaOpcional,
	 * listaCategoriaOpcional and temListaOpcional.
	 */
	public ArrayList<ProdutoComposicao> loadListaOpcional() {
		CompositionDao compositionDao = new CompositionDao(TabletApplication.getAppContext());
		listaOpcional = compositionDao.findProductsTypeO(this.getId());
		this.listaCategoriaOpcional = compositionDao.findCategoriesTypeO(this.getId());
		compositionDao.finalize();
		this.temListaOpcional = this.listaOpcional.size() > 0;
		return listaOpcional;
	}

	/**
	 * Leaves qtd, ambientes and both category lists untouched.
	 */
	public Produto reset() {
		this.id = 0;
		this.nome = "";
		this.preco = 0.0;
		this.fracionavel = true;
		this.comissionado = true;
		this.categoria = 0;
		this.temambientes = false;
		this.temListaMontagem = false;
		this.listaMontagem = new ArrayList<ProdutoComposicao>();
		this.partesMontagem = 0;
		this.temListaOpcional = false;
		this.listaOpcional = new ArrayList<ProdutoComposicao>();
		this.temListaAdicional = false;
		this.listaAdicional = new ArrayList<ProdutoComposicao>();
		return this;
	}

	public Produto save() {
		// The id is kept aside because reset() sets it to 0, and refreshProduct must receive the
		// object with its real id.
		long pid = this.id;
		this.reset();
		this.id = pid;
		new ProductDao(TabletApplication.getAppContext()).refreshProduct(this);
		return this;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}

	public void setComissionado(boolean comissionado) {
		this.comissionado = comissionado;
	}

	public void setFracionavel(boolean fracionavel) {
		this.fracionavel = fracionavel;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}
}
