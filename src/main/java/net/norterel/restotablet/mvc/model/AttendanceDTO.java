/*
 * Serializable body describing one attendance: open, check-in, printed-bill and availability
 * flags, date and time strings, and elapsed minutes. Only the attendance number, the minutes and
 * the open and available flags have getters.
 */
package net.norterel.restotablet.mvc.model;

public class AttendanceDTO extends ContentBody {

	private static final long serialVersionUID = 3247841976059486738L;

	private boolean aberto;

	private Integer atendimento;

	private boolean checkIn;

	private boolean contaImpressa;

	private String data;

	private boolean disponivel;

	private String hora;

	private Long minutos;

	private static final int DESK = 0;

	private static final int TABLE = 1;

	private static final int CARD_CONSUMMATION = 5;

	public Integer getAtendimento() {
		return atendimento;
	}

	public Long getMinutos() {
		return minutos;
	}

	public boolean isAberto() {
		return aberto;
	}

	public boolean isDisponivel() {
		return disponivel;
	}
	
}
