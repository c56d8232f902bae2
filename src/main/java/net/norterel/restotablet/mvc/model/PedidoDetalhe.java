package net.norterel.restotablet.mvc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Line of an order already sent to the server (/pedidos.asp), chosen on the delete and transfer
 * screens. The same class carries the table and unit asked for, and, in the delete/transfer
 * requests, the id and price of each chosen line. changedQuantity and orderSelected are screen
 * state and are not serialized.
 */
public class PedidoDetalhe implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("Id")
	private String id;
	@SerializedName("Preco")
	private Float preco;
	@SerializedName("PrecoAlterado")
	private Float precoAlterado;
	@SerializedName("Descricao")
	private String productName;
	@SerializedName("Pedido")
	private String orderNumber;
	@SerializedName("Quantidade")
	private String formattedQuantity;
	@SerializedName("Unidade")
	private String unitNumber;
	@SerializedName("Atendimento")
	private String attendanceNumber;
	@SerializedName("SubAtendimento")
	private String subAttendance;

	private transient Float changedQuantity;
	private transient boolean orderSelected;

	public PedidoDetalhe() {
	}

	public static PedidoDetalhe fromId(int id) {
		PedidoDetalhe detalhe = new PedidoDetalhe();
		detalhe.id = String.valueOf(id);
		return detalhe;
	}

	public static PedidoDetalhe fromIdAndPreco(int id, Float preco) {
		PedidoDetalhe detalhe = fromId(id);
		detalhe.preco = preco;
		return detalhe;
	}

	public String getId() {
		return id;
	}

	public Float getPreco() {
		return preco;
	}

	public Float getPrecoAlterado() {
		return precoAlterado;
	}

	public String getProductName() {
		return productName;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getFormattedQuantity() {
		return formattedQuantity;
	}

	/**
	 * The quantity text as a number; a decimal comma is read as a point. Null when there is no text.
	 */
	public Float getQuantity() {
		if (formattedQuantity == null || formattedQuantity.trim().isEmpty()) return null;
		return Float.valueOf(formattedQuantity.trim().replace(",", "."));
	}

	public Float getChangedQuantity() {
		return changedQuantity;
	}

	public void setChangedQuantity(Float changedQuantity) {
		this.changedQuantity = changedQuantity;
	}

	public boolean isOrderSelected() {
		return orderSelected;
	}

	public void setOrderSelected(boolean orderSelected) {
		this.orderSelected = orderSelected;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getAttendanceNumber() {
		return attendanceNumber;
	}

	public void setAttendanceNumber(String attendanceNumber) {
		this.attendanceNumber = attendanceNumber;
	}

	public String getSubAttendance() {
		return subAttendance;
	}

	public void setSubAttendance(String subAttendance) {
		this.subAttendance = subAttendance;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PedidoDetalhe)) return false;
		String other = ((PedidoDetalhe) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
