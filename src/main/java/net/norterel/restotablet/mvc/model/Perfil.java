package net.norterel.restotablet.mvc.model;

import app.annotation.Exclude;
import com.google.gson.annotations.SerializedName;

public class Perfil extends ContentBody{

	private static final long serialVersionUID = 4643620803364807445L;

	@Exclude
	private ComputadorDFE computadorDFE;
	private String computadorDFEId;
	private String computadorDFENome;
	private String computadorId;
	private String conexaoId;
	private boolean caixa;

	@Exclude
	private ContaCorrente contaCorrente;
	private String contaCorrenteId;
	private String contaCorrenteNome;
	
	/**
	 * Serialized under the key "CFe".
	 */
	@SerializedName("CFe")
	private Boolean cupomFiscalEletronico;
	@Exclude
	private Impressora impressora;
	private Integer impressoraId;
	private String impressoraNome;
	private String nome;
	
	@Exclude
	private Setor setor;
	private Integer setorId;
	private String setorNome;
	
	@Exclude
	private Unidade unidade;
	private Integer unidadeId;
	private String unidadeNome;
	
	/**
	 * Serialized under the key "User".
	 */
	@SerializedName("User")
	private String userId;
	
	private String versao;
	
	public Perfil() {
		super();
	}
	
	public void setVersao(String versao) {
		this.versao = versao;
	}

	/**
	 * @return the computadorDFEId
	 */
	public String getComputadorDFEId() {
		return computadorDFEId;
	}

	/**
	 * @return the computadorDFENome
	 */
	public String getComputadorDFENome() {
		return computadorDFENome;
	}

	/**
	 * @return the conexaoId
	 */
	public String getConexaoId() {
		return conexaoId;
	}

	/**
	 * @return the contaCorrenteId
	 */
	public String getContaCorrenteId() {
		return contaCorrenteId;
	}
	
	/**
	 * @return the contaCorrenteNome
	 */
	public String getContaCorrenteNome() {
		return contaCorrenteNome;
	}

	/**
	 * @return the cupomFiscalEletronico
	 */
	public Boolean getCupomFiscalEletronico() {
		return cupomFiscalEletronico;
	}

	/**
	 * @return the impressoraId
	 */
	public Integer getImpressoraId() {
		return impressoraId;
	}

	/**
	 * @return the impressoraNome
	 */
	public String getImpressoraNome() {
		return impressoraNome;
	}

	/**
	 * @return the nome
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @return the setorId
	 */
	public Integer getSetorId() {
		return setorId;
	}

	/**
	 * @return the setorNome
	 */
	public String getSetorNome() {
		return setorNome;
	}

	/**
	 * @return whether a computadorDFE id is set
	 */
	public boolean hasComputadorDFE() {
		// A blank or whitespace-only id counts as unset, the same as null.
		return computadorDFEId!=null && !computadorDFEId.trim().isEmpty();
	}
	
	/**
	 * @return the caixa
	 */
	public boolean isCaixa() {
		return caixa;
	}
	
	public boolean isImpressoraEmbarcada(){
		// Matches the printer name "EMBARCADA" in any letter case. A null name returns false.
		return impressoraNome!=null && impressoraNome.equalsIgnoreCase("EMBARCADA");
	}

	/**
	 * @param caixa
	 *            the caixa to set
	 */
	public void setCaixa(boolean caixa) {
		this.caixa = caixa;
	}

	/**
	 * @param computadorDFE
	 *            the computadorDFE to set
	 */
	public void setComputadorDFE(ComputadorDFE computadorDFE) {
		// Passing null clears the object but leaves the previous computadorDFEId in place. The
		// same pattern holds for the other object setters below.
		this.computadorDFE = computadorDFE;
		if (computadorDFE!=null){
			computadorDFEId = String.valueOf(computadorDFE.getId());
		}
	}

	/**
	 * @param contaCorrente
	 *            the contaCorrente to set
	 */
	public void setContaCorrente(ContaCorrente contaCorrente) {
		// The id is stored as text, while impressoraId and setorId are kept as Integer.
		this.contaCorrente = contaCorrente;
		if (contaCorrente!=null){
			this.contaCorrenteId = String.valueOf(contaCorrente.getId());
		}
	}

	/**
	 * @param cupomFiscalEletronico
	 *            the cupomFiscalEletronico to set
	 */
	public void setCupomFiscalEletronico(Boolean cupomFiscalEletronico) {
		this.cupomFiscalEletronico = cupomFiscalEletronico;
	}

	/**
	 * @param impressora
	 *            the impressora to set
	 */
	public void setImpressora(Impressora impressora) {
		this.impressora = impressora;
		if (impressora!=null){
			this.impressoraId = impressora.getId();
		}
	}

	/**
	 * @param nome
	 *            the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @param setor
	 *            the setor to set
	 */
	public void setSetor(Setor setor) {
		this.setor = setor;
		if (setor!=null){
			this.setorId = setor.getId();
		}
	}

	/**
	 * @param unidadeId the unidadeId to set
	 */
	public void setUnidadeId(Integer unidadeId) {
		this.unidadeId = unidadeId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
