/*
 * Wraps the server's order endpoints. Each method fills placeholders in an endpoint template and
 * passes it to ServerHttpClient.fetchObject or fetchObjectOfType, which deserializes the reply
 * into the requested type. Request objects travel as encoded JSON inside the query string. List
 * methods turn a null reply into an empty list. Two methods read a DataSetList wrapper and throw
 * GenericException when it reports an error. The class has no state of its own, and getInstance
 * shares one instance through a weak reference.
 */
package app.api;

import app.support.JsonHelper;

import com.google.gson.reflect.TypeToken;

import app.server.ServerHttpClient;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.mvc.model.DataSetList;
import net.norterel.restotablet.mvc.model.MemorandoPedido;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.PedidoDetalhe;
import net.norterel.restotablet.mvc.model.PedidoNotificationDTO;
import net.norterel.restotablet.mvc.model.RateioItem;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheDTO;
import net.norterel.restotablet.mvc.model.request.PedidoDetalheRequest;
import net.norterel.restotablet.mvc.model.request.PedidoRequest;
import net.norterel.restotablet.mvc.model.response.AtendimentoDTOResponse;
import net.norterel.restotablet.mvc.model.response.PedidoDetalheResponse;
import net.norterel.restotablet.mvc.model.response.PedidoNotificationResponse;
import net.norterel.restotablet.mvc.model.response.ResultResponse;

public class OrderApi {

    /**
     * Held weakly, so the shared instance can be garbage-collected once no caller keeps it.
     * getInstance then builds a fresh one, which costs nothing because the class carries no fields
     * besides this one.
     */
    private static WeakReference<OrderApi> instance;

    public static OrderApi getInstance() {
        OrderApi api = instance == null ? null : instance.get();
        if (api == null) {
            api = new OrderApi();
            instance = new WeakReference<>(api);
        }

        return api;
    }

