/*
 * Models one tablet order line: a product with its quantity, notes and time, the attendance,
 * waiter, location and client it belongs to, and three lists of chosen components (assembly parts,
 * options and extras). The selection is kept on the product's own component lists.
 * rebuildComposicoes, which salvar calls, copies that selection into the order's lists. The
 * carregarLista methods go the other way and push stored quantities back onto the product. The
 * getMensagem methods and isPedidoValido check the selection against the product's required part
 * count and its option categories. Each persistence method opens its own DAO, keyed by uniqueID,
 * and calls finalize() on it before returning.
 */
package net.norterel.restotablet.mvc.model;

import app.database.PedidoComposicaoDao;
import app.database.PedidoDao;

import app.support.EntityRecord;
import app.support.AppSettings;

import java.util.ArrayList;
import java.util.UUID;

import app.ui.TabletApplication;

import org.joda.time.DateTime;

public class Pedido {
	 /**
	  * A random UUID is assigned to each new instance. It is the key passed to exists, update,
	  * insert and refresh, and it is stamped onto every saved component. Changing it through
	  * setUniqueID or withUniqueID therefore points all of those at another order.
	  */
	 public  String uniqueID = UUID.randomUUID().toString();
     public int unidade = 0;
     public int atendimento = 0;
     private String subAtendimento;
     public int garcon = 0; 
     private Produto produto = new Produto();
     public double quantidade = 0;
     public String observacoes = "";
     public DateTime hora;
     public int localizacao = 0;
     public int cliente = 0;
     private boolean temComposicao = false;
     /**
      * This field starts non-null, so getOrCreateTag attaches its argument only after this public
      * field has been set to null.
      */
     public EntityRecord tag = new EntityRecord(0, "", "");
     /**
      * These lists are rebuilt from the product by rebuildComposicoes or replaced by the
      * carregarLista methods; setProduto swaps in new empty lists.
      */
     public ArrayList<PedidoComposicao> listaMontagem = new ArrayList<>();
     public ArrayList<PedidoComposicao> listaOpcional = new ArrayList<>();
     public ArrayList<PedidoComposicao> listaAdicional = new ArrayList<>();

     boolean lidoDoBanco;
     
     /**
      * Counts by loading every stored order through findAll and taking the list size.
      */
     public static int countPedidos() {
		PedidoDao dao = new PedidoDao(TabletApplication.getStoredContext());
        int count = dao.findAll().size();
		dao.finalize();
		return count;
     }
 	
     /**
      * When the order is not valid, the three lists are left untouched. Otherwise they are cleared
      * and each product component with quantity above zero is copied, so zero-quantity entries
      * never become rows. Each copy gets a null uniqueID, which makes PedidoComposicao generate a
      * fresh UUID, so every rebuild yields new component IDs.
      */
     private boolean rebuildComposicoes() {
     	if (!isPedidoValido()) {
     		return true;
     	}
     	
     	listaMontagem.clear();
     	listaOpcional.clear();
     	listaAdicional.clear();
     	
     	for (ProdutoComposicao c: getProduto().listaMontagem) {
     		if (c.getQuantidade() > 0) {
     			PedidoComposicao pedidoComposicao = new PedidoComposicao(null, getUniqueID(), c.getProdutoId(), c.getSubProdutoId(), "M", c.getQuantidade(), c.getObservacao());
     			listaMontagem.add(pedidoComposicao);
     		}
     	}
     	
     	for (ProdutoComposicao c: getProduto().listaOpcional) {
     		if (c.getQuantidade() > 0) {
     			PedidoComposicao pedidoComposicao = new PedidoComposicao(null, getUniqueID(), c.getProdutoId(), c.getSubProdutoId(), "O", c.getQuantidade(), c.getObservacao());
     			listaOpcional.add(pedidoComposicao);
     		}
     	}
     	
     	for (ProdutoComposicao c: getProduto().listaAdicional) {
     		if (c.getQuantidade() > 0) {
     			PedidoComposicao pedidoComposicao = new PedidoComposicao(null, getUniqueID(), c.getProdutoId(), c.getSubProdutoId(), "A", c.getQuantidade(), c.getObservacao());
     			listaAdicional.add(pedidoComposicao);
     		}
     	}
     	
     	return true;
     }
     
