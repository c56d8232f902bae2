/*
 * Flattens a Pedido into a request where most values become strings and all composition items sit
 * in one list. fromPedidos applies the same conversion to each order in a list and keeps their
 * order.
 */
package net.norterel.restotablet.mvc.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoComposicao;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class PedidoRequest implements Serializable {
	private static final long serialVersionUID = -6184875261236732297L;

	private String                uniqueID;
	private String                unidade;
	private String                atendimento;
	private String                garcon;
	private String                produto;
	private String                quantidade;
	private String                observacoes;
	private String       localizacao;
	private String       cliente;
	private String       subAtendimento;
	private List<PedidoComposicao>   itens;

	public PedidoRequest(Pedido pedido) {
		this.uniqueID = pedido.getUniqueID();
		// Appending "" turns each value into its text form, so a getter that returns a null object
		// leaves the text "null". By contrast, observacoes and subAtendimento are copied as they
		// are and can stay null.
		this.unidade = pedido.getUnidade() + "";
		this.atendimento = pedido.getAtendimento() + "";
		this.garcon = pedido.getGarcon() + "";
		// getProduto() must be non-null here, or building the request throws NullPointerException.
		this.produto = pedido.getProduto().getId() + "";
		this.quantidade = pedido.getQuantidade() + "";
		this.observacoes = pedido.getObservacoes();
		this.localizacao = pedido.getLocalizacao() + "";
		this.cliente = pedido.getCliente() + "";
		this.subAtendimento = pedido.getSubAtendimento();
		// Items are joined as montagem, then opcional, then adicional. Each of the three lists
		// must be non-null, or addAll throws.
		this.itens = new ArrayList<>();
		this.itens.addAll(pedido.getListaMontagem());
		this.itens.addAll(pedido.getListaOpcional());
		this.itens.addAll(pedido.getListaAdicional());
	}

	public static List<PedidoRequest> fromPedidos(List<Pedido> pedidos) {
		// The list is presized to the input size, since exactly one request is made per order.
		List<PedidoRequest> pedidoRequests = new ArrayList<>(pedidos.size());
		for (Pedido pedido : pedidos) {
			pedidoRequests.add(new PedidoRequest(pedido));
		}
		return pedidoRequests;
	}
}
