/*
 * Serializable holder of the atendimento and pedidoID strings with getters only; nothing here sets
 * them, so they stay null unless a deserializer fills them.
 */
package net.norterel.restotablet.mvc.model;

import java.io.Serializable;

public class PedidoNotificationDTO implements Serializable {

	private static final long serialVersionUID = -1664613832345069612L;
	
	private String atendimento;
	private String pedidoID;

	/**
	 * Construct a new pedido notification dto.
	 */
	public PedidoNotificationDTO() {
	}

	public String getAtendimento() {
		return atendimento;
	}

	public String getPedidoID() {
		return pedidoID;
	}
}