     public boolean isPersisted() {
    	 PedidoDao dao = new PedidoDao(TabletApplication.getStoredContext());
    	 boolean exists = dao.exists(uniqueID);
    	 dao.finalize();
    	 return exists;
     }
     
    public void setAtendimento(int atendimento) {
         this.atendimento = atendimento;
     }
    
    public void setCliente(int cliente) {
     	this.cliente = cliente;
     	
     }
     
     public void setGarcon(int garcon) {
         this.garcon = garcon;
     }
     
     public void setHora(DateTime d) {
         this.hora = d;
     }
     
     public void setLocalizacao(int localizacao) {
     	this.localizacao = localizacao;
     }
     
     public void setHoraAtual() {
         this.hora = DateTime.now();
     }
     
     public void setObservacoes(String observacoes) {
     	this.observacoes = observacoes;
     }
    
    /**
     * A null product is replaced by an empty Produto so later code can dereference it. The three
     * lists become new objects rather than being cleared, so lists obtained earlier through the
     * getters keep their old entries.
     */
    public void setProduto(Produto produto) {
     	this.produto = produto;
     	if (produto == null) {
     		this.produto = new Produto();
     	}
     	
     	listaMontagem = new ArrayList<>();
     	listaOpcional = new ArrayList<>();
     	listaAdicional = new ArrayList<>();
     }
     
     public void setQuantidade(double quantidade) {
         this.quantidade = quantidade;
     }
     
     public void setSubAtendimento(String subAtendimento) {
    	 this.subAtendimento = subAtendimento;
     }
     
     public void setUnidade(int unidade) {
     	this.unidade = unidade;
     }
     
     public void setUniqueID(String uniqueID) {
     	this.uniqueID = uniqueID;
     }
     
    /**
     * The checks run in a fixed order, and each failing check overwrites the message, so the last
     * failure wins. A missing product beats a missing quantity, which beats a wrong part count,
     * which beats a wrong option count. Example: zero quantity with 2 of 3 option categories
     * filled returns "Informe a quantidade".
     */
    public String getMensagemProduto() {
         String saida = "Pedido completo!";
         
         if (produto.temListaOpcional) {
     		int opcionaisSelecionados = 0;
         	for (ProdutoComposicao c: produto.listaOpcional) {
         		if (c.getQuantidade() > 0) {
         			opcionaisSelecionados++;
         		}
         	}
         	// Exactly one chosen option is needed per option category. With 3 categories and 2
         	// options of positive quantity, the message becomes "Escolha 3 opcionais.".
         	if (opcionaisSelecionados != produto.listaCategoriaOpcional.size()) {
         		saida = "Escolha " + String.valueOf(produto.listaCategoriaOpcional.size()) + " opcionais.";
         	}
         }

    	if (produto.temListaMontagem) {
         	int partesSelecionadas = 0;
         	for (ProdutoComposicao c: produto.listaMontagem) {
         		if (c.getQuantidade() > 0) {
         			// Part quantities are summed, not counted, so one component with quantity 2
         			// fills two parts.
         			partesSelecionadas += c.getQuantidade(); 
         		}
         	}
         	if (partesSelecionadas != produto.getPartesMontagem()) {
         		saida = "Escolha " + String.valueOf(produto.getPartesMontagem()) + " partes para compor o produto.";
         	}
         }
     	
     	if (!(getQuantidade() > 0)) {
         	saida = "Informe a quantidade";
         }
     	
     	if (this.produto == null || this.produto.getId() == 0 || this.produto.getNome().trim().length() == 0) {
     		saida = "Informe o produto";
         }
         
         return saida;
    }
     
