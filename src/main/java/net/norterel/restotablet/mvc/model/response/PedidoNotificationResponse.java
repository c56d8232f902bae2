/*
 * Read-only wrapper for a list of PedidoNotificationDTO. Gson fills it from the DataFieldList JSON
 * key, and getList() returns it.
 */
package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoNotificationDTO;

public class PedidoNotificationResponse implements Serializable {

	private static final long serialVersionUID = 4263729789076383336L;

	@SerializedName("DataFieldList")
	private List<PedidoNotificationDTO> list;

	public List<PedidoNotificationDTO> getList() {
		return list;
	}
}
