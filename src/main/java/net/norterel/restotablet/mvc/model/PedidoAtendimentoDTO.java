/*
 * Carries one bill item of an attendance with every value kept as text, its JSON names mapped by
 * Gson. The money getters parse their text with MoneyFormat and fall back to 0.0 when the text is
 * null, blank or unparseable, logging any parse error. getTotalAPagar instead returns null for
 * blank text and lets ParseException reach the caller. The object passes between Android
 * components as a Parcelable, writing and reading its 23 strings in one fixed order.
 * comparatorDate sorts items by their dataHora text.
 */
package net.norterel.restotablet.mvc.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.joda.time.format.DateTimeFormat;

import org.joda.time.format.DateTimeFormatter;

import com.google.gson.annotations.SerializedName;

import app.support.MoneyFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Comparator;

import org.joda.time.DateTime;

public class PedidoAtendimentoDTO implements Serializable, Parcelable {
	/**
	 * Keep this value unchanged: Java serialization rejects streams whose serialVersionUID differs
	 * from the class's.
	 */
	private static final long serialVersionUID = 1655819857734878120L;
	
	private String produtoID;
	private String produtoNome;
	/**
	 * Gson reads and writes this field under the JSON key "Qtd".
	 */
	@SerializedName("Qtd")
	private String quantidade;
	private String preco;
	private String totalUn;
	private String un;
	private String subtotal;
	private String totalAPagar;
	private String taxa;
	private String atendimento;
	private String dias;
	private String horas;
	private String minutos;
	private String segundos;
	private String desconto;
	private String adiantamento;
	private String dataHora;
	private String total;
	private String lancamentoId;
	private String mensagem;
	private String atendentes;
	private String subAtendimento;
	private String pedidoProdutoID;

	/**
	 * Parses dataHora as dd/MM/yyyy HH:mm:ss and returns -1, 0 or 1 when the left item is earlier,
	 * equal or later. If either side is null, the pair counts as equal. Text in another format
	 * makes Joda's parseDateTime throw IllegalArgumentException.
	 */
	public static Comparator<PedidoAtendimentoDTO> comparatorDate = new Comparator<PedidoAtendimentoDTO>() {
		DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss");

		@Override
		public int compare(PedidoAtendimentoDTO lhs, PedidoAtendimentoDTO rhs) {
			if (lhs.getDataHora() == null || rhs.getDataHora() == null) {
				return 0;
			}
			
			DateTime dataLhs = dateTimeFormatter.parseDateTime(lhs.getDataHora());
			DateTime dataRhs = dateTimeFormatter.parseDateTime(rhs.getDataHora());

			int ret = (dataLhs.isAfter(dataRhs) ? 1 : 0);
			if (dataLhs.isBefore(dataRhs)) {
				ret = -1;
			}
			return ret;
		}
	};

	/**
	 * Null or blank text gives 0.0, as does text MoneyFormat cannot parse. The other Double money
	 * getters follow the same pattern, except getTotalAPagar.
	 */
	public Double getAdiantamento() {
		try {
			if (adiantamento == null || adiantamento.trim().isEmpty()) {
				return 0.0;
			}

			return MoneyFormat.parseCurrency(adiantamento).doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while get total paid from bill");
			return 0.0;
		}
	}

	public String getAtendentes() {
		return atendentes;
	}

	public String getAtendimento() {
		return atendimento;
	}