    /**
     * Returns an empty string when the product has no assembly list or when the part count
     * matches. Example: with 4 parts required, selections of quantity 1 and 2 give partesRestantes
     * 1 and "Falta escolher 1 itens". Selections of 3 and 2 give -1 and the limit message.
     */
    public String getMensagemMontagem() {
    	if (produto != null && produto.getId() != 0 && produto.getNome().trim().length() != 0) {
         	if (produto.temListaMontagem) {
            	int partesTotal = produto.getPartesMontagem();
             	int partesSelecionadas = 0;
             	for (ProdutoComposicao c: produto.listaMontagem) {
             		if (c.getQuantidade() > 0) {
             			partesSelecionadas += c.getQuantidade(); 
             		}
             	}
             	
            	int partesRestantes = partesTotal - partesSelecionadas;
            	
            	if (partesRestantes > 0) {
            		return "Montagem: Falta escolher " + partesRestantes + " itens";
            	} else if (partesRestantes < 0) {
            		return "Montagem: Só pode escolher até " + partesTotal + " itens";
            	}
            	
            	return "";
            }
    	} else {
    		return "Montagem: Informe o produto";
    	}
    	
    	return "";
    }
    
    /**
     * Compares the number of options with positive quantity against the number of option
     * categories. With 2 categories and none chosen, it reports 2 "opções"; with a difference of
     * 1, the singular "opção" is used.
     */
    public String getMensagemOpcional() {
    	if (produto != null && produto.getId() != 0 && produto.getNome().trim().length() != 0) {
         	if (this.produto.temListaOpcional) {
            	int opcionaisSelecionados = 0;
     			for (ProdutoComposicao opcional: produto.listaOpcional) {
             		if (opcional.getQuantidade() > 0) {
             			opcionaisSelecionados++;
             		}
             	}
     			int diferenca = produto.listaCategoriaOpcional.size() - opcionaisSelecionados;
     			if (diferenca > 0) {
     				return "Opcionais: Falta escolher " + diferenca + " " + (diferenca == 1 ? "opção" : "opções");
     			} else if (diferenca < 0) {
     				return "Opcionais: Erro no pedido.  Permitido até " + produto.listaCategoriaOpcional.size() + " opções."; 
     			}
     			
     			return "";
     		}
         } else {
        	 return "Opcionais: Informe o produto";
         }
         return "";
    }
 
     public int getAtendimento() {
         return atendimento;
     }
     
     public int getCliente() {
     	return this.cliente;
     }
     
     public int getGarcon() {
         return garcon;
     }
     
     public DateTime getHora() {
         return hora;
     }
    
	public ArrayList<PedidoComposicao> getListaAdicional() {
		return listaAdicional;
	}
	
	public ArrayList<PedidoComposicao> getListaMontagem() {
		return listaMontagem;
	}
	
	public ArrayList<PedidoComposicao> getListaOpcional() {
		return listaOpcional;
	}
	 
	public int getLocalizacao() {
		return this.localizacao;
	}
	
	public String getObservacoes() {
		return observacoes;
	}
     
     public Produto getProduto() {
         return produto;
     }
     
     
     public double getQuantidade() {
         return quantidade;
     }
     
     public String getSubAtendimento() {
    	 return subAtendimento;
     }
     
     /**
      * The argument is stored only when a new tag is created here. An existing tag is returned
      * unchanged, whatever is passed.
      */
     public EntityRecord getOrCreateTag(Object objetoTag) {
        if (tag == null) {
        	tag = new EntityRecord(0, "", "");
        	
        	if (objetoTag != null) {
            	tag.setData(objetoTag);
            }
        }
        
        return tag;
     }
     
     /**
      * Also caches the answer in temComposicao. The result is true when the product has any of the
      * three component kinds.
      */
     public boolean hasComposicao() {
     	boolean ret = false;
         if (this.produto.temListaAdicional || this.produto.temListaOpcional || this.produto.temListaMontagem) {
         	ret = true;
         }
         
         temComposicao = ret;
         return ret;
     }
     
     public int getUnidade() {
         return unidade;
     }
     
     public String getUniqueID() {
     	return this.uniqueID;
     }
     
