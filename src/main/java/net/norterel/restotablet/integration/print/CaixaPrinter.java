/*
 * Formats restaurant documents for a receipt printer: a table bill, cash-register opening, closing
 * and position reports, fiscal receipts in two layouts, kitchen production tickets and a
 * non-fiscal sale receipt. Each printing path creates a PrinterBuilder for the context and binds
 * an anonymous Printer.PrinterAction. Its execute method calls initializePrinter, emits lines
 * through the private helpers below, and calls finishPrinter in a finally block. Failures inside
 * execute are logged or shown as toasts, and the fiscal path also reports them to Crashlytics and
 * the app log; onError only shows a toast. The class holds no mutable state besides its weakly
 * cached instance, so helpers receive everything as arguments.
 */
package net.norterel.restotablet.integration.print;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.log.LogHandlerHelper_;
import net.norterel.restotablet.log.LogType;
import net.norterel.restotablet.mvc.model.Cabecalho;
import net.norterel.restotablet.mvc.model.CabecalhoProducao;
import net.norterel.restotablet.mvc.model.Caixa;
import net.norterel.restotablet.mvc.model.Dest;
import net.norterel.restotablet.mvc.model.DocumentoFiscal;
import net.norterel.restotablet.mvc.model.Emit;
import net.norterel.restotablet.mvc.model.EncerrarVendaDTO;
import net.norterel.restotablet.mvc.model.Endereco;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.Ide;
import net.norterel.restotablet.mvc.model.Impressao;
import net.norterel.restotablet.mvc.model.ImpressaoProducao;
import net.norterel.restotablet.mvc.model.InfProt;
import net.norterel.restotablet.mvc.model.Memorando;
import net.norterel.restotablet.mvc.model.Mp;
import net.norterel.restotablet.mvc.model.MsgFisco;
import net.norterel.restotablet.mvc.model.PagamentoFiscal;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.PedidoVendaCupomDTO;
import net.norterel.restotablet.mvc.model.PosicaoFinanceira;
import net.norterel.restotablet.mvc.model.Produtos;
import net.norterel.restotablet.mvc.model.ProdutosProducao;
import net.norterel.restotablet.mvc.model.SaldoInicial;
import net.norterel.restotablet.mvc.model.Total;
import net.norterel.restotablet.mvc.model.Valor;
import net.norterel.restotablet.mvc.model.ValorDeConferencia;
import net.norterel.restotablet.mvc.model.Venda;
import net.norterel.restotablet.mvc.model.VendaCupomDTO;
import net.norterel.restotablet.mvc.model.VendaLiquida;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.utils.ConfiguracoesUtils;
import net.norterel.restotablet.utils.JsonHelper;
import net.norterel.restotablet.utils.NumberFormatUtil;

/**
 * Classe para facilitar a integração com a impressora
 */
public class CaixaPrinter {
    /**
     * Footer text printed centred at the end of production tickets and of the non-fiscal receipt.
     */
    private static final String SITE_FOOTER = "www.vendor.example";
    /**
     * Weak cache for getInstance; once nothing else references the instance, the garbage collector
     * may clear it, and a new one is created on the next call.
     */
    private static WeakReference<CaixaPrinter> instance;

    /**
     * Returns the cached printer while it is still reachable, otherwise builds and caches a new
     * one. Since CaixaPrinter keeps no per-instance state, a replacement behaves exactly like the
     * cleared instance.
     */
    public static CaixaPrinter getInstance() {
        CaixaPrinter printer = instance == null ? null : instance.get();
        if (printer == null) {
            printer = new CaixaPrinter();
            instance = new WeakReference<>(printer);
        }
        return printer;
    }


