/*
 * Wraps the server's cashier, attendance, delivery, profile and lookup endpoints behind one shared
 * object, along with a few printing calls. Each network method fills the placeholders of one path
 * template with String.replace and hands the path and a target type to HttpUtils.urlGet. It then
 * returns the parsed result as is, or turns a null result into an empty list or null. Write
 * operations such as opening the cashier or closing a sale also go through urlGet, with the object
 * encoded by HttpUtils.urlEncodeParam into a JSON query slot. The print methods only forward to
 * the CaixaPrinter singleton, and the class keeps no state beyond its weakly held instance, so it
 * imposes no call order of its own.
 */
package net.norterel.restotablet.business;

import android.content.Context;
import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import net.norterel.restotablet.integration.print.CaixaPrinter;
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
import net.norterel.restotablet.mvc.model.Unidade;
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
import net.norterel.restotablet.mvc.model.response.UnidadeResponse;
import net.norterel.restotablet.webservices.HttpUtils;

@SuppressWarnings("WeakerAccess")
public class CaixaBusiness {

    /**
     * Templates whose {name} tokens are replaced literally by the methods below; each token
     * appears once per template, so one replace per token fills it. For example,
     * LIST_ORDERS_FROM_ATTENDANCE_PATH with unidade 2 and atendimento 15 becomes
     * /conta_json.html?und=2&atd=15. Some methods pass values through HttpUtils.urlEncodeParam
     * first while others insert String.valueOf directly, and a token that is not replaced stays in
     * the path as written.
     */
    private static final String LIST_PRINTER_PATH = "/impressoras.asp?und={unidade}",
            LIST_SECTORS_PATH = "/setores.asp?und={unidade}",
            LIST_ACCOUNTS_PATH = "/contascorrente.asp?userid={userId}",
            LIST_COMPUTERS_DFE_PATH = "/computadores/dfe.asp",
            LIST_UNITS_PATH = "/unidades.asp",
            PERFIL_PATH = "/perfil.asp?user={userId}&versao={version}",
            SAVE_PERFIL_PATH = "/perfil/novo.asp?{JSON}",
            EDIT_PERFIL_PATH = "/perfil/editar.asp?{JSON}",
            REGISTER_PAYMENT_ORDER_PATH = "/registrar-pagamento.asp?{JSON}",
            CLOSE_ATTENDANCE_PATH = "/encerrar-atendimento.asp?ate={atendimento}&con={conexaoId}",
            LIST_ORDERS_FROM_ATTENDANCE_PATH = "/conta_json.html?und={unidade}&atd={atendimento}",
            CASHIER_STATUS_PATH = "/caixa/status.asp?conexao={conexaoId}&user={userId}",
            PAYMENT_METHODS_PATH = "/caixa/formas-pagamento.asp?user={userId}",
            WORK_SHIFTS_PATH = "/caixa/turnos.asp?user={userId}",
            OPEN_CASHIER_PATH = "/caixa/abrir.asp?{JSON}",
            CLOSE_CASHIER_PATH = "/caixa/fechar.asp?{JSON}",
            RETRIEVE_DOC_NON_FISCAL_PATH = "/caixa/venda-cupom.asp?lancamento={param}",
            RETRIEVE_DFE_PATH = "/caixa/fiscal.asp?lancamento={lancamentoId}",
            CASHIER_CLOSE_PRINT_PATH = "/caixa/fechamento/impressao.asp",
            CASHIER_OPEN_PRINT_PATH = "/caixa/abertura/impressao.asp",
            CLOSE_CONNECTION_PATH = "/caixa/fechar-conexao.asp?conexao={conexaoId}",
            BLOCK_ATTENDANCE_PATH = "/caixa/bloquear-atendimento.asp?atd={atendimento}",
            UNBLOCK_ATTENDANCE_PATH = "/caixa/desbloquear-atendimento.asp?atd={atendimento}",
            CASHIER_POSITION_PATH = "/caixa/posicao.asp",
            LIST_ATTENDANCE_PATH = "/atendimentos.asp?und={unidade}",
            CLOSE_SALE_PATH = "/caixa/encerrar-balcao.asp?imprimir-producao={imprimir}&json={JSON}",
            CANCEL_SALE_PATH = "/caixa/cancelar-atendimento.asp?lancamentoId={lancamentoId}&motivo={reason}&json={JSON}",
            RETRIEVE_DELIVERIES_PATH = "/deliveries.asp?unidade={unidade}",
            RETRIEVE_DELIVERY_PATH = "/delivery.asp?unidade={unidade}&lancamento={lancamentoId}",
            CLOSE_DELIVERY_SALE_PATH = "/caixa/encerrar-delivery.asp?json={JSON}";

