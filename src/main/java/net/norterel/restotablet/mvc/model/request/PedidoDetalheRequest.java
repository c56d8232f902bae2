/*
 * Envelope that sends one PedidoDetalheDTO as a single-entry dataset named "DataSet". Before
 * wrapping, it reduces the product details to ID and effective price.
 */
package net.norterel.restotablet.mvc.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoDetalhe;

public class PedidoDetalheRequest implements Serializable {

	private static final long serialVersionUID = -5420676521126381675L;

	private String                 dataSetName  = "DataSet";
	private List<PedidoDetalheDTO> dataFieldList;
	private Integer                dataSetCount;

	public PedidoDetalheRequest(PedidoDetalheDTO pedido) {
		// Runs before the DTO is stored and changes the caller's object in place, replacing its
		// pedidoProdutosID with the reduced list. dataSetCount then comes out as 1.
		applyPrices(pedido);
		dataFieldList = new ArrayList<>();
		dataFieldList.add(pedido);
		dataSetCount = dataFieldList.size();
	}

	/* Reduz cada detalhe a ID e preço; usa o preço alterado quando houver, senão o preço original */
	private void applyPrices(PedidoDetalheDTO pedido) {
		List<PedidoDetalhe> detalhes = new ArrayList<>();
		for (PedidoDetalhe detalhe : pedido.getPedidoProdutosID()) {
			Float preco = detalhe.getPrecoAlterado();
			if (preco == null) {
				preco = detalhe.getPreco();
			}
			// For example, a null precoAlterado with preco 12.5 gives fromIdAndPreco(id, 12.5f).
			// If getId() is not numeric, this throws NumberFormatException.
			detalhes.add(PedidoDetalhe.fromIdAndPreco(Integer.parseInt(detalhe.getId()), preco));
		}
		pedido.setPedidoProdutosID(detalhes);
	}
}
