package net.norterel.restotablet.mvc.model;

import java.io.Serializable;
import java.util.List;

/**
 * Work shifts of the user (/caixa/turnos.asp): the current one and the list to choose from. A
 * shift equals another with the same id, so the current one can be found in the list.
 */
public class TurnoCorrente implements Serializable {

	private static final long serialVersionUID = 1L;

	private Turno turnoCorrente;
	private List<Turno> turnos;

	public Turno getTurnoCorrente() {
		return turnoCorrente;
	}

	public List<Turno> getTurnos() {
		return turnos;
	}

	public static class Turno implements InterfaceObj, Serializable {

		private static final long serialVersionUID = 1L;

		private Integer id;
		private String nome;

		@Override
		public String describe() {
			return nome;
		}

		@Override
		public Integer getId() {
			return id;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Turno)) return false;
			Integer other = ((Turno) o).id;
			return id == null ? other == null : id.equals(other);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}
	}
}