    /**
     * Held weakly so the instance can be garbage-collected when no caller keeps it; getInstance
     * then builds a fresh one, which loses nothing because the class has no other fields.
     */
    private static WeakReference<CaixaBusiness> instance;

    public static CaixaBusiness getInstance() {
        // Covers both the first call, when the reference is still null, and a reference whose
        // object was already collected, where get() returns null.
        CaixaBusiness current = instance == null ? null : instance.get();
        if (current == null) {
            current = new CaixaBusiness();
            instance = new WeakReference<>(current);
        }
        // Returned from the local strong reference, so the new object cannot be collected between
        // its creation and the return.
        return current;
    }

    public List<Impressora> retrievePrinters(Integer unidade) {
        // A unit of 3 gives /impressoras.asp?und=3; a null unidade goes through String.valueOf and
        // is sent as und=null.
        ImpressoraResponse response = HttpUtils.urlGet(LIST_PRINTER_PATH.replace("{unidade}", String.valueOf(unidade)), ImpressoraResponse.class);
        // A null parse result becomes an immutable empty list, so callers can iterate without a
        // null check; otherwise whatever getList returns is passed on unchanged.
        if (response == null) {
            return Collections.emptyList();
        }

        return response.getList();
    }

    public List<Setor> retrieveSectors(Integer unidade) {
        SetorResponse response = HttpUtils.urlGet(LIST_SECTORS_PATH.replace("{unidade}", String.valueOf(unidade)), SetorResponse.class);
        if (response == null) {
            return Collections.emptyList();
        }

        return response.getList();
    }

    public List<ContaCorrente> retrieveAccounts(Integer userId) {
        // Same null-to-empty-list pattern as retrievePrinters, keyed by user instead of unit.
        ContaCorrenteResponse response = HttpUtils.urlGet(LIST_ACCOUNTS_PATH.replace("{userId}", String.valueOf(userId)), ContaCorrenteResponse.class);
        if (response == null) {
            return Collections.emptyList();
        }

        return response.getList();
    }

    public List<ComputadorDFE> retrieveComputersDFE() {
        // Paths without placeholders, here and in retrieveUnits, are sent exactly as declared.
        ComputadorDFEResponse response = HttpUtils.urlGet(LIST_COMPUTERS_DFE_PATH, ComputadorDFEResponse.class);
        if (response == null) {
            return Collections.emptyList();
        }

        return response.getList();
    }

    public List<Unidade> retrieveUnits() {
        UnidadeResponse response = HttpUtils.urlGet(LIST_UNITS_PATH, UnidadeResponse.class);
        if (response == null) {
            return Collections.emptyList();
        }

        return response.getList();
    }

    public Perfil retrievePerfil(Integer userId, String version) {
        // With userId 7 and version v the request is /perfil.asp?user=7&versao=v; the version text
        // is inserted without encoding.
        return HttpUtils.urlGet(PERFIL_PATH.replace("{userId}", String.valueOf(userId)).replace("{version}", version), Perfil.class);
    }

