/*
 * Builds GET requests for order operations against the server and maps the replies to model types.
 * Each method fills one of the relative path templates below by plain string replacement, passes
 * the result to HttpUtils.urlGet with the expected reply type, and either returns that reply as is
 * or turns a missing reply into an empty list. Object payloads are serialized to JSON and
 * URL-encoded before substitution, while plain identifiers are substituted as given. The class has
 * no instance fields, so getInstance can rebuild it at any time without losing anything.
 */
package net.norterel.restotablet.business;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.mvc.model.DataSetList;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;
import net.norterel.restotablet.mvc.model.PedidoNotificationDTO;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheDTO;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheRequest;
import net.norterel.restotablet.mvc.model.request.PedidoPagamentoRequest;
import net.norterel.restotablet.mvc.model.request.PedidoRequest;
import net.norterel.restotablet.mvc.model.response.AtendimentoDTOResponse;
import net.norterel.restotablet.mvc.model.response.PedidoDetalheResponse;
import net.norterel.restotablet.mvc.model.response.PedidoNotificationResponse;
import net.norterel.restotablet.mvc.model.response.PedidoPagamentoResponse;
import net.norterel.restotablet.mvc.model.response.ResultResponse;
import net.norterel.restotablet.utils.JsonHelper;
import net.norterel.restotablet.webservices.HttpUtils;

public class PedidoBusiness {
    private static WeakReference<PedidoBusiness> instance;
    /**
     * Relative path templates. Each {name} token is replaced literally by the matching method, and
     * String.replace replaces every occurrence of a token, not just the first.
     */
    private static final String ORDERS_FROM_TABLE_PATH = "/pedidos.asp?und={numeroUnidade}&atd={numeroAtendimento}";
    private static final String TRANSFER_ORDERS_PATH = "/transferir.asp?{JSON}";
    private static final String REMOVE_ORDERS_PATH = "/exclusao.asp?{JSON}";
    private static final String UNLOCK_TABLE_PATH = "/atendimento/desbloquear.asp?ate={atendimento}&und={unidade}&usr={usrId}";
    private static final String ORDERS_FROM_DEVICE_PATH = "/pedidos/dispositivo.asp?device={deviceID}";
    private static final String SEND_ORDERS_PATH = "/pedi_json.asp?imprimir-producao={imprimir}&json={JSON}";
    private static final String FOR_SALE_PATH = "/venda/balcao.asp?{JSON}";
    private static final String VALIDATE_ORDER_AMOUNT_TO_PAY_PATH = "/valida_saldo_atendimento.asp?{JSON}";

    /**
     * Returns the cached instance while something else still holds it strongly. Once the weak
     * reference is cleared, a new instance is created and cached, and it behaves exactly like the
     * old one because the class keeps no per-instance state.
     */
    public static PedidoBusiness getInstance(){
        PedidoBusiness current = instance == null ? null : instance.get();
        if (current == null){
            current = new PedidoBusiness();
            instance = new WeakReference<>(current);
        }
        return current;
    }

    public List<PedidoDetalhe> retrieveOrdersFromTable(PedidoDetalhe pedidoDetalhe){
        // The unit number must be non-null because it is turned into text with toString. The
        // attendance number is substituted as given.
        String url = ORDERS_FROM_TABLE_PATH.replace("{numeroUnidade}", pedidoDetalhe.getUnitNumber().toString())
                .replace("{numeroAtendimento}", pedidoDetalhe.getAttendanceNumber());

        PedidoDetalheResponse response = HttpUtils.urlGet(url, PedidoDetalheResponse.class);
        // A failed call and a reply without a list both yield an immutable empty list, so this
        // method never returns null.
        if(response == null || response.getList() == null)
            return Collections.emptyList();
        return response.getList();
    }

    public ResultResponse sendTransferOrdersTable(PedidoDetalheDTO pedidoDetalheDTO){
        // Transfer and removal send the same request shape and differ only in endpoint. The reply,
        // including null, is returned unchanged.
        String url = TRANSFER_ORDERS_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(JsonHelper.serialize(new PedidoDetalheRequest(pedidoDetalheDTO))));
         return HttpUtils.urlGet(url, ResultResponse.class);
    }

    public ResultResponse sendRemoveOrdersTable(PedidoDetalheDTO pedidoDetalheDTO){
        String url = REMOVE_ORDERS_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(JsonHelper.serialize(new PedidoDetalheRequest(pedidoDetalheDTO))));
        return HttpUtils.urlGet(url, ResultResponse.class);
    }

    public ResultResponse unlockTable(String atendimento, String unidade, String usrId){
        // The three identifiers are substituted into the query string exactly as passed.
        String url = UNLOCK_TABLE_PATH.replace("{atendimento}", atendimento)
                .replace("{unidade}", unidade)
                .replace("{usrId}", usrId);

        return HttpUtils.urlGet(url, ResultResponse.class);
    }

    public List<PedidoNotificationDTO> retrieveOrdersFromDevice(String deviceID){
        String url = ORDERS_FROM_DEVICE_PATH.replace("{deviceID}", deviceID);

        PedidoNotificationResponse response = HttpUtils.urlGet(url, PedidoNotificationResponse.class);
        // As with table orders, a null reply or list becomes an immutable empty list.
        if(response == null || response.getList() == null)
            return Collections.emptyList();
        return response.getList();
    }

    public PedidoPagamentoResponse validateAmountToPay(@NonNull PedidoPagamento dto){
        // The payment is wrapped by PedidoPagamentoRequest.create before serializing. The server's
        // reply is returned as is and may be null.
        String url = VALIDATE_ORDER_AMOUNT_TO_PAY_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(JsonHelper.serialize(PedidoPagamentoRequest.create(dto))));
        return HttpUtils.urlGet(url, PedidoPagamentoResponse.class);
    }

    public AtendimentoDTOResponse sendOrders(List<Pedido> dtos, boolean isToPrintProduction){
        // The boolean is written as "true" or "false". The encoded payload is what
        // DataSetList.ofList returns for the built requests.
        String url = SEND_ORDERS_PATH.replace("{imprimir}", String.valueOf(isToPrintProduction))
                .replace("{JSON}", HttpUtils.urlEncodeParam(DataSetList.ofList(PedidoRequest.fromPedidos(dtos))));

        return HttpUtils.urlGet(url, AtendimentoDTOResponse.class);
    }

    public List<PedidoAtendimentoDTO> vendaBalcao(List<Pedido> dtos) throws GenericException {
        // Unlike sendOrders, the request list goes straight to urlEncodeParam, without
        // DataSetList.ofList or JsonHelper.
        String url = FOR_SALE_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(PedidoRequest.fromPedidos(dtos)));

        // A TypeToken keeps the generic argument that a class literal would lose to erasure, so
        // Gson parses the reply as a DataSetList of PedidoAtendimentoDTO.
        DataSetList<PedidoAtendimentoDTO> dataSetList = HttpUtils.urlGet(url, new TypeToken<DataSetList<PedidoAtendimentoDTO>>(){}.getType());
        if(dataSetList == null)
            return Collections.emptyList();

        // When the reply is flagged as an error, the server's message is raised as
        // GenericException instead of the list being returned.
        if(dataSetList.hasError())
            throw new GenericException(dataSetList.getErrorMessage());

        return dataSetList.getDataFieldList();
    }
}
