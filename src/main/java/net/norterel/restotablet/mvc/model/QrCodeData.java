package net.norterel.restotablet.mvc.model;

/**
 * Login data read from a scanned QR code (JSON).
 */
public class QrCodeData {

	private String login;
	private String password;
	private String serverAddress;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getServerAddress() {
		return serverAddress;
	}
}