    public Perfil savePerfil(@NonNull Perfil perfil) {
        // A new profile is wrapped in a one-item DataSetList before encoding, while editPerfil
        // encodes the bare Perfil; both read the reply as a Perfil.
        return HttpUtils.urlGet(SAVE_PERFIL_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(DataSetList.ofItem(perfil))), Perfil.class);
    }

    public Perfil editPerfil(@NonNull Perfil perfil) {
        return HttpUtils.urlGet(EDIT_PERFIL_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(perfil)), Perfil.class);
    }

    public CaixaStatus retrieveStatusFromCashier(@NonNull String conexaoId, @NonNull Integer userId) {
        CaixaStatusResponse response = HttpUtils.urlGet(CASHIER_STATUS_PATH.replace("{conexaoId}", conexaoId).replace("{userId}", String.valueOf(userId)), CaixaStatusResponse.class);
        // Only the first entry of the data field list is returned; a null response, a null list or
        // an empty list all give null, so callers must check for null.
        if (response != null && response.getDataFieldList() != null && !response.getDataFieldList().isEmpty()) {
            return response.getDataFieldList().get(0);
        }

        return null;
    }

    public List<FormaPagamento> retrievePaymentMethods(@NonNull Integer userId) {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so urlGet
        // receives the full DataSetList of FormaPagamento type rather than the erased class; the
        // variable is declared raw, so the list is returned through an unchecked conversion.
        DataSetList formaPagamento = HttpUtils.urlGet(PAYMENT_METHODS_PATH.replace("{userId}", String.valueOf(userId)), new TypeToken<DataSetList<FormaPagamento>>() {
        }.getType());
        if (formaPagamento == null) {
            return Collections.emptyList();
        }

        return formaPagamento.getDataFieldList();
    }

    public TurnoCorrente retrieveWorkShifts(@NonNull Integer userId) {
        TurnoCorrente turnoCorrente = HttpUtils.urlGet(WORK_SHIFTS_PATH.replace("{userId}", String.valueOf(userId)), TurnoCorrente.class);
        // The shift data counts as usable only when a current shift is set and the shift list has
        // at least one entry; any missing part returns null instead of a partial object.
        if (turnoCorrente == null || turnoCorrente.getTurnoCorrente() == null || turnoCorrente.getTurnos() == null || turnoCorrente.getTurnos().isEmpty()) {
            return null;
        }

        return turnoCorrente;
    }

    public Caixa openCashier(@NonNull Caixa caixa) {
        // The whole Caixa is encoded into the query string, and the returned Caixa is the one
        // parsed from the server reply.
        return HttpUtils.urlGet(OPEN_CASHIER_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(caixa)), Caixa.class);
    }

    public Caixa closeCashier(@NonNull Caixa caixa) {
        // Same shape as openCashier, sent to the close endpoint.
        return HttpUtils.urlGet(CLOSE_CASHIER_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(caixa)), Caixa.class);
    }

    public List<PedidoAtendimentoDTO> getAtendimento(@NonNull Integer unidade, @NonNull Integer atendimento) {
        PedidoAtendimentoResponse pedidoAtendimentoResponse
                = HttpUtils.urlGet(LIST_ORDERS_FROM_ATTENDANCE_PATH.replace("{unidade}", String.valueOf(unidade))
                .replace("{atendimento}", String.valueOf(atendimento)), PedidoAtendimentoResponse.class);
        // A null reply gives an empty list, so an empty result does not tell a failed call apart
        // from an attendance with no orders.
        if (pedidoAtendimentoResponse == null) {
            return Collections.emptyList();
        }

        return pedidoAtendimentoResponse.getList();
    }

    public void printConferencia(List<PedidoAtendimentoDTO> pedidosAtendimento, @NonNull Context context, int atendimento, int unidade) {
        CaixaPrinter.getInstance().printConferencia(pedidosAtendimento, context, atendimento, unidade);
    }

    public PedidoPagamento registerPaymentOrder(@NonNull PedidoPagamento pedidoPagamento) {
        return HttpUtils.urlGet(REGISTER_PAYMENT_ORDER_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(pedidoPagamento)), PedidoPagamento.class);
    }

    public PedidoPagamento closeAttendance(String idEvento, String idConexao) {
        // Both ids are encoded before insertion, and the reply is read as a PedidoPagamento.
        return HttpUtils.urlGet(CLOSE_ATTENDANCE_PATH.replace("{atendimento}", HttpUtils.urlEncodeParam(idEvento))
                .replace("{conexaoId}", HttpUtils.urlEncodeParam(idConexao)), PedidoPagamento.class);
    }

    /**
     * Printing calls hand the Context and data to the CaixaPrinter singleton and return nothing,
     * so any printing outcome is left to CaixaPrinter.
     */
    public void printAberturaDoCaixa(@NonNull Context context, Caixa caixa) {
        CaixaPrinter.getInstance().printAberturaCaixa(context, caixa);
    }

    public void printFechamentoDoCaixa(@NonNull Context context, Caixa caixa) {
        CaixaPrinter.getInstance().printFechamentoCaixa(context, caixa);
    }

    public EncerrarVendaDTO retrieveDFE(String lancamentoId) {
        // Fetches the sale record for one entry id as an EncerrarVendaDTO, the same type that
        // printCupomFiscal takes as its venda argument.
        return HttpUtils.urlGet(RETRIEVE_DFE_PATH.replace("{lancamentoId}", HttpUtils.urlEncodeParam(lancamentoId)), EncerrarVendaDTO.class);
    }

    public void printCupomFiscal(@NonNull Context context, EncerrarVendaDTO venda, Boolean anexo) {
        CaixaPrinter.getInstance().printCupomFiscal(context, venda, anexo);
    }

    public void printPosicaoDoCaixa(@NonNull Context context, Caixa caixa) {
        CaixaPrinter.getInstance().printPosicaoDoCaixa(context, caixa);
    }

    public void closeConnection(String conexaoId) {
        // Void.class tells urlGet that no body is expected, and the result is discarded, so the
        // caller learns nothing about whether the close succeeded.
        HttpUtils.urlGet(CLOSE_CONNECTION_PATH.replace("{conexaoId}", HttpUtils.urlEncodeParam(conexaoId)), Void.class);
    }

    public EncerrarVendaDTO blockAttendance(Integer atendimento) {
        // The Integer is turned into text before encoding; block and unblock share this shape and
        // both read an EncerrarVendaDTO reply.
        return HttpUtils.urlGet(BLOCK_ATTENDANCE_PATH.replace("{atendimento}", HttpUtils.urlEncodeParam(String.valueOf(atendimento))), EncerrarVendaDTO.class);
    }

    public EncerrarVendaDTO unblockAttendance(Integer atendimento) {
        return HttpUtils.urlGet(UNBLOCK_ATTENDANCE_PATH.replace("{atendimento}", HttpUtils.urlEncodeParam(String.valueOf(atendimento))), EncerrarVendaDTO.class);
    }

    public Caixa printCashierOpened() {
        // Despite the print names, this method, printCashierClosed and getCashierPosition only
        // fetch a Caixa from fixed paths without parameters.
        return HttpUtils.urlGet(CASHIER_OPEN_PRINT_PATH, Caixa.class);
    }

    public Caixa printCashierClosed() {
        return HttpUtils.urlGet(CASHIER_CLOSE_PRINT_PATH, Caixa.class);
    }

    public Caixa getCashierPosition() {
        return HttpUtils.urlGet(CASHIER_POSITION_PATH, Caixa.class);
    }

    public List<AttendanceDTO> retrieveAttendances(Integer unidadeId) {
        // A plain List type token is used here instead of DataSetList, so the reply is parsed
        // directly as a list of AttendanceDTO; a null result becomes an empty list.
        List<AttendanceDTO> attendances = HttpUtils.urlGet(LIST_ATTENDANCE_PATH.replace("{unidade}", HttpUtils.urlEncodeParam(String.valueOf(unidadeId))), new TypeToken<List<AttendanceDTO>>() {
        }.getType());
        if (attendances == null) {
            return Collections.emptyList();
        }
        return attendances;
    }

    public AtendimentoBalcaoDTOResponse encerrarVendaBalcao(AtendimentoBalcaoDTO atendimentoBalcaoDTO, boolean imprimirProducao) {
        // imprimirProducao becomes the text true or false, giving for example
        // encerrar-balcao.asp?imprimir-producao=true&json= followed by the encoded DTO.
        return HttpUtils.urlGet(CLOSE_SALE_PATH.replace("{imprimir}", String.valueOf(imprimirProducao)).replace("{JSON}", HttpUtils.urlEncodeParam(atendimentoBalcaoDTO)),
                AtendimentoBalcaoDTOResponse.class);
    }

    public ContentBody cancelSale(String attendanceId, String motivo, List<Pedido> pedidos) {
        // The orders are wrapped with PedidoRequest.fromPedidos before being encoded into the {JSON}
        // slot, next to the encoded id and reason.
        return HttpUtils.urlGet(CANCEL_SALE_PATH
                        .replace("{lancamentoId}", HttpUtils.urlEncodeParam(attendanceId))
                        .replace("{reason}", HttpUtils.urlEncodeParam(motivo))
                        .replace("{JSON}", HttpUtils.urlEncodeParam(PedidoRequest.fromPedidos(pedidos)))
                , ContentBody.class);
    }

    public VendaCupomDTO retrieveDOCNonFiscal(String lancamentoId) {
        // The entry id fills the template's {param} token after encoding.
        return HttpUtils.urlGet(RETRIEVE_DOC_NON_FISCAL_PATH.replace("{param}", HttpUtils.urlEncodeParam(lancamentoId)),
                VendaCupomDTO.class);
    }

    public List<AtendimentoDelivery> retrieveDeliveries(Integer unidadeId) {
        // Same null-to-empty-list handling as retrieveAttendances, with unidadeId inserted through
        // String.valueOf without encoding.
        List<AtendimentoDelivery> deliveries = HttpUtils.urlGet(RETRIEVE_DELIVERIES_PATH.replace("{unidade}", String.valueOf(unidadeId)), new TypeToken<List<AtendimentoDelivery>>() {
        }.getType());
        if (deliveries == null) {
            return Collections.emptyList();
        }
        return deliveries;
    }

    public AtendimentoDelivery retrieveDelivery(Integer unidadeId, String attendanceId) {
        // Here unidadeId is passed to urlEncodeParam as the Integer itself, while the attendance
        // id is passed as text.
        return HttpUtils.urlGet(RETRIEVE_DELIVERY_PATH.replace("{unidade}", HttpUtils.urlEncodeParam(unidadeId)).replace("{lancamentoId}", HttpUtils.urlEncodeParam(attendanceId)), AtendimentoDelivery.class);
    }

    public ContentBody encerrarVendaDelivery(AtendimentoDeliveryDTORequest atendimentoDeliveryDTORequest) {
        // The delivery request DTO is encoded into the json query parameter, and the reply is read
        // as a generic ContentBody.
        return HttpUtils.urlGet(CLOSE_DELIVERY_SALE_PATH.replace("{JSON}", HttpUtils.urlEncodeParam(atendimentoDeliveryDTORequest)), ContentBody.class);
    }
}
