/*
 * Holds a name, a password and three flags, either left empty or filled by the two-argument
 * constructor. That constructor builds an auth URL from the trimmed name and password, fetches the
 * reply text over HTTP, and passes it to applyAuthResponse, which parses the JSON reply into id
 * and the autenticado, administrador and valido flags.
 */
package net.norterel.restotablet.mvc.model;

import app.server.ServerHttpClient;
import app.server.ServerUrls;

import app.ui.TabletApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Usuario implements InterfaceObj {

	int id;
	String nome;
	String senha;

	boolean autenticado;
	boolean administrador;
	boolean valido;

	public Usuario() {
	}

	/**
	 * Construct a new usuario.
	 * 
	 * @param nome
	 * @param senha
	 */
	public Usuario(String nome, String senha) {
		String authUrl = ServerUrls.buildAuthUrl(nome.trim(), senha.trim());
		String response = ServerHttpClient.fetchText(TabletApplication.getAppContext(), authUrl, true);
		// The untrimmed nome and senha are stored, even though the URL was built from the trimmed
		// values.
		applyAuthResponse(nome, senha, response);
	}

	@Override
	public Integer getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getSenha() {
		return senha;
	}

	public boolean isAdministrador() {
		return administrador;
	}

	public boolean isAutenticado() {
		return autenticado;
	}

	@Override
	public String describe() {
		return nome;
	}

	public boolean isValido() {
		return valido;
	}

	/**
	 * Apply usuario auth response.
	 * 
	 * @param nome
	 * @param senha
	 * @param response
	 */
	public void applyAuthResponse(String nome, String senha, String response) {
		// Cleared first, so a reply that is not recognised or fails to parse leaves the object
		// invalid.
		this.valido = false;

		// Only a reply starting with {"DataSetName" is parsed; any other reply leaves nome, senha,
		// id and the flags untouched.
		if (response.startsWith("{\"DataSetName\"")) {
			this.nome = nome;
			this.senha = senha;
			try {
				JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

				id = jsonObj.getInt("UserId");

				// The flag is true only for exactly "S"; replies such as "s" or "Sim" give false.
				autenticado = 0 == jsonObj.getString("IsUser").compareTo("S");
				administrador = 0 == jsonObj.getString("IsAdmin").compareTo("S");

				// valido needs a positive UserId, so 0 or a negative id keeps it false even when
				// IsUser is "S".
				if (id > 0) {
					valido = true;
				}

			} catch (JSONException e) {
				// A missing key or a value of the wrong type lands here; nome, senha and any field
				// assigned before the failure keep their new values.
				this.valido = false;
				e.printStackTrace();
			}

		}

	}

}
