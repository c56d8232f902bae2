package net.norterel.restotablet.integration;

import net.norterel.restotablet.mvc.model.FormaPagamento;

/**
 * Contract for a card terminal. makePaymet needs a prior bind, and results go to a
 * MachineCardPaymentListener.
 */
public interface MachineCardPaymentIntegration {

    void bind();
    void unbind();
    boolean isConected();
    void makePaymet(FormaPagamento formaPagamento);

    /**
     * Text listing the payment forms this integration takes (shown by ConfiguracoesActivity).
     */
    String getPaymentFormsText();
}