     /**
      * The component lists are refreshed from the product before the order is written. Returns
      * true when an existing row was updated and false when a new row was inserted.
      */
     public boolean salvar() {
    	 rebuildComposicoes();
    	 
    	 PedidoDao dao = new PedidoDao(TabletApplication.getStoredContext());
    	 boolean persist = false;
    	 if (dao.exists(uniqueID)) {
    		 dao.update(this);
    		 persist = true;
    	 } else {
    		 dao.insert(this);
    	 }
    	 dao.finalize();
    	 return persist;
     }
     
     /**
      * The order's attendance is the one the last check-in verified.
      */
     public boolean isAtendimentoVerificado() {
    	 return atendimento == AppSettings.getAtendimentoAtual(TabletApplication.getAppContext());
     }

     /**
      * Expiry is off when the configured minutes are zero or negative. Otherwise elapsed minutes
      * are computed as fractional values from the millisecond clocks. With 30 configured, an order
      * placed 30.5 minutes ago returns true and one placed exactly 30 minutes ago returns false.
      * hora must be set whenever expiry is on.
      */
     public boolean isTimedOut() {
    	 int minutosParaExpirar = AppSettings.getPedidoMinutosExpira(TabletApplication.getAppContext());
    	 boolean segundosForaValido = true;
    	 boolean timeout = (minutosParaExpirar > 0 ? true : false);
    	 minutosParaExpirar = AppSettings.getPedidoMinutosExpira(TabletApplication.getAppContext());
    	 
    	 if (timeout) {
    		 double horaAgora = DateTime.now().getMillis();
    		 double horaPedido = getHora().getMillis();
    		 double minutosDecorridos = (horaAgora / 1000 / 60) - (horaPedido / 1000 / 60);
    	     if (minutosDecorridos > minutosParaExpirar) {
    	    	return segundosForaValido;
    	     }
    	 }
    	 
    	 return false;
     }
     
     /**
      * Sets the ID before handing this object to the DAO's refresh, then returns the same instance
      * for chaining.
      */
     public Pedido withUniqueID(String uniqueID) {
    	 this.uniqueID = uniqueID;
    	 PedidoDao dao = new PedidoDao(TabletApplication.getStoredContext());
    	 dao.refresh(this);
    	 dao.finalize();
    	 return this;
     }
     
     
     /**
      * Replaces listaAdicional with this order's stored extras. It then copies each stored
      * quantity onto the product extra with the same product and subproduct IDs, so the product
      * shows what was saved. Product entries with no stored match keep their current quantity.
      */
     public ArrayList<PedidoComposicao> carregarListaAdicional() {
    	PedidoComposicaoDao dao = new PedidoComposicaoDao(TabletApplication.getAppContext());
 	 	listaAdicional = dao.findAdicionais(uniqueID);
 
 	 	if (listaAdicional != null && this.produto != null && this.produto.listaAdicional != null) {
 	 		for (PedidoComposicao pc: listaAdicional) {
 	 			for (ProdutoComposicao pca: this.produto.listaAdicional) {
 	 				if (pca.getProdutoId() == pc.getProdutoID() && pca.getSubProdutoId() == pc.getSubProdutoID()) {
 	 					pca.setQuantidade(pc.getQuantidade());
 	 				}
 	 			}
 	 		}
 	 	}
 	 	
 	 	dao.finalize();
 	 	return listaAdicional;
     }
     
     /**
      * Stamps each extra with this order's ID and the product's ID. The stored extras are deleted
      * before the list is inserted, so the saved set is replaced rather than added to.
      */
     public void salvarListaAdicional() {
    	 PedidoComposicaoDao dao = new PedidoComposicaoDao(TabletApplication.getAppContext());  
    	 
     	for (PedidoComposicao pc: listaAdicional) {
     		pc.pedidoUniqueID = uniqueID;
    	 	pc.produtoID = produto.getId();
     	}
    	  
     	dao.deleteAdicionais(uniqueID);
     	dao.insertAll(listaAdicional);
     	dao.finalize();
     }
     