    /**
     * Prints the bill for one service. Header fields, totals and the per-person share come from
     * the first element of orderItems only; every element, the first included, is then printed as
     * an item line. numPessoas and numPagantes of 0 print as 1, and any numPagantes below 2
     * divides the total by 1.
     */
    public void printConferencia(List<PedidoAtendimentoDTO> orderItems, final Context context, final int numPessoas,
                                 final int numPagantes) {

        final PrinterBuilder printerBuilder = PrinterBuilder.create(context);
        // The printing steps live in the action handed to bind; execute runs initialization,
        // output and finishPrinter in that order.
        printerBuilder.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printerBuilder.initializePrinter();
                    // header
                    String nomeFantasia = ConfiguracoesUtils.getConfig_LicencaValor(context, "Nome");


                    printerBuilder.printCenter(nomeFantasia);
                    printerBuilder.printCenter("ATENDIMENTO");

                    String userName = ConfiguracoesUtils.getConfig_Usuario(context);

                    // Marks the first loop pass, the only one that reads the totals and prints the
                    // header and column titles.
                    Boolean firstRun = true;
                    String dataHora = null;
                    String atendimento = null;
                    String lancamentoId = null;
                    String subtotal = null;
                    String taxa = null;
                    String desconto = null;
                    String adiantamento = null;
                    String permanencia = null;
                    BigDecimal total;
                    // Stays 0.0 when orderItems is empty; the footer strings also stay null in
                    // that case, and the header block is never printed.
                    Double valorPessoa = 0.0;
                    String totalAPagar = null;
                    for (PedidoAtendimentoDTO orderItem : orderItems) {
                        if (firstRun) {
                            firstRun = false;
                            dataHora = orderItem.getDataHora();
                            atendimento = orderItem.getAtendimento();
                            lancamentoId = orderItem.getLancamentoId();
                            // BigDecimal division with DECIMAL128 avoids ArithmeticException on
                            // non-terminating quotients. Example: a total of 100.00 with 3 payers
                            // gives 33.333..., which printQtyPeople later renders as 33.33; with 0
                            // or 1 payer the share equals the total.
                            total = BigDecimal.valueOf(orderItem.getTotal());
                            subtotal = NumberFormatUtil.formatNumber(orderItem.getSubtotal());
                            int size = numPagantes > 1 ? numPagantes : 1;
                            valorPessoa = total.divide(new BigDecimal(size), MathContext.DECIMAL128).doubleValue();
                            totalAPagar = NumberFormatUtil.formatNumber(orderItem.getTotalAPagar());
                            taxa = NumberFormatUtil.formatNumber(orderItem.getTaxa());
                            desconto = NumberFormatUtil.formatNumber(orderItem.getDesconto());
                            adiantamento = NumberFormatUtil.formatNumber(orderItem.getAdiantamento());
                            // Built from the hour and minute fields; for example, 1 and 25 give "1
                            // horas e 25 minutos".
                            permanencia = orderItem.getHoras() + " horas e " + orderItem.getMinutos() + " minutos";

                            // Dados
                            printerBuilder.printLeft("Data: " + dataHora)
                                    .printLeft("Atendimento: " + atendimento)
                                    .printLeft("Lancamento: " + lancamentoId)
                                    .printLeft("Atendente...: " + userName);
                            printerBuilder.printFilledLine();

                            // Titulo
                            printerBuilder.printMultiColumn("Produto", 2, "QDE\t Preco", 1, "Prco Total", 1);
                        }
                        // Runs for every element, including the first, after the header block, so
                        // the first item appears under the column titles.
                        printItemsLine(printerBuilder, orderItem);

                    }
                    printerBuilder.printFilledLine();

                    // Receives the formatted strings captured from the first element; they are all
                    // null when the list was empty.
                    printItemsFooter(printerBuilder, totalAPagar, subtotal, taxa, desconto, adiantamento);
                    printerBuilder.printFilledLine();

                    // Counts list entries, not the sum of their quantities, so three lines of two
                    // units each print 3.
                    printerBuilder.printLeft("Quantidade de itens: " + String.valueOf(orderItems.size()));
                    printQtyPeople(numPessoas, numPagantes, valorPessoa, printerBuilder);

                    printerBuilder.printLeft("Permanencia: " + permanencia);
                    printerBuilder.printLeft("Atendente...: " + userName);
                    printerBuilder.printLeft("Responsavel pela impressao: " + userName);
                    printerBuilder.printStep(4);


                } catch (Exception pe) {
                    // Any exception during output is logged and shown as a toast instead of
                    // propagating out of execute.
                    Log.e("SSResto", "", pe);
                    SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
                } finally {
                    // Runs after success or failure, so each initializePrinter in this action is
                    // paired with a finishPrinter.
                    printerBuilder.finishPrinter();
                }
            }

            // Reports a PrintException from the printer layer and includes its message in the
            // toast.
            public void onError(PrintException e) {
                SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Prints one item row: code and name in the first column, quantity and unit price separated by
     * a tab in the second, and the line total from getTotalUn in the third.
     */
    private void printItemsLine(PrinterBuilder printerBuilder, PedidoAtendimentoDTO orderItem) {
        String vlrUnitario = NumberFormatUtil.formatNumber(orderItem.getPreco());
        String vlrYotal = NumberFormatUtil.formatNumber(orderItem.getTotalUn());
        printerBuilder.printMultiColumn(orderItem.getProdutoID() + " " + orderItem.getProdutoNome(), 2, orderItem.getQuantidade() + "\t" + vlrUnitario, 1, vlrYotal, 1);
    }

    /**
     * Prints the totals block. Subtotal and total always print; advance, discount and tip print
     * only when their formatted text is non-null and differs from "0,00", so the check relies on
     * NumberFormatUtil rendering zero exactly that way.
     */
    private void printItemsFooter(PrinterBuilder printerBuilder, String totalAPagar, String subtotal, String taxa, String desconto, String adiantamento) {

        printerBuilder.printRight("Subtotal: " + subtotal);

        if (adiantamento != null && !adiantamento.equals("0,00")) {
            printerBuilder.printRight("Adiantamentos(s): " + adiantamento);
        }

        if (desconto != null && !desconto.equals("0,00")) {
            printerBuilder.printRight("Desconto(s): " + desconto);
        }

        if (taxa != null && !taxa.equals("0,00")) {
            printerBuilder.printRight("GORJETA: " + taxa);
        }

        printerBuilder.printTwoColumnsBold("Total.................", " = " + totalAPagar);
    }

    /**
     * Imprime quantidades de pessoas e a divisão
     */
    private void printQtyPeople(int numPessoas, int pagantes, double valorPessoa, PrinterBuilder printerBuilder) {
        // Zero counts print as 1, matching the divisor used for valorPessoa when there are no
        // payers. The share is formatted with DecimalFormat "0.00", so 33.3333 becomes 33.33,
        // using the default locale's decimal separator.
        printerBuilder.printLeft("Total pessoas: " + String.valueOf(numPessoas == 0 ? 1 : numPessoas))
                .printLeft("Total pessoas pagantes: " + String.valueOf(pagantes == 0 ? 1 : pagantes))
                .printLeft("Total por pessoa: " + (new DecimalFormat("0.00")).format(valorPessoa));
    }

    /**
     * Opening and closing print the same layout from the register's Impressao; caixa must not be
     * null.
     */
    public void printAberturaCaixa(final Context context, final Caixa caixa) {
        printAberturaFechamentoCaixa(context, caixa.getImpressao());

    }

    public void printFechamentoCaixa(final Context context, final Caixa caixa) {
        printAberturaFechamentoCaixa(context, caixa.getImpressao());
    }

    /**
     * Does nothing, without any message, when impressao is null. Otherwise prints the header, the
     * financial position and the conference values in that order, and each section helper skips
     * itself when its own part is absent.
     */
    private void printAberturaFechamentoCaixa(final Context context, final Impressao impressao) {

        if (impressao == null) {
            return;
        }
        final PrinterBuilder printerBuilder = PrinterBuilder.create(context);
        printerBuilder.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printerBuilder.initializePrinter();
                    // header
                    printCabecalho(printerBuilder, impressao);
                    // Posicao do financeiro
                    printPosicaoFinanceira(printerBuilder, impressao.getPosicaoFinanceira());
                    // Imprime a conferencia
                    printValoresDeConferencia(printerBuilder, impressao);
                    printerBuilder.printStep(4);

                } catch (Exception pe) {
                    SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
                } finally {
                    printerBuilder.finishPrinter();
                }
            }

            public void onError(PrintException e) {
                SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Prints the trade name and a bold centred title followed by a rule; skipped entirely when
     * there is no Cabecalho.
     */
    private void printCabecalho(PrinterBuilder printerBuilder, Impressao impressao) {
        if (impressao.getCabecalho() == null) {
            return;
        }
        Cabecalho cabecalho = impressao.getCabecalho();
        printerBuilder.printLeft(cabecalho.getNomeFantasia());
        printerBuilder.printCenterBold(cabecalho.getTitulo());
        printerBuilder.printFilledLine();

    }

    /**
     * Prints the starting balances, then net sales. The saldo inicial list is iterated without a
     * null check, so it must be present whenever a PosicaoFinanceira is. When net sales are null
     * or empty, the method returns after the balances, so neither the VENDA LIQUIDA title nor its
     * total line prints.
     */
    private void printPosicaoFinanceira(PrinterBuilder printerBuilder, PosicaoFinanceira posicaoFinanceira) {
        if (posicaoFinanceira == null) {
            return;
        }
        // Titulo
        printerBuilder.printCenter("POSICAO FINANCEIRA");
        printerBuilder.printMultiColumn("Descricao", "", "Valor");
        printerBuilder.printFilledLine();

        // Saldo inicial
        printerBuilder.printLeft(">SALDO INICIAL");

        for (SaldoInicial saldoInicial : posicaoFinanceira.getSaldoInicial()) {
            // Each starting balance prints its description with its BigDecimal value converted
            // through doubleValue before formatting.
            printerBuilder.printMultiColumn(saldoInicial.getDescricao(), "", NumberFormatUtil.formatNumber(saldoInicial.getValorInicial().doubleValue()));
        }
        printerBuilder.printStep(1);

        // Venda liquida
        VendaLiquida vendaLiquida = posicaoFinanceira.getVendaLiquida();

        if (vendaLiquida == null || vendaLiquida.getVendas() == null || vendaLiquida.getVendas().isEmpty()) {
            return;
        }
        printerBuilder.printLeft("VENDA LIQUIDA");

        for (Venda venda : vendaLiquida.getVendas()) {
            String vlVenda = NumberFormatUtil.formatNumber(venda.getValorVendido().doubleValue());
            // Each sale row shows the description, the amount sold and the share formatted by
            // formatPercentage.
            String perc = NumberFormatUtil.formatPercentage(venda.getPercentualVendido());
            printerBuilder.printMultiColumn(venda.getDescricao(), 3, vlVenda, 1, perc, 1);
        }
        // The closing row leaves the percentage column empty.
        printerBuilder.printMultiColumn("TOTAL VENDA LIQUIDA", 3, NumberFormatUtil.formatNumber(vendaLiquida.getTotalVendaLiquida()), 1, "", 1);

    }

    /**
     * Prints one row per payment method. The description and the system value share the first
     * column, separated by a tab, followed by the informed value and the difference. A missing
     * informed value or difference prints as "-".
     */
    private void printValoresDeConferencia(PrinterBuilder printerBuilder, Impressao impressao) {
        if (impressao.getValoresDeConferencia() == null) {
            return;
        }
        printerBuilder.printStep(1);
        ValorDeConferencia valoresDeConferencia = impressao.getValoresDeConferencia();
        printerBuilder.printCenter("VALORES DE CONFERENCIA");
        printerBuilder.printMultiColumn("Forma \tVl sistma", 2, "Vl info", 1, "Diferença", 1);
        printerBuilder.printFilledLine();

        String vLInfo = null;
        String vlDiferenca = null;
        // vLInfo and vlDiferenca are reset to "-" on every pass, so a row never inherits the
        // previous row's values.
        for (Valor valor : valoresDeConferencia.getValores()) {
            vLInfo = "-";
            vlDiferenca = "-";
            if (valor.getVlInfo() != null) {
                vLInfo = NumberFormatUtil.formatNumber(valor.getVlInfo());
            }
            if (valor.getVlDiferenca() != null) {
                vlDiferenca = NumberFormatUtil.formatNumber(valor.getVlDiferenca());
            }

            printerBuilder.printMultiColumn(valor.getDescricao() + " \t" + NumberFormatUtil.formatNumber(valor.getValorReal()), 2, vLInfo, 1, vlDiferenca, 1);
        }

        printerBuilder.printFilledLine();
        // The total row prints only when totalVlReal is set; the rule above prints either way.
        if (valoresDeConferencia.getTotalVlReal() == null) {
            return;
        }

        // Columns of the total row: totalGeral beside the label, then totalVlReal, then
        // totalVlFinal.
        printerBuilder.printMultiColumn("Total \t" + NumberFormatUtil.formatNumber(valoresDeConferencia.getTotalGeral())
                , 2
                , NumberFormatUtil.formatNumber(valoresDeConferencia.getTotalVlReal())
                , 1
                , NumberFormatUtil.formatNumber(valoresDeConferencia.getTotalVlFinal())
                , 1);

    }


    /**
     * Prints a fiscal receipt for a closed sale: the SAT layout when cfe is true, the NFC-e layout
     * otherwise. A null DTO prints nothing. cfe is unboxed inside the try, so a null flag surfaces
     * as a reported print failure instead of escaping execute.
     */
    public void printCupomFiscal(final Context context, final EncerrarVendaDTO encerramentoVendaDto, final Boolean cfe) {

        if (encerramentoVendaDto == null) {
            return;
        }
        final PrinterBuilder printerBuilder = PrinterBuilder.create(context);
        printerBuilder.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printerBuilder.initializePrinter();

                    if (cfe) {
                        printCfe(encerramentoVendaDto, printerBuilder);
                    } else {
                        printNcfe(encerramentoVendaDto, printerBuilder);
                    }

                    printerBuilder.printStep(4);

                } catch (Exception pe) {
                    Log.e("SSResto", "Error while print Fiscal...", pe);
                    SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.\n" + pe.getMessage(), Toast.LENGTH_LONG).show();
                    // Builds a report from the exception message and each nested cause message,
                    // one per line. Example: a wrapper around an IOException yields the wrapper's
                    // message, then a newline and the IOException's message.
                    StringBuilder sb = new StringBuilder();
                    sb.append(pe.getMessage());
                    // Percorre a cadeia de causas
                    Throwable cause = pe;
                    // The do-while moves to the cause before testing it, so pe's own message,
                    // already appended, is not repeated; the loop stops at the first null cause.
                    do {
                        cause = cause.getCause();
                        if (cause != null) {
                            sb.append("\n").append(cause.getMessage());
                        }
                    } while (cause != null);
                    // Appends the exception as serialized by JsonHelper, then its toString, after
                    // the cause chain.
                    String erro = sb.append("\nJSON: ").append(JsonHelper.serialize(pe)).append("\n" +
                            "Exception.toString: ").append(pe.toString()).toString();
                    Crashlytics.log("Print FISCAL Fail\n" + erro);
                    Crashlytics.logException(pe);

                    // The referent is written into the shared PRINT_FAIL constant and the log call
                    // right after uses that constant, so the two calls must stay together and in
                    // this order.
                    LogType.PRINT_FAIL.setReferent(erro);
                    LogHandlerHelper_.getInstance_(context).log(LogType.PRINT_FAIL);
                } finally {
                    // Runs even when reporting the failure throws, so the printer is always
                    // finished.
                    printerBuilder.finishPrinter();
                }
            }

            // Shows a PrintException from the printer layer together with its message.
            public void onError(PrintException e) {
                SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    //
    // Imprime nota fiscal de consumidor
    //
    private void printNcfe(EncerrarVendaDTO encerramentoVendaDto, PrinterBuilder printerBuilder) {
        // Only the consumer and the memo may be missing. Any other missing part throws inside printCupomFiscal's try
        // and is reported as a print failure, possibly after part of the receipt has already
        // printed.
        DocumentoFiscal documentoFiscal = encerramentoVendaDto.getDocumentoFiscal();
        // These reads run before anything prints, so a null DocumentoFiscal fails before any
        // output starts.
        PagamentoFiscal pagamentoFiscal = documentoFiscal.getPagamento();
        Memorando memorando = documentoFiscal.getMemorando();
        Ide ide = documentoFiscal.getIde();
        InfProt infProt = documentoFiscal.getInfProt();
        Dest dest = documentoFiscal.getDest();
        // The consumer address is read only through an existing consumer; it stays null when dest
        // is null.
        Endereco endereco = dest != null ? dest.getEndereco() : null;
        // Header
        printCabecalhoNfce(printerBuilder, documentoFiscal);


        // Column header for the product rows printed next.
        printerBuilder.printTwoColumns("#COD DESC QTD UN VUNT", 2, "VTOT", 1);

        //Produtos
        printProdutosCupomFiscal(printerBuilder, documentoFiscal);

        //Total geral
        printerBuilder.printTwoColumnsBold("TOTAL R$", 2, NumberFormatUtil.formatNumber(documentoFiscal.getTotal().getTotalIcms().getValorNf()), 1);

        //Formas de pagamento
        printerBuilder.printMultiColumn("FORMA DE PGTO", 2, "", 1, "VALOR PG", 1);
        // Each payment method prints with its value, then the change amount prints on its own row.
        printFormasPagamento(printerBuilder, pagamentoFiscal);
        printerBuilder.printMultiColumn("Troco", "", NumberFormatUtil.formatNumber(pagamentoFiscal.getTroco()));

        // Rodapé da nota
        printerBuilder.printStep(1);
        // Access-key footer: the query URL from Ide, then the access key from the authorization
        // protocol.
        printerBuilder.printCenterBold("Consulte pela Chave de Acesso em");
        printerBuilder.printCenter(ide.getUrlChave());
        printerBuilder.printCenter(infProt.getChaveNfe());
        // The consumer's CPF and address print only when a Dest exists, and the address comes from
        // that Dest.
        if (dest != null) {
            printerBuilder.printCenterBold("CONSUMIDOR - CPF " + dest.getCpf());
            printerBuilder.printLeft(endereco.getLogradouro() + " " + endereco.getNumero() + " " + endereco.getBairro() + " " + endereco.getMunicipio());
        }

        // NFC-e number, series, issue date and time, followed by the authorization protocol and
        // its timestamp.
        printerBuilder.printCenterBold("NFC-e nº " + ide.getNumeroNotaFiscal() + " Serie " + ide.getSerie() + " " + ide.getDataEmissao() + " " + ide.getHoraEmissao());
        printerBuilder.printCenterBold("Protocolo de Autorizacao: " + infProt.getProtocolNumber());
        printerBuilder.printCenterBold("Data de Autorizacao " + infProt.getDataHoraRecibo());

        // Qr code
        printerBuilder.printQrCode(ide.getQrCode());

        // Obeservaçoes de memorado.
        if (memorando != null) printerBuilder.printLeft(memorando.getInfCpl());
        // Fixed closing line after the QR code and the optional memo note.
        printerBuilder.printCenter("http://www.vendor.example");

    }

    /**
     * NFC-e header: trade name in bold, then CNPJ with the legal name, the address, phone and
     * state registration, chained on the builder and ending with a one-step gap.
     */
    private void printCabecalhoNfce(PrinterBuilder printerBuilder, DocumentoFiscal documentoFiscal) {
        Emit emit = documentoFiscal.getEmit();
        Endereco endereco = emit.getEndereco();
        printerBuilder.printCenterBold(emit.getFantasia())
                .printCenter("CNPJ: " + emit.getCnpj() + " " + emit.getNome())
                .printCenter(endereco.getLogradouro() + " " + endereco.getNumero() + " " + endereco.getBairro() + " " + endereco.getMunicipio())
                .printCenter("Telefone:" + emit.getFone() + " I.E.: " + emit.getIe())
                .printStep(1);

    }

    //
    // Imprime nota fiscal SAT
    //
    private void printCfe(EncerrarVendaDTO encerramentoVendaDto, PrinterBuilder printerBuilder) {

        // Besides totals and payments, this layout reads Ide and the emitter; the memo is optional
        // here as well.
        DocumentoFiscal documentoFiscal = encerramentoVendaDto.getDocumentoFiscal();
        PagamentoFiscal pagamentoFiscal = documentoFiscal.getPagamento();
        Memorando memorando = documentoFiscal.getMemorando();
        Ide ide = documentoFiscal.getIde();

        // Header
        printCabecalhoCfe(printerBuilder, documentoFiscal);
        // titulo dos items
        printerBuilder.printTwoColumns("#COD DESC QTD UN VUNT", 2, "VTOT", 1);
        //Produtos
        printProdutosCupomFiscal(printerBuilder, documentoFiscal);
        // Kept for the tax estimate line below. The SAT total uses getValorCfe, while NFC-e uses
        // the ICMS total.
        Total total = documentoFiscal.getTotal();
        printerBuilder.printTwoColumnsBold("TOTAL R$", 2, NumberFormatUtil.formatNumber(total.getValorCfe()), 1);

        printFormasPagamento(printerBuilder, pagamentoFiscal);

        // Change amount, printed right after the payment rows.
        printerBuilder.printMultiColumn("Troco", "", NumberFormatUtil.formatNumber(pagamentoFiscal.getTroco()));
        //Msg
        printerBuilder.printStep(1);
        // Each fiscal message prints as field, hyphen, text; this block is skipped when there is
        // no memo.
        if (memorando != null) {
            for (MsgFisco msgFisco : memorando.getMsgFisco()) {
                printerBuilder.printLeft(msgFisco.getCampo() + "-" + msgFisco.getTexto());
            }
        }
        printerBuilder.printFilledLine();
        printerBuilder.printLeft("OVSERVACOES DO CONTRIBUINTE");

        // Taxpayer notes are split on semicolons, with one printed line per part, so "Mesa 4;Sem
        // gelo" prints Mesa 4 and Sem gelo separately. A null, empty or whitespace-only note
        // prints nothing under the heading.
        if (memorando != null && memorando.getInfCpl() != null && !memorando.getInfCpl().trim().isEmpty()) {
            String[] observacoes = memorando.getInfCpl().split(";");
            for (String obs : observacoes) {
                printerBuilder.printLeft(obs);
            }
        }


        // Tax estimate under Law 12.741/2012, formatted with formatCurrency rather than
        // formatNumber.
        String vApproxTributos = NumberFormatUtil.formatCurrency(total.getVCFeLei12741());
        printerBuilder.printLeft("Valor aproximado dos tributos deste cupom " + vApproxTributos + " (conforme Lei Fed. 12.741/2012)");
        printerBuilder.printFilledLine();

        // SAT serial number from Ide, then the issue date and time.
        printerBuilder.printCenter("SAT No. " + ide.getSerieSat());
        printerBuilder.printCenter(ide.getDataEmissao() + " " + ide.getHoraEmissao());
        // The same codigoBarras string prints as text here and as a barcode below.
        printerBuilder.printCenter(documentoFiscal.getCodigoBarras());
        printerBuilder.printFilledLine();
        // Codigo de barras
        printerBuilder.printBarCode(documentoFiscal.getCodigoBarras());
        // QR code content comes from Ide, as in the NFC-e layout.
        printerBuilder.printQrCode(ide.getQrCode());

        printerBuilder.printCenter("Consulte o QR code por um leitor QR code disponivel na AppStore(Apple) e PlayStore(Android)");
        printerBuilder.printFilledLine();
        printerBuilder.printCenter("Empresa Exemplo");
        printerBuilder.printCenter("http://www.vendor.example");

    }


    /**
     * SAT header: trade name, legal name, the address joined with hyphens before municipality and
     * postal code, CNPJ, then the fixed title between two rules.
     */
    private void printCabecalhoCfe(PrinterBuilder printerBuilder, DocumentoFiscal documentoFiscal) {
        Emit emit = documentoFiscal.getEmit();
        Endereco endereco = emit.getEndereco();

        // Header
        printerBuilder.printCenterBold(emit.getFantasia());
        printerBuilder.printCenter(emit.getNome());
        printerBuilder.printCenter(endereco.getLogradouro() + " " + endereco.getNumero() + " " + endereco.getBairro() + "-" + endereco.getMunicipio() + "-" + endereco.getCep());
        printerBuilder.printCenter("CNPJ:" + emit.getCnpj());
        printerBuilder.printFilledLine();
        printerBuilder.printCenterBold("CUPOM FISCAL ELETRONICO - SAT");
        printerBuilder.printFilledLine();

    }

    /**
     * Prints one row per product. A null or empty list prints nothing, which leaves only the
     * column header above.
     */
    private void printProdutosCupomFiscal(PrinterBuilder printerBuilder, DocumentoFiscal documentoFiscal) {
        List<Produtos> produtos = documentoFiscal.getProdutos();

        if (produtos == null || produtos.isEmpty()) {
            return;
        }

        for (Produtos produto : produtos) {
            // The unit value is concatenated as returned, while the item value on the right goes
            // through formatNumber.
            printerBuilder.printTwoColumns(produto.getCodigoProduto() + " " + produto.getDescricao() + " " + produto.getQuantidade() + " " + produto.getUnidadeMedida() + " " + produto.getValorUnitario(), 2, NumberFormatUtil.formatNumber(produto.getValorItem()), 1);
        }

    }

    /**
     * Prints each payment method with its formatted value; getMp is iterated without a null check,
     * so it must return a list.
     */
    private void printFormasPagamento(PrinterBuilder printerBuilder, PagamentoFiscal pagamentoFiscal) {
        for (Mp mp : pagamentoFiscal.getMp()) {
            printerBuilder.printTwoColumns(mp.getProductDescription(), NumberFormatUtil.formatNumber(mp.getProductValue()));
        }

    }

    /**
     * Prints the current register position with the same sections as opening and closing. The
     * Impressao is read before binding, so a null Caixa throws in the caller and a null Impressao
     * prints nothing.
     */
    public void printPosicaoDoCaixa(final Context context, final Caixa caixa) {
        final Impressao impressao = caixa.getImpressao();
        if (impressao == null) {
            return;
        }
        final PrinterBuilder printerBuilder = PrinterBuilder.create(context);
        printerBuilder.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printerBuilder.initializePrinter();

                    // header
                    printCabecalho(printerBuilder, impressao);
                    // Posicao do financeiro
                    printPosicaoFinanceira(printerBuilder, impressao.getPosicaoFinanceira());
                    // Imprime a conferencia
                    printValoresDeConferencia(printerBuilder, impressao);

                    printerBuilder.printStep(4);

                } catch (Exception pe) {
                    SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
                } finally {
                    printerBuilder.finishPrinter();
                }
            }

            public void onError(PrintException e) {
                SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Prints one kitchen ticket per ImpressaoProducao, in argument order, all within one
     * initialize and finish pair. Products flagged to print separately are left off the main
     * ticket and each gets its own ticket afterwards with the same header. Example: items A, B
     * (separate) and C give a ticket with A and C, then a ticket with B.
     */
    public void printProducao(final Context context, final ImpressaoProducao... impressoesProducao) {
        final PrinterBuilder printerBuilder = PrinterBuilder.create(context);
        printerBuilder.bind(new Printer.PrinterAction() {
            // Repeats header, one product and footer for each separated product, so each one forms
            // its own ticket.
            private void printProducaoProdsSeparado(PrinterBuilder printerBuilder, CabecalhoProducao cabecalhoProducao, List<ProdutosProducao> produtosProducaoSeparados) {
                for (ProdutosProducao produtosProducao : produtosProducaoSeparados) {
                    printCabecalhoProducao(printerBuilder, cabecalhoProducao);
                    printProdutoProducao(printerBuilder, produtosProducao);
                    printFooterProducao(printerBuilder);
                }
            }

            @Override
            public void execute() {
                try {
                    printerBuilder.initializePrinter();
                    // Varre cada item do documento de produçao para imprimir.
                    for (ImpressaoProducao impressaoProducao : impressoesProducao) {
                        // The header is printed before the product list is scanned, so it heads
                        // the main ticket even when every product is separate.
                        printCabecalhoProducao(printerBuilder, impressaoProducao.getCabecalhoProducao());
                        List<ProdutosProducao> produtosProducaoSeparados = printProdutosProducao(printerBuilder, impressaoProducao);

                        // The footer closes the main ticket before the separated products start;
                        // if every product is separate, the main ticket holds only the header and
                        // footer.
                        printFooterProducao(printerBuilder);

                        // SOlicitaçao de produtos separados para impressao de documento isolado
                        printProducaoProdsSeparado(printerBuilder, impressaoProducao.getCabecalhoProducao(), produtosProducaoSeparados);
                    }

                } catch (Exception e) {
                    Log.e("SSResto", "Erro while print production doc.", e);
                    Toast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
                } finally {
                    printerBuilder.finishPrinter();
                }
            }

            public void onError(PrintException e) {
                SSToast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Ends a ticket with a one-step gap, the centred footer text, then five steps.
     */
    private void printFooterProducao(PrinterBuilder printerBuilder) {
        printerBuilder.printStep(1);
        printerBuilder.printCenter(SITE_FOOTER);
        printerBuilder.printStep(5);
    }

    /**
     * Ticket header. The password line in big bold type appears only when senha is non-blank,
     * followed by the service description, the order number with the user, and the sector with the
     * date and time.
     */
    private void printCabecalhoProducao(PrinterBuilder printerBuilder, CabecalhoProducao cabecalhoProducao) {
        if (cabecalhoProducao.getSenha() != null && !cabecalhoProducao.getSenha().trim().isEmpty()) {
            printerBuilder.printCenterBigBold("******> SENHA: " + cabecalhoProducao.getSenha() + " <******");
        }

        // Atendimento
        printerBuilder.printCenterBigBold(cabecalhoProducao.getDescricaoAtendimento());
        // Dados pedido
        printerBuilder.printTwoColumns("PE: " + cabecalhoProducao.getPedido(), cabecalhoProducao.getUsuario());

        printerBuilder.printTwoColumns(cabecalhoProducao.getSetor(), cabecalhoProducao.getDataHora());
        printerBuilder.printFilledLine();

    }

    /**
     * Prints the products not flagged imprimirSeparado, in list order, and returns the flagged
     * ones in their original order for separate tickets. The list from getProdutosProducao must
     * not be null.
     */
    private List<ProdutosProducao> printProdutosProducao(PrinterBuilder printerBuilder, ImpressaoProducao impressao) {

        List<ProdutosProducao> produtosProducao = impressao.getProdutosProducao();

        List<ProdutosProducao> produtosProducaoSeparados = new ArrayList<>();
        for (ProdutosProducao produtosProducao1 : produtosProducao) {
            if (!produtosProducao1.isImprimirSeparado()) {
                printProdutoProducao(printerBuilder, produtosProducao1);
            } else {
                produtosProducaoSeparados.add(produtosProducao1);
            }
        }
        return produtosProducaoSeparados;

    }

    /**
     * Product line: code and description in bold with the formatted quantity, then side items and
     * notes, then a rule.
     */
    private void printProdutoProducao(PrinterBuilder printerBuilder, ProdutosProducao produtosProducao1) {
        // Nome do produto
        printerBuilder.printTwoColumnsBold(produtosProducao1.getCodigo() + " - " + produtosProducao1.getDescricao(), produtosProducao1.getQdeFormatada());

        printRotulosProdutoProducao(printerBuilder, "   ACOMPANHAMENTO(S): ", produtosProducao1.getAcompanhamentos());
        printRotulosProdutoProducao(printerBuilder, "   OBS: ", produtosProducao1.getObservacoes());

        printerBuilder.printFilledLine();
    }

    /**
     * Lista o tros rotulos dos produtos: ACOMPANHAMENTO || OBSERVACOES
     *
     * @param printerBuilder  - printer
     * @param tipoRotulo - tipo do rotulo
     * @param rotulos  - lista de rotulos
     */
    private void printRotulosProdutoProducao(PrinterBuilder printerBuilder, String tipoRotulo, List<String> rotulos) {
        // Nothing prints for a null or empty list, not even the prefix.
        if (rotulos == null || rotulos.isEmpty()) {
            return;
        }

        // Para um acompanhamento não pula linha
        if (rotulos.size() == 1) {
            // A single label shares the line with its prefix, for example "   OBS: sem cebola".
            printerBuilder.printLeft(tipoRotulo + rotulos.get(0));
            return;
        }
        // Para muitos acompanhamentos pula linha
        printerBuilder.printLeft(tipoRotulo);
        // With several labels, the prefix was printed alone above, and each label follows on its
        // own tab-indented line.
        for (String rotulo : rotulos) {
            printerBuilder.printLeft("\t" + rotulo);
        }
    }

    /**
     * Prints a non-fiscal sale receipt from a VendaCupomDTO: header, items, totals, payments and
     * change. Any exception, including one from a null cupom, is caught in execute and shown as a
     * toast.
     */
    public void printDOCNonFiscal(final Context context, final VendaCupomDTO cupom) {

        final PrinterBuilder printerBuilder = PrinterBuilder.create(context);
        printerBuilder.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printerBuilder.initializePrinter();

                    printerBuilder.printCenterBigBold(cupom.getNomeFantasia());
                    // Title example: tipo "MESA", atendimento "12" and lancamento 345 give "MESA
                    // 12 (345)"; a null or empty atendimento gives "MESA (345)".
                    StringBuilder tipoCupom = new StringBuilder(cupom.getTipo());
                    if (cupom.getAtendimento() != null && !cupom.getAtendimento().isEmpty()) {
                        tipoCupom.append(" ").append(cupom.getAtendimento());
                    }
                    tipoCupom.append(" (").append(cupom.getLancamentoId()).append(")");
                    printerBuilder.printCenterBig(tipoCupom.toString());
                    printerBuilder.printLeft("Emissao: " + cupom.getDataHoraAtendimento());
                    printerBuilder.printLeft("Atendente: " + cupom.getUsuario());
                    printerBuilder.printFilledLine();

                    printerBuilder.printMultiColumn("Produto", "QDE\tPRC", "PRC TOTAL");
                    printerBuilder.printFilledLine();

                    for (PedidoVendaCupomDTO produto : cupom.getProdutos()) {
                        // The middle column shows quantity times unit price, with the quantity
                        // formatted by formatDecimal and the prices by formatNumber.
                        printerBuilder.printMultiColumn(produto.getProdutoNome()
                                , NumberFormatUtil.formatDecimal(produto.getQde()) + " x " + NumberFormatUtil.formatNumber(produto.getPrecoUnitario())
                                , NumberFormatUtil.formatNumber(produto.getPrecoTotal()));
                    }

                    printerBuilder.printFilledLine();

                    printerBuilder.printTwoColumns("Sub Total:", NumberFormatUtil.formatNumber(cupom.getSubTotal()));
                    // The service charge prints with its own label even when it is zero, whereas
                    // the discount below prints only when it is positive.
                    printerBuilder.printTwoColumns(cupom.getRotuloTaxaServico() + ":", NumberFormatUtil.formatNumber(cupom.getTaxaServico()));
                    if (cupom.getDesconto() != null && cupom.getDesconto() > 0) {
                        printerBuilder.printTwoColumns("Desconto:", NumberFormatUtil.formatNumber(cupom.getDesconto()));
                    }
                    printerBuilder.printTwoColumns("Total Geral:", NumberFormatUtil.formatNumber(cupom.getTotalGeral()));

                    for (FormaPagamento pagamento : cupom.getPagamentos()) {
                        printerBuilder.printTwoColumns(pagamento.getNome() + ":", NumberFormatUtil.formatNumber(pagamento.getValor()));
                    }

                        // Change prints only when it is present and greater than zero.
                        if (cupom.getTroco() != null && cupom.getTroco() > 0) {
                            printerBuilder.printTwoColumns("Troco:", NumberFormatUtil.formatNumber(cupom.getTroco()));

                        }


                    // Closing rule, then the same footer sequence that printFooterProducao uses.
                    printerBuilder.printFilledLine();
                    printerBuilder.printStep(1);
                    printerBuilder.printCenter(SITE_FOOTER);
                    printerBuilder.printStep(5);

                } catch (Exception e) {
                    Log.e("SSResto", "Erro while print doc non fiscal.", e);
                    Toast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
                } finally {
                    printerBuilder.finishPrinter();
                }
            }

            // Shows a generic toast without the exception's message.
            public void onError(PrintException e) {
                Toast.makeText(context, "Erro ao tentar imprimir, tente novamente.", Toast.LENGTH_LONG).show();
            }
        });


    }
}
