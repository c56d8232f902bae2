package net.norterel.restotablet.mvc.model.response;

import com.google.gson.annotations.SerializedName;

import net.norterel.restotablet.mvc.model.ContentBody;

/**
 * Success flag and message of a server operation (delete, transfer, unlock). The cashier-closed
 * flag comes from ContentBody.
 */
public class ResultResponse extends ContentBody {

	private static final long serialVersionUID = 1L;

	@SerializedName("Sucesso")
	private Boolean success;
	@SerializedName("Mensagem")
	private String message;

	public ResultResponse() {
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
