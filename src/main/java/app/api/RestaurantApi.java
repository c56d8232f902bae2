/*
 * Gathers the restaurant-side server calls for deliveries, attendances, cashier opening and
 * closing, profiles, printers, sectors, payments and fiscal receipts. It also has print helpers
 * that hand already-fetched objects to the ReceiptPrinter singleton without any network call. Each
 * network method fills placeholders in an endpoint template, encoding some values, and passes it
 * to ServerHttpClient, which deserializes the reply into the requested type. List methods replace
 * a null reply with an empty list, while single-object methods return the reply as it comes, null
 * included. The only state is the weak reference behind getInstance.
 */
package app.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import app.server.ServerHttpClient;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.integration.print.ReceiptPrinter;
import net.norterel.restotablet.mvc.model.AtendimentoBalcaoDTO;
import net.norterel.restotablet.mvc.model.AtendimentoDelivery;
import net.norterel.restotablet.mvc.model.AttendanceDTO;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.ComputadorDFE;
import net.norterel.restotablet.mvc.model.ContaCorrente;
import net.norterel.restotablet.mvc.model.ContentBody;
import net.norterel.restotablet.mvc.model.DataSetList;
import net.norterel.restotablet.mvc.model.EncerrarVendaDTO;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.Pedido;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.mvc.model.Setor;
import net.norterel.restotablet.mvc.model.TurnoCorrente;
import net.norterel.restotablet.mvc.model.VendaCupomDTO;
import net.norterel.restotablet.mvc.model.request.AtendimentoDeliveryDTORequest;
import net.norterel.restotablet.mvc.model.request.PedidoRequest;
import net.norterel.restotablet.mvc.model.response.AtendimentoBalcaoDTOResponse;
import net.norterel.restotablet.mvc.model.response.CaixaStatusResponse;
import net.norterel.restotablet.mvc.model.response.ComputadorDFEResponse;
import net.norterel.restotablet.mvc.model.response.ContaCorrenteResponse;
import net.norterel.restotablet.mvc.model.response.ImpressoraResponse;
import net.norterel.restotablet.mvc.model.response.PedidoAtendimentoResponse;
import net.norterel.restotablet.mvc.model.response.SetorResponse;

public class RestaurantApi {

    /**
     * Held weakly, so an unused instance may be collected; getInstance simply rebuilds it, since
     * the class keeps no other fields.
     */
    private static WeakReference<RestaurantApi> instance;

    public static RestaurantApi getInstance() {
        RestaurantApi api = instance == null ? null : instance.get();
        if (api == null) {
            api = new RestaurantApi();
            instance = new WeakReference<>(api);
        }

        return api;
    }

    public AtendimentoDelivery getDelivery(Integer numberUnities, String lancamentoId) {
        // The numeric unit passes through encodeParam, while the string lancamentoId passes
        // through urlEncode.
        String endpoint = "/delivery.asp?unidade={unidade}&lancamento={lancamentoId}"
                .replace("{unidade}", ServerHttpClient.encodeParam(numberUnities))
                .replace("{lancamentoId}", ServerHttpClient.urlEncode(lancamentoId));
        return ServerHttpClient.fetchObject(endpoint, AtendimentoDelivery.class);
    }

