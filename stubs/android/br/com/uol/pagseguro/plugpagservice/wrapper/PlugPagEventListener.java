// Stand-in for PagSeguro's PlugPagService wrapper (PlugPagEventListener), which no registry serves.
package br.com.uol.pagseguro.plugpagservice.wrapper;

public interface PlugPagEventListener {

    void onEvent(PlugPagEventData data);
}
