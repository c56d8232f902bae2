/*
 * Shows each payment method as a row with its name and an editable amount, and writes every edit
 * straight back into the matching FormaPagamento of the list it was given. onBindViewHolder
 * assigns the item to the holder before calling fill. The setText in fill fires the holder's
 * currency watcher, which reads the parsed value back into that same item. getPaymentMethods hands
 * back that same list, so a caller sees the typed amounts without a separate copy step.
 */
package net.norterel.restotablet.fragment.adapter;

import android.content.res.Configuration;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.utils.CurrencyTextWatcher;
import net.norterel.restotablet.utils.NumberFormatUtil;

public class CaixaFormaPagamentoRecyclerViewAdapter extends RecyclerView.Adapter<CaixaFormaPagamentoRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; the text watchers change its elements in place.
     */
    private final List<FormaPagamento> formaPagamentoList;

    public CaixaFormaPagamentoRecyclerViewAdapter(List<FormaPagamento> fps) {
        formaPagamentoList = fps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.caixa_forma_pagamento_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.formaPagamento = formaPagamentoList.get(position);
        holder.fill();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return formaPagamentoList == null ? 0 : formaPagamentoList.size();
    }

    public List<FormaPagamento> getPaymentMethods() {
        return formaPagamentoList;
    }



    public static class ViewHolder  extends RecyclerView.ViewHolder {
        private final TextView labelName;
        private final EditText inputValue;

        /**
         * Set by onBindViewHolder before fill; the watcher dereferences it, so it must be assigned
         * before any text change on inputValue.
         */
        private FormaPagamento formaPagamento;

        public ViewHolder(View view) {
            super(view);
            labelName = (TextView)view.findViewById(R.id.labelName);

            inputValue = (EditText)view.findViewById(R.id.inputValue);
            inputValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            inputValue.setRawInputType(Configuration.KEYBOARD_12KEY);

            inputValue.addTextChangedListener(new CurrencyTextWatcher(inputValue){
                @Override
                public void afterTextChanged(Editable s){
                    super.afterTextChanged(s);
                    // Runs on every edit, including the setText in fill, so the item's value
                    // follows the field's current parsed text.
                    formaPagamento.setValor( getValueAsDouble() );
                }
            });

        }

        private void fill() {
            labelName.setText(formaPagamento.getNome());
            inputValue.setText( NumberFormatUtil.formatCurrency( formaPagamento.getValor().doubleValue() ));
        }

    }
}
