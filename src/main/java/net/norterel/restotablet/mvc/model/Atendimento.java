/*
 * Holds one attendance record as public int, boolean and String fields, built either with defaults
 * or from all ten values at once. It implements InterfaceObj, so lists can show it through
 * describe and getId, both taken from id, and its setters return the same object so calls can be
 * chained.
 */
package net.norterel.restotablet.mvc.model;

public class Atendimento implements InterfaceObj {

    public static final String DEFAULT_SUB_ATTENDANCE_TAG_NAME = "TODOS";

    public int unidade;

    public int id;

    public boolean checkin;

    public int ambiente;

    public boolean aberto;

    public boolean contaimpressa;

    public int minutos;

    public String data;

    public String hora;

    public boolean disponivel;

    public int garcon;

    /**
     * Sets every number to zero and every flag to false, and uses fixed placeholder date and time
     * strings; garcon is left at its default of 0.
     */
    public Atendimento() {
        this.unidade = 0;
        this.id = 0;
        this.checkin = false;
        this.ambiente = 0;
        this.aberto = false;
        this.contaimpressa = false;
        this.minutos = 0;
        this.data = "01/01/1900";
        this.hora = "00:00:00";
        this.disponivel = false;
    }

    /**
     * Copies every argument except garcon, which stays 0 until setGarcon is called.
     */
    public Atendimento(int unidade, int id, boolean checkin, int ambiente, boolean aberto, boolean contaimpressa, int minutos, String data, String hora, boolean disponivel) {
        this.unidade = unidade;
        this.id = id;
        this.checkin = checkin;
        this.ambiente = ambiente;
        this.aberto = aberto;
        this.contaimpressa = contaimpressa;
        this.minutos = minutos;
        this.data = data;
        this.hora = hora;
        this.disponivel = disponivel;
    }

    public int getAmbiente() {
        return ambiente;
    }

    public boolean isCheckin() {
        return checkin;
    }

    public boolean isDisponivel() {
        return disponivel;
    }

    @Override
    public String describe() {
        return String.valueOf(this.id);
    }

    public int getGarcon() {
        return garcon;
    }

    public int getMinutos() {
        return minutos;
    }

    public int getUnidade() {
        return unidade;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    /**
     * Returns this so setters chain, e.g. new Atendimento().setId(3).setAmbiente(2).
     */
    public Atendimento setAmbiente(int ambiente) {
        this.ambiente = ambiente; return this;
    }

    public Atendimento setCheckin(boolean checkin) {
        this.checkin = checkin; return this;
    }

    public Atendimento setGarcon(int garcon) {
        this.garcon = garcon; return this;
    }

    public Atendimento setId(int id) {
        this.id = id; return this;
    }

    public Atendimento setUnidade(int unidade) {
        this.unidade = unidade; return this;
    }
}