    /**
     * Has three outcomes: a null reply gives an empty list, and a DataSetList flagged with an
     * error raises GenericException with its message. Otherwise its data field list is returned as
     * is.
     */
    public List<MemorandoPedido> getMemorandos() throws GenericException{
        String endpoint = "/pedidos/memorandos.asp";
        // The anonymous TypeToken subclass keeps the generic argument MemorandoPedido at runtime,
        // so the parser can build the nested wrapper type, which a plain Class object cannot
        // express.
        DataSetList<MemorandoPedido> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<DataSetList<MemorandoPedido>>(){}.getType());
        if (response == null) {
            return Collections.emptyList();
        } else if (response.hasError()) {
            throw new GenericException(response.getErrorMessage());
        } else {
            return response.getDataFieldList();
        }
    }

    public List<PedidoNotificationDTO> getNotifications(String deviceID) {
        // deviceID is inserted exactly as given, with no encoding applied.
        String endpoint = "/pedidos/dispositivo.asp?device={deviceID}"
                .replace("{deviceID}", deviceID);
        PedidoNotificationResponse response = ServerHttpClient.fetchObject(endpoint, PedidoNotificationResponse.class);
        // Both a null reply and a reply whose list is null map to an empty list.
        return response == null || response.getList() == null ? Collections.<PedidoNotificationDTO>emptyList() : response.getList();
    }

    public List<PedidoDetalhe> getOrderDetails(PedidoDetalhe request) {
        String endpoint = "/pedidos.asp?und={numeroUnidade}&atd={numeroAtendimento}"
                .replace("{numeroUnidade}", request.getUnitNumber().toString())
                .replace("{numeroAtendimento}", request.getAttendanceNumber());

        // subatendimento is appended only when the value has non-whitespace text; for example "  "
        // leaves the URL with just und and atd. The appended value is the untrimmed original,
        // URL-encoded.
        if (request.getSubAttendance() != null && !request.getSubAttendance().trim().isEmpty()) {
            endpoint = endpoint.concat("&subatendimento=").concat(ServerHttpClient.urlEncode(request.getSubAttendance()));
        }
        PedidoDetalheResponse response = ServerHttpClient.fetchObject(endpoint, PedidoDetalheResponse.class);
        return response == null || response.getList() == null ? Collections.<PedidoDetalhe>emptyList() : response.getList();
    }

    public List<String> getSubAttendances(Integer numberAttendance, Integer numberUnities) {
        // The placeholders are replaced in the opposite order to the template, but each is
        // distinct, so the order is irrelevant; both numbers go through encodeParam.
        String endpoint = "/sub-atendimentos.asp?und={unidade}&atd={atendimento}"
                .replace("{atendimento}", ServerHttpClient.encodeParam(numberAttendance))
                .replace("{unidade}", ServerHttpClient.encodeParam(numberUnities));
        List<String> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<List<String>>(){}.getType());
        return response == null ? Collections.<String>emptyList() : response;
    }

    public AtendimentoDTOResponse submitOrders(List<Pedido> pedidos, boolean printProduction) {
        // The orders are converted by PedidoRequest.fromPedidos, wrapped in a DataSetList and
        // encoded into the json parameter. printProduction becomes the literal text true or false.
        // The raw reply is returned, null included.
        String endpoint = "/pedi_json.asp?imprimir-producao={imprimir}&json={JSON}"
                .replace("{imprimir}", String.valueOf(printProduction))
                .replace("{JSON}", ServerHttpClient.encodeParam(DataSetList.ofList(PedidoRequest.fromPedidos(pedidos))));

        return ServerHttpClient.fetchObject(endpoint, AtendimentoDTOResponse.class);
    }

    public RateioItem splitItem(RateioItem request) {
        String endpoint = "/pedido/item/ratear.asp?json={JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(request));
        return ServerHttpClient.fetchObject(endpoint, RateioItem.class);
    }

    public ResultResponse deleteOrder(PedidoDetalheDTO pedido) {
        // Here the JSON forms the whole query string with no parameter name. It is serialized by
        // JsonHelper, then URL-encoded, instead of going through encodeParam.
        String endpoint = "/exclusao.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.urlEncode(JsonHelper.toJson(new PedidoDetalheRequest(pedido))));
        return ServerHttpClient.fetchObject(endpoint, ResultResponse.class);
    }

    public ResultResponse transferOrder(PedidoDetalheDTO pedido) {
        // Uses the same request shape and encoding as deleteOrder; only the path differs.
        String endpoint = "/transferir.asp?{JSON}"
                .replace("{JSON}",ServerHttpClient.urlEncode(JsonHelper.toJson(new PedidoDetalheRequest(pedido))));
        return ServerHttpClient.fetchObject(endpoint, ResultResponse.class);
    }

    public ResultResponse unlockOrder(String atendimento, String unidade, String usrId, String memorando) {
        // Only memorando is URL-encoded; atendimento, unidade and usrId are substituted verbatim.
        String endpoint = "/atendimento/desbloquear.asp?ate={atendimento}&und={unidade}&usr={usrId}&memorando={reason}"
                .replace("{atendimento}", atendimento)
                .replace("{unidade}", unidade)
                .replace("{usrId}", usrId)
                .replace("{reason}", ServerHttpClient.urlEncode(memorando));
        return ServerHttpClient.fetchObject(endpoint, ResultResponse.class);
    }

    /**
     * Follows the same error contract as getMemorandos, but the converted order list is sent
     * without a DataSetList wrapper, as the entire query string.
     */
    public List<PedidoAtendimentoDTO> getCounterSale(List<Pedido> pedidos) throws GenericException {
        String endpoint = "/venda/balcao.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(PedidoRequest.fromPedidos(pedidos)));
        DataSetList<PedidoAtendimentoDTO> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<DataSetList<PedidoAtendimentoDTO>>(){}.getType());
        if (response == null) {
            return Collections.emptyList();
        } else if (response.hasError()) {
            throw new GenericException(response.getErrorMessage());
        } else {
            return response.getDataFieldList();
        }
    }
}
