package net.norterel.restotablet.mvc.model.request;

import java.io.Serializable;

/**
 * User credentials sent to /usuario/validar.asp, with the permission the user must hold.
 */
public class UsuarioDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Permissions checked by the server; the code is what travels in "Permissao".
	 */
	public enum ChavePermissao {
		ABRIR_CAIXA("ABRIR_CAIXA"),
		FECHAR_CAIXA("FECHAR_CAIXA"),
		POSICAO_CAIXA("POSICAO_CAIXA"),
		DELIVERY("DELIVERY"),
		EDITAR_PERFIL("EDITAR_PERFIL"),
		EXCLUIR("EXCLUIR"),
		TRANSFERENCIA("TRANSFERENCIA"),
		DESBLOQUEAR("DESBLOQUEAR"),
		CANCELAR_VENDA_BALCAO("CANCELAR_VENDA_BALCAO");

		private final String codigo;

		ChavePermissao(String codigo) {
			this.codigo = codigo;
		}

		public String getCodigo() {
			return codigo;
		}

		/**
		 * The permission with this code, or null when none has it.
		 */
		public static ChavePermissao fromCodigo(String codigo) {
			for (ChavePermissao chave : values()) {
				if (chave.codigo.equals(codigo)) return chave;
			}
			return null;
		}
	}

	private Long id;
	private String nome;
	private String senha;
	private String permissao;

	public UsuarioDTO() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getPermissao() {
		return permissao;
	}

	public void setPermissao(String permissao) {
		this.permissao = permissao;
	}
}
