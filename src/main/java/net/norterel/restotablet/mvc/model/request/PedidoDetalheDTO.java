/*
 * Serializable carrier for an order-detail operation. It holds identifiers for the service and its
 * destination, the user, the unit, a print flag and two lists of PedidoDetalhe. It is filled
 * through setters, and only pedidoProdutosID can be read back; PedidoDetalheRequest uses that
 * getter to rewrite the list before sending.
 */
package net.norterel.restotablet.mvc.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.norterel.restotablet.mvc.model.PedidoDetalhe;

@SuppressWarnings("WeakerAccess,unused")
public class PedidoDetalheDTO implements Serializable {

	private static final long serialVersionUID = -4684738051268039347L;

	/**
	 * Each instance gets a new random UUID string when it is constructed, so two DTOs with
	 * identical data still have distinct uniqueID values.
	 */
	private String uniqueID                            = UUID.randomUUID().toString();
	private String memorando;
	private String atendimento;
	private String subAtendimento;
	private String atendimentoDestino;

	private Long usuario;
	private Integer unidade;
	private List<PedidoDetalhe> pedidoProdutosID;
	private List<PedidoDetalhe> pedidosID;

	private Boolean                       imprimir;

	/**
	 * Parses each string with Integer.parseInt, so "12" gives fromId(12), while "12a" throws
	 * NumberFormatException and stops the conversion. An empty input list returns an empty list.
	 */
	public static List<PedidoDetalhe> toDetalhes(List<String> ids) {
		List<PedidoDetalhe> pedidoDetalhes = new ArrayList<>();
		for (String id : ids) {
			pedidoDetalhes.add(PedidoDetalhe.fromId(Integer.parseInt(id)));
		}
		return pedidoDetalhes;
	}

	/* Getters */
	public List<PedidoDetalhe> getPedidoProdutosID() {
		return pedidoProdutosID;
	}

	/* Setters */
	public void setAtendimento(String atendimento) {
		this.atendimento = atendimento;
	}

	public void setAtendimentoDestino(String atendimentoDestino) {
		this.atendimentoDestino = atendimentoDestino;
	}

	public void setImprimir(Boolean imprimir) {
		this.imprimir = imprimir;
	}

	public void setMemorando(String memorando) {
		this.memorando = memorando;
	}

	public void setPedidoProdutosID(List<PedidoDetalhe> pedidoProdutosID) {
		this.pedidoProdutosID = pedidoProdutosID;
	}

	public void setPedidosID(List<PedidoDetalhe> pedidosID) {
		this.pedidosID = pedidosID;
	}

	public void setSubAtendimento(String subAtendimento) {
		this.subAtendimento = subAtendimento;
	}

	public void setUnidade(Integer unidade) {
		this.unidade = unidade;
	}

	public void setUsuario(Long usuario) {
		this.usuario = usuario;
	}
}
