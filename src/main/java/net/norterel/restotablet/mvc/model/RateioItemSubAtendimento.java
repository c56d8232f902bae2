package net.norterel.restotablet.mvc.model;

import app.support.MoneyFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RateioItemSubAtendimento implements Serializable {

	private static final long serialVersionUID = -2668574781142140956L;
	
	private String subAtendimento;
	private BigDecimal valorUnitario;
	private Float qde;
	private BigDecimal valorTotal;

	/**
	 * Transient, so it is not part of Java serialization; a deserialized instance comes back
	 * unselected.
	 */
	private transient boolean selected;

	/**
	 * Splits one order line evenly over all subs, and every share starts selected. The unit price
	 * is built from the price's decimal string form.
	 */
	public static List<RateioItemSubAtendimento> buildRateio(List<String> subs, PedidoAtendimentoDTO p) {
		int size = subs.size();
		float qde = MoneyFormat.divideFloat(p.getQuantidadeFloat(), size);
		BigDecimal valorUn = new BigDecimal(p.getPreco().toString());
		BigDecimal total = MoneyFormat.divideDecimal(p.getTotalUn(), size);

		List<RateioItemSubAtendimento> result = new ArrayList<>(subs.size());
		for (String al : subs) {
			result.add(create(al, valorUn, qde, total, true));
		}
		return result;
	}

	public static RateioItemSubAtendimento create(String id, BigDecimal valorUn, float qde, BigDecimal valorTotal,
			boolean selected) {
		RateioItemSubAtendimento r = new RateioItemSubAtendimento();
		r.setSubAtendimento(id);
		r.setValorUnitario(valorUn);
		r.setQde(qde);
		r.setValorTotal(valorTotal);
		r.setSelected(selected);

		return r;
	}
	
	/**
	 * countSelected is supplied by the caller and not recounted from list, so it must match the
	 * number of selected items. With zero, every selected item receives quantity 0 and a zero
	 * total.
	 */
	public static void distribute(PedidoAtendimentoDTO atendimento,
			List<RateioItemSubAtendimento> list, int countSelected) {
		BigDecimal totalDiv = BigDecimal.ZERO;
		float qdeDiv = 0;

		if (countSelected > 0) {
			qdeDiv = MoneyFormat.divideFloat(atendimento.getQuantidadeFloat(), countSelected);
			totalDiv = MoneyFormat.divideDecimal(atendimento.getTotalUn(), countSelected);
		}

		for (RateioItemSubAtendimento item : list) {
			// Unselected items are zeroed rather than skipped, so earlier shares do not linger.
			if (!item.isSelected()) {
				item.setQde(0F);
				item.setValorTotal(BigDecimal.ZERO);
			} else {
				item.setValorTotal(totalDiv);
				item.setQde(qdeDiv);
			}
		}
	}

	/**
	 * Construct a new rateio item sub atendimento.
	 */
	public RateioItemSubAtendimento() {
	}

	/**
	 * @return the qde
	 */
	public Float getQde() {
		return qde;
	}

	/**
	 * @return the sub atendimento
	 */
	public String getSubAtendimento() {
		return subAtendimento;
	}

	/**
	 * @return the valor total
	 */
	public BigDecimal getValorTotal() {
		return valorTotal;
	}

	/**
	 * @return the valor unitario
	 */
	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param qde
	 *            - the qde to set
	 */
	public void setQde(Float qde) {
		this.qde = qde;
	}

	/**
	 * @param selected
	 *            - the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @param subAtendimento
	 *            - the sub atendimento to set
	 */
	public void setSubAtendimento(String subAtendimento) {
		this.subAtendimento = subAtendimento;
	}

	/**
	 * @param totalUn
	 *            the valor total to set
	 */
	public void setValorTotal(BigDecimal totalUn) {
		this.valorTotal = totalUn;
	}

	/**
	 * @param valorUn
	 *            - the valor unitario to set
	 */
	public void setValorUnitario(BigDecimal valorUn) {
		this.valorUnitario = valorUn;
	}

}
