/*
 * Maps numeric fiscal-document status codes to the message shown to the user, most of which ask
 * whether to retry.
 */
package net.norterel.restotablet.mvc.model;

public enum DFEStatus {

    DFE_DESCONHECIDO(0, "Situação desconhecida.\nTentar novamente?"),
    DFE_AGUARDANDO_INTEGRADOR(11, "Aguardando resposta do Integrador.\nTentar novamente?"),
    DFE_PENDENTE(10, "DFE pendente.\nTentar novamente ?"),
    DFE_INICIADO( 1, "DFE iniciado.\nTentar novamente ?"),
    DFE_ENVIADO(20, "DFE emitido com sucesso."),
    DFE_IMPRESSO(30, "DFE emitido com sucesso."),
    DFE_CANCELADO(40, "DFE cancelada.\nDeseja descartar ?"),
    DFE_CANCELADO_ANT(41, "DFE cancelada anteriormente.\nTentar novamente ?"),
    DFE_IMPRESSOCONTIGENCIA(50, "DFE impressora de contigência.\nTentar novamente ?"),
    DFE_TENT_ATINGIDA(90, "DFE tempo limite esgotou.\nTentar novamente ?"),
    DFE_ERRO(250, "DFE erro desconhecido.\nTentar novamente ?"),;

    /**
     * Codes do not follow declaration order, e.g. DFE_INICIADO is 1 but is listed after 10, so
     * lookups go through fromId rather than ordinal.
     */
    private final int id;
    private final String msg;

    DFEStatus(int id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Scans every constant for a matching code: 20 gives DFE_ENVIADO, while an unknown code such
     * as 99 returns null, which callers must handle.
     */
    public static DFEStatus fromId(int status){
        for(DFEStatus st : values()){
            if (status == st.id){
                return st;
            }
        }
        return null;
    }
	
}