	public String getDataHora() {
		return dataHora;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Double getDesconto() {
		try {
			if (desconto == null || desconto.trim().isEmpty()) {
				return 0.0;
			}
			
			Number number = MoneyFormat.parseCurrency(desconto);
			return number.doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing desconto to Double.");
			return 0.0;
		}
	}

	public String getHoras() {
		return horas;
	}

	public String getLancamentoId() {
		return lancamentoId;
	}
	
	public String getMensagem() {
		return mensagem;
	}

	public String getMinutos() {
		return minutos;
	}

	public String getPedidoProdutoID() {
		return pedidoProdutoID;
	}

	public Double getPreco() {
		try {
			if (preco == null || preco.trim().isEmpty()) {
				return 0.0;
			}
			
			return MoneyFormat.parseCurrency(preco).doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing preco to Double.");
			return 0.0;
		}
	}

	public String getProdutoID() {
		return produtoID;
	}

	public String getProdutoNome() {
		return produtoNome;
	}

	public String getQuantidade() {
		return quantidade;
	}

	/**
	 * Accepts fractional quantities and returns 0 for blank or unparseable text.
	 */
	public float getQuantidadeFloat() {
		try {
			if (quantidade == null || quantidade.trim().isEmpty()) {
				return 0f;
			}
			
			return MoneyFormat.parseCurrencyFloat(quantidade);
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing quantidade to float.");
			return 0f;
		}
	}
	
	/**
	 * Only null maps to 0. Blank or decimal text reaches Integer.parseInt, which throws
	 * NumberFormatException, so getQuantidadeFloat suits quantities that may be fractional.
	 */
	public int getQuantidadeInt() {
		if (quantidade == null) {
			return 0;
		}
		return Integer.parseInt(quantidade);
	}

	public String getSubAtendimento() {
		return subAtendimento;
	}

	public Double getSubtotal() {
		try {
			if (subtotal == null || subtotal.trim().isEmpty()) {
				return 0.0;
			}
			
			return MoneyFormat.parseCurrency(subtotal).doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing subtotal to Double.");
			return 0.0;
		}
	}

	public Double getTaxa() {
		try {
			if (taxa == null || taxa.trim().isEmpty()) {
				return 0.0;
			}
			
			return MoneyFormat.parseCurrency(taxa).doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing taxa to Double.");
			return 0.0;
		}
	}

	/**
	 * Unlike the other money getters, blank text gives null rather than 0.0, and a parse failure
	 * is thrown to the caller. Callers can therefore tell a missing total from a zero one.
	 */
	public Double getTotalAPagar() throws ParseException {
		if (totalAPagar == null || totalAPagar.trim().isEmpty()) {
			return null;
		}

		return MoneyFormat.parseCurrency(totalAPagar);
	}

	public Double getTotal() {
		try {
			if (total == null || total.trim().isEmpty()) {
				return 0.0;
			}
			
			return MoneyFormat.parseCurrency(total).doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing total to Double.");
			return 0.0;
		}
	}

	public Double getTotalUn() {
		try {
			if (totalUn == null || totalUn.trim().isEmpty()) {
				return 0.0;
			}
			
			return MoneyFormat.parseCurrency(totalUn).doubleValue();
		} catch (ParseException pe) {
			Log.e("SSResto", "Error while parsing totalUn to Double.");
			return 0.0;
		}
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public void setTotalUn(String totalUn) {
		this.totalUn = totalUn;
	}

	/**
	 * The write order must match the read order in the Parcel constructor exactly. Adding a field
	 * means adding it at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(produtoID);
		out.writeString(produtoNome);
		out.writeString(quantidade);
		out.writeString(preco);
		out.writeString(totalUn);
		out.writeString(un);
		out.writeString(subtotal);
		out.writeString(totalAPagar);
		out.writeString(taxa);
		out.writeString(atendimento);
		out.writeString(dias);
		out.writeString(horas);
		out.writeString(minutos);
		out.writeString(segundos);
		out.writeString(desconto);
		out.writeString(adiantamento);
		out.writeString(dataHora);
		out.writeString(total);
		out.writeString(lancamentoId);
		out.writeString(mensagem);
		out.writeString(atendentes);
		out.writeString(subAtendimento);
		out.writeString(pedidoProdutoID);
	}

	/**
	 * Android uses this to rebuild single instances and arrays on the receiving side.
	 */
	public static final Creator<PedidoAtendimentoDTO> CREATOR = new Creator<PedidoAtendimentoDTO>() {
		@Override
		public PedidoAtendimentoDTO createFromParcel(Parcel source) {
			return new PedidoAtendimentoDTO(source);
		}

		@Override
		public PedidoAtendimentoDTO[] newArray(int size) {
			return new PedidoAtendimentoDTO[size];
		}
	};

	/**
	 * Reads the strings in exactly the order writeToParcel wrote them.
	 */
	protected PedidoAtendimentoDTO(Parcel in) {
		this.produtoID = in.readString();
		this.produtoNome = in.readString();
		this.quantidade = in.readString();
		this.preco = in.readString();
		this.totalUn = in.readString();
		this.un = in.readString();
		this.subtotal = in.readString();
		this.totalAPagar = in.readString();
		this.taxa = in.readString();
		this.atendimento = in.readString();
		this.dias = in.readString();
		this.horas = in.readString();
		this.minutos = in.readString();
		this.segundos = in.readString();
		this.desconto = in.readString();
		this.adiantamento = in.readString();
		this.dataHora = in.readString();
		this.total = in.readString();
		this.lancamentoId = in.readString();
		this.mensagem = in.readString();
		this.atendentes = in.readString();
		this.subAtendimento = in.readString();
		this.pedidoProdutoID = in.readString();
	}
}