    public List<AttendanceDTO> getMyAttendances(Integer numberUnities) {
        // String.valueOf turns a null numberUnities into the text "null" before encoding, so a
        // missing unit reaches the server as und=null instead of failing here.
        String endpoint = "/meus-atendimentos.asp?und={unidade}"
                .replace("{unidade}", ServerHttpClient.urlEncode(String.valueOf(numberUnities)));
        List<AttendanceDTO> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<List<AttendanceDTO>>(){}.getType());
        return response == null ? Collections.<AttendanceDTO>emptyList() : response;
    }

    public List<FormaPagamento> getPaymentMethods(Integer usrId) {
        String endpoint = "/caixa/formas-pagamento.asp?user={userId}"
                .replace("{userId}", String.valueOf(usrId));
        // The DataSetList's error flag is not consulted here; a non-null reply contributes only
        // its data field list.
        DataSetList<FormaPagamento> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<DataSetList<FormaPagamento>>(){}.getType());
        return response == null ? Collections.<FormaPagamento>emptyList() : response.getDataFieldList();
    }

    public Perfil getProfile(Integer usrId, String version) {
        // usrId is stringified with String.valueOf, and version is inserted verbatim without
        // encoding.
        String endpoint = "/perfil.asp?user={userId}&versao={version}"
                .replace("{userId}", String.valueOf(usrId))
                .replace("{version}", version);
        return ServerHttpClient.fetchObject(endpoint, Perfil.class);
    }

    public List<Impressora> getPrinters(Integer numberUnities) {
        String endpoint = "/impressoras.asp?und={unidade}"
                .replace("{unidade}", String.valueOf(numberUnities));
        ImpressoraResponse response = ServerHttpClient.fetchObject(endpoint, ImpressoraResponse.class);
        // Only a null response becomes an empty list; a response whose own list is null passes
        // that null through.
        return response == null ? Collections.<Impressora>emptyList() : response.getList();
    }

    public List<Setor> getSectors(Integer numberUnities) {
        String endpoint = "/setores.asp?und={unidade}"
                .replace("{unidade}", String.valueOf(numberUnities));
        SetorResponse response = ServerHttpClient.fetchObject(endpoint, SetorResponse.class);
        return response == null ? Collections.<Setor>emptyList() : response.getList();
    }

    public CaixaStatus getCashierStatus(String conexaoId, Integer usrId) {
        String endpoint = "/caixa/status.asp?conexao={conexaoId}&user={userId}"
                .replace("{conexaoId}", conexaoId)
                .replace("{userId}", String.valueOf(usrId));
        CaixaStatusResponse response = ServerHttpClient.fetchObject(endpoint, CaixaStatusResponse.class);
        // Reduces the status reply to its first entry; for example, a list of two entries returns
        // the first. A null reply, null list or empty list each give null.
        return response == null || response.getDataFieldList() == null || response.getDataFieldList().isEmpty() ? null : response.getDataFieldList().get(0);
    }

    public TurnoCorrente getActiveShift(Integer usrId) {
        String endpoint = "/caixa/turnos.asp?user={userId}"
                .replace("{userId}", String.valueOf(usrId));
        TurnoCorrente response = ServerHttpClient.fetchObject(endpoint, TurnoCorrente.class);
        // Keeps the reply only when it names a current shift and carries a non-empty shift list.
        // Any gap in those three checks yields null.
        return (response != null && response.getTurnoCorrente() != null && response.getTurnos() != null && !response.getTurnos().isEmpty()) ? response : null;
    }

    public Perfil createProfile(Perfil perfil) {
        // Wraps the profile as a single-item DataSetList before encoding, whereas editProfile
        // sends the bare Perfil.
        String endpoint = "/perfil/novo.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(DataSetList.ofItem(perfil)));
        return ServerHttpClient.fetchObject(endpoint, Perfil.class);
    }

    public EncerrarVendaDTO unlockAttendance(Integer numberAttendance) {
        // The numeric attendance is stringified and URL-encoded; lockAttendance below differs only
        // in its path.
        String endpoint = "/caixa/desbloquear-atendimento.asp?atd={atendimento}"
                .replace("{atendimento}", ServerHttpClient.urlEncode(String.valueOf(numberAttendance)));
        return ServerHttpClient.fetchObject(endpoint, EncerrarVendaDTO.class);
    }

    public EncerrarVendaDTO lockAttendance(Integer numberAttendance) {
        String endpoint = "/caixa/bloquear-atendimento.asp?atd={atendimento}"
                .replace("{atendimento}", ServerHttpClient.urlEncode(String.valueOf(numberAttendance)));
        return ServerHttpClient.fetchObject(endpoint, EncerrarVendaDTO.class);
    }

    public ContentBody cancelAttendance(String lancamentoId, String motivo, List<Pedido> pedidos) {
        // The id and reason are URL-encoded strings. The orders are converted by
        // PedidoRequest.fromPedidos and encoded into the json parameter.
        String endpoint = "/caixa/cancelar-atendimento.asp?lancamentoId={lancamentoId}&motivo={reason}&json={JSON}"
                .replace("{lancamentoId}", ServerHttpClient.urlEncode(lancamentoId))
                .replace("{reason}", ServerHttpClient.urlEncode(motivo))
                .replace("{JSON}", ServerHttpClient.encodeParam(PedidoRequest.fromPedidos(pedidos)));
        return ServerHttpClient.fetchObject(endpoint, ContentBody.class);
    }

    public PedidoPagamento closeAttendance(String atendimento, String conexaoId, String cpf) {
        // All three values, cpf included, are URL-encoded before substitution.
        String endpoint = "/encerrar-atendimento.asp?ate={atendimento}&con={conexaoId}&cpf={cpf}"
                .replace("{atendimento}", ServerHttpClient.urlEncode(atendimento))
                .replace("{conexaoId}", ServerHttpClient.urlEncode(conexaoId))
                .replace("{cpf}", ServerHttpClient.urlEncode(cpf));
        return ServerHttpClient.fetchObject(endpoint, PedidoPagamento.class);
    }

    public Caixa closeCashier(Caixa caixa) {
        // The whole Caixa is encoded as the entire query string, and the server's reply comes back
        // as a separate Caixa object.
        String endpoint = "/caixa/fechar.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(caixa));
        return ServerHttpClient.fetchObject(endpoint, Caixa.class);
    }

    public void closeConnection(String conexaoId) {
        String endpoint = "/caixa/fechar-conexao.asp?conexao={conexaoId}"
                .replace("{conexaoId}", ServerHttpClient.urlEncode(conexaoId));
        // Void.class is requested and the result is discarded, so only the call itself matters.
        ServerHttpClient.fetchObject(endpoint, Void.class);
    }

    public Perfil editProfile(Perfil perfil) {
        String endpoint = "/perfil/editar.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(perfil));
        return ServerHttpClient.fetchObject(endpoint, Perfil.class);
    }

    public AtendimentoBalcaoDTOResponse closeCounterAttendance(AtendimentoBalcaoDTO request, boolean imprimirProducao, String cpf) {
        // The boolean becomes the text true or false and is URL-encoded like cpf, while the whole
        // AtendimentoBalcaoDTO goes into json.
        String endpoint = "/caixa/encerrar-balcao.asp?imprimir-producao={imprimir}&cpf={cpf}&json={JSON}"
                .replace("{imprimir}", ServerHttpClient.urlEncode(String.valueOf(imprimirProducao)))
                .replace("{cpf}", ServerHttpClient.urlEncode(cpf))
                .replace("{JSON}", ServerHttpClient.encodeParam(request));
        return ServerHttpClient.fetchObject(endpoint, AtendimentoBalcaoDTOResponse.class);
    }

    public ContentBody closeDelivery(AtendimentoDeliveryDTORequest request) {
        String endpoint = "/caixa/encerrar-delivery.asp?json={JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(request));
        return ServerHttpClient.fetchObject(endpoint, ContentBody.class);
    }

    public List<PedidoAtendimentoDTO> getAccountBill(Integer numberUnities, Integer numberAttendance, String subAtendimento) {
        // Unit and attendance are stringified without encoding. subatendimento follows the same
        // rule as OrderApi.getOrderDetails: it is appended URL-encoded only when it has
        // non-whitespace text.
        String endpoint = "/conta_json.html?und={unidade}&atd={atendimento}"
                .replace("{unidade}", String.valueOf(numberUnities))
                .replace("{atendimento}", String.valueOf(numberAttendance));
        if (subAtendimento != null && !subAtendimento.trim().isEmpty()) {
            endpoint = endpoint.concat("&subatendimento=").concat(ServerHttpClient.urlEncode(subAtendimento));
        }

        PedidoAtendimentoResponse response = ServerHttpClient.fetchObject(endpoint, PedidoAtendimentoResponse.class);
        // Only a null response maps to an empty list; the wrapper's list is returned unchecked.
        return response == null ? Collections.<PedidoAtendimentoDTO>emptyList() : response.getList();
    }

    public Caixa getCashierPosition() {
        String endpoint = "/caixa/posicao.asp";
        return ServerHttpClient.fetchObject(endpoint, Caixa.class);
    }

    public Caixa openCashier(Caixa caixa) {
        String endpoint = "/caixa/abrir.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(caixa));
        return ServerHttpClient.fetchObject(endpoint, Caixa.class);
    }

    public void printCashierOpening(Context context, Caixa caixa) {
        // Makes no server call: it prints the Caixa the caller already holds, for example one
        // returned by openCashier or getOpeningReport.
        ReceiptPrinter.getInstance().printCashReport(context, caixa);
    }

    public Caixa getClosingReport() {
        String endpoint = "/caixa/fechamento/impressao.asp";
        return ServerHttpClient.fetchObject(endpoint, Caixa.class);
    }

    public Caixa getOpeningReport() {
        String endpoint = "/caixa/abertura/impressao.asp";
        return ServerHttpClient.fetchObject(endpoint, Caixa.class);
    }

    public void printAccount(List<PedidoAtendimentoDTO> pedidos, Context context, int copias, int quebras, boolean corte) {
        // copias, quebras and corte pass straight through to printServiceBill unchanged.
        ReceiptPrinter.getInstance().printServiceBill(pedidos, context, copias, quebras, corte);
    }

    public void printReceipt(Context context, EncerrarVendaDTO cupom, Boolean imprimirSegundaVia) {
        // The Boolean is passed boxed, so a null reaches printFiscal as null.
        ReceiptPrinter.getInstance().printFiscal(context, cupom, imprimirSegundaVia);
    }

    public void printCashierSummary(Context context, Caixa caixa) {
        // Uses printCashReportCopy, distinct from printCashReport in printCashierOpening and
        // printCashDocument in printCashierClosing.
        ReceiptPrinter.getInstance().printCashReportCopy(context, caixa);
    }

    public void printCashierClosing(Context context, Caixa caixa) {
        ReceiptPrinter.getInstance().printCashDocument(context, caixa);
    }

    public PedidoPagamento registerPayment(PedidoPagamento pedidoPagamento) {
        // The payment is encoded whole as the query string, and the server's reply is returned as
        // a new object; the argument itself is not touched here.
        String endpoint = "/registrar-pagamento.asp?{JSON}"
                .replace("{JSON}", ServerHttpClient.encodeParam(pedidoPagamento));
        return ServerHttpClient.fetchObject(endpoint,PedidoPagamento.class);
    }

    public List<ContaCorrente> getCurrentAccounts(Integer usrId) {
        // This endpoint names its parameter userid, while the cashier endpoints use user.
        String endpoint = "/contascorrente.asp?userid={userId}"
                .replace("{userId}", String.valueOf(usrId));
        ContaCorrenteResponse response = ServerHttpClient.fetchObject(endpoint, ContaCorrenteResponse.class);
        return response == null ? Collections.<ContaCorrente>emptyList() : response.getList();
    }

    public List<AttendanceDTO> getAttendances(Integer numberUnities) {
        // Differs from getMyAttendances only in path, with the same null-to-empty handling.
        String endpoint = "/atendimentos.asp?und={unidade}"
                .replace("{unidade}", ServerHttpClient.urlEncode(String.valueOf(numberUnities)));
        List<AttendanceDTO> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<List<AttendanceDTO>>(){}.getType());
        return response == null ? Collections.<AttendanceDTO>emptyList() : response;
    }

    public List<ComputadorDFE> getDfeComputers() {
        String endpoint = "/computadores/dfe.asp";
        ComputadorDFEResponse response = ServerHttpClient.fetchObject(endpoint, ComputadorDFEResponse.class);
        return response == null ? Collections.<ComputadorDFE>emptyList() : response.getList();
    }

    public EncerrarVendaDTO getFiscalSale(String lancamentoId) {
        String endpoint = "/caixa/fiscal.asp?lancamento={lancamentoId}"
                .replace("{lancamentoId}", ServerHttpClient.urlEncode(lancamentoId));
        return ServerHttpClient.fetchObject(endpoint, EncerrarVendaDTO.class);
    }

    public VendaCupomDTO getSaleReceipt(String lancamentoId) {
        // The {param} placeholder receives the URL-encoded lancamentoId.
        String endpoint = "/caixa/venda-cupom.asp?lancamento={param}"
                .replace("{param}", ServerHttpClient.urlEncode(lancamentoId));
        return ServerHttpClient.fetchObject(endpoint, VendaCupomDTO.class);
    }

    public List<AtendimentoDelivery> getDeliveries(Integer numberUnities) {
        // The unit is stringified without encoding, and a null reply becomes an empty list.
        String endpoint = "/deliveries.asp?unidade={unidade}"
                .replace("{unidade}", String.valueOf(numberUnities));
        List<AtendimentoDelivery> response = ServerHttpClient.fetchObjectOfType(endpoint, new TypeToken<List<AtendimentoDelivery>>(){}.getType());
        return response == null ? Collections.<AtendimentoDelivery>emptyList() : response;
    }
}