     /**
      * Same load-and-match steps as carregarListaAdicional, applied to assembly parts.
      */
     public ArrayList<PedidoComposicao> carregarListaMontagem() {
    	 PedidoComposicaoDao dao = new PedidoComposicaoDao(TabletApplication.getAppContext());
    	 listaMontagem = dao.findMontagens(uniqueID);

    	 if (listaMontagem != null && this.produto != null && this.produto.listaMontagem != null) {
    		 for (PedidoComposicao pc: listaMontagem) {
    			 for (ProdutoComposicao pca: this.produto.listaMontagem) {
    				 if (pca.getProdutoId() == pc.getProdutoID() && pca.getSubProdutoId() == pc.getSubProdutoID()) {
    					 pca.setQuantidade(pc.getQuantidade());
    				 }
    			 }
    		 }
    	 }

    	 dao.finalize();
    	 return listaMontagem;
     }
     
     /**
      * Same stamp, delete and insert order as salvarListaAdicional, applied to assembly parts.
      */
     public void salvarListaMontagem() {
    	 PedidoComposicaoDao dao = new PedidoComposicaoDao(TabletApplication.getAppContext());

    	 for (PedidoComposicao pc: listaMontagem) {
    		 pc.pedidoUniqueID = uniqueID;
    		 pc.produtoID = produto.getId();
    	 }

    	 dao.deleteMontagens(uniqueID);
    	 dao.insertAll(listaMontagem);
    	 dao.finalize();
     }
     
     /**
      * Same load-and-match steps as carregarListaAdicional, applied to options.
      */
     public ArrayList<PedidoComposicao> carregarListaOpcional() {
    	 PedidoComposicaoDao dao = new PedidoComposicaoDao(TabletApplication.getAppContext());
    	 listaOpcional = dao.findOpcionais(uniqueID);

    	 if (listaOpcional != null && this.produto != null && this.produto.listaOpcional != null) {
    		 for (PedidoComposicao pc: listaOpcional) {
    			 for (ProdutoComposicao pco: this.produto.listaOpcional) {
    				 if (pco.getProdutoId() == pc.getProdutoID() && pco.getSubProdutoId() == pc.getSubProdutoID()) {
    					 pco.setQuantidade(pc.getQuantidade());
    				 }
    			 }
    		 }
    	 }

    	 dao.finalize();
    	 return listaOpcional;
     }
     
     /**
      * Same stamp, delete and insert order as salvarListaAdicional, applied to options.
      */
     public void salvarListaOpcional() {
    	 PedidoComposicaoDao dao = new PedidoComposicaoDao(TabletApplication.getAppContext());

    	 for (PedidoComposicao pc: listaOpcional) {
    		 pc.pedidoUniqueID = uniqueID;
    		 pc.produtoID = produto.getId();
    	 }

    	 dao.deleteOpcionais(uniqueID);
    	 dao.insertAll(listaOpcional);
    	 dao.finalize();
     }
     
     /**
      * A valid order needs a named product with a non-zero ID, a quantity above zero, an assembly
      * total equal to getPartesMontagem, and one option per option category. A wrong option count
      * returns false at once; the other failures only clear isReady.
      */
     public boolean isPedidoValido() {
     	boolean isReady = (this.produto != null && this.produto.getId() != 0 && this.produto.getNome().trim().length() != 0 && getQuantidade() > 0);

     	if (this.produto.temListaMontagem) {
         	int partesSelecionadas = 0;
         	for (ProdutoComposicao c: this.produto.listaMontagem) {
         		partesSelecionadas += c.getQuantidade(); 
         	}
         	
         	if (partesSelecionadas != this.produto.getPartesMontagem()) {
         		isReady = false;
         	}
     	}

     	if (this.produto.temListaOpcional) {
     		int opcionaisSelecionados = 0;
     		for (ProdutoComposicao opcional: this.produto.listaOpcional) {
     			if (opcional.getQuantidade() > 0) {
     				opcionaisSelecionados++;
     			}
     		}
     		if (opcionaisSelecionados != this.produto.listaCategoriaOpcional.size()) {
     			return false;
     		}
     	}
 	
     	return isReady;
     }
}
