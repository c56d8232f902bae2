// Stand-in for PagSeguro's PlugPagService wrapper (PlugPagEventData), which no registry serves: one progress event of a transaction.
package br.com.uol.pagseguro.plugpagservice.wrapper;

public class PlugPagEventData {

    private final int eventCode;
    private final String customMessage;

    public PlugPagEventData(int eventCode, String customMessage) {
        this.eventCode = eventCode;
        this.customMessage = customMessage;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getCustomMessage() {
        return customMessage;
    }
}
