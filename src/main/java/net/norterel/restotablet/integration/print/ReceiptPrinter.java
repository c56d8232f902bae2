/*
 * Lays out print jobs as calls on a PrinterBuilder: cash reports, production tickets, service
 * bills, SAT and NFC-e fiscal coupons, and non-fiscal receipts. Each public print method creates a
 * builder for the given Context and binds a Printer.PrinterAction. That action's execute method
 * initializes the printer, writes the job through the private layout helpers, and calls enqueue in
 * a finally block. When a step throws and the Context is an Activity, execute schedules a dialog
 * on the UI thread whose "Sim" button calls the same public method again with the same arguments.
 * The helpers share no state; the only field is the weak singleton reference used by getInstance.
 */
package net.norterel.restotablet.integration.print;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.api.ConfigurationRepository;
import app.logging.AppLogger;
import app.support.AppSettings;
import app.support.JsonHelper;
import app.support.MoneyFormat;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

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
import net.norterel.restotablet.mvc.model.PedidoAtendimentoGroupDTO;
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

/**
 * Every print method builds its own PrinterBuilder, so two jobs started one after another never
 * share a builder or its content.
 */
public class ReceiptPrinter {

    /**
     * Held weakly so the single instance can be collected when no caller holds it; getInstance
     * then builds a fresh one, which loses nothing because the class keeps no other state.
     */
    private static WeakReference<ReceiptPrinter> instance;

    /**
     * Writes one two-column row per entry of getMp(), with the description on the left and the
     * value formatted by MoneyFormat.formatDecimal on the right; an empty list prints nothing.
     */
    private void printPayments(PrinterBuilder output, PagamentoFiscal payment) {
        for (Mp method : payment.getMp()) {
            String paymentDescription = method.getProductDescription();
            String value = MoneyFormat.formatDecimal(method.getProductValue());
            output.printTwoColumns(paymentDescription, value);
        }
    }

    /**
     * Prints the right-aligned subtotal, then optional lines, then the bold total. Additions and
     * taxes are skipped only when null or exactly "0,00"; discount is also skipped for "0", so any
     * other spelling of zero, such as "0.00", still prints. The tax label is read from the
     * repository configuration at print time, e.g. label L with taxes "5,00" prints "L: 5,00".
     */
    private void printTotals(PrinterBuilder output, String total, String amount, String taxes, String discount, String additions) {
        output.printRight("Subtotal: " + amount);
        if (additions != null && !"0,00".equals(additions)) {
            output.printRight("Adiantamentos(s): " + additions);
        }
        if (discount != null && !("0".equals(discount) || "0,00".equals(discount))) {
            output.printRight("Desconto(s): " + discount);
        }
        if (taxes != null && !"0,00".equals(taxes)) {
            String taxName = ConfigurationRepository.getInstance().getConfiguration().getLabelOfFee();
            output.printRight(taxName.concat(": ").concat(taxes));
        }

        output.printTwoColumnsBold("Total.................", " = " + total);
    }

    /**
     * One bill row: product id and name in the first column, quantity and unit price separated by
     * a tab in the second, and the line total in the third; the 2,1,1 values match the header row
     * printed by printServiceBill.
     */
    private void printOrderItem(PrinterBuilder output, PedidoAtendimentoDTO item) {
        String unitv = MoneyFormat.formatDecimal(item.getPreco());
        String finalv = MoneyFormat.formatDecimal(item.getTotalUn());

        String product = item.getProdutoID() + " " + item.getProdutoNome();
        String line2 = item.getQuantidade() + "\t" + unitv;
        String line3 = finalv;

        output.printMultiColumn(product, 2, line2, 1, line3, 1);
    }

    /**
     * Lays out the NFC-e coupon in a fixed order: issuer block, item table, optional discount,
     * bold total, payment table, optional change, access-key block, consumer block, note number
     * and authorization lines, QR code, optional complementary info, closing line. getTotal() and
     * getTotalIcms() must be non-null, or the exception reaches printFiscal's catch.
     */
    private void printNfceCoupon(EncerrarVendaDTO fiscalDocument, PrinterBuilder output) {
        DocumentoFiscal documentoFiscal = fiscalDocument.getDocumentoFiscal();
        PagamentoFiscal payment = documentoFiscal.getPagamento();
        Memorando message = documentoFiscal.getMemorando();
        Ide identification = documentoFiscal.getIde();
        InfProt nfce = documentoFiscal.getInfProt();
        Dest consumer = documentoFiscal.getDest();
        // nfceAddress is null only when there is no consumer; when a consumer exists, its address
        // is dereferenced below, so it must be present.
        Endereco nfceAddress = consumer != null ? consumer.getEndereco() : null;

        printFiscalIssuer(output, documentoFiscal);

        // Column header for the rows printProducts writes; the 2 and 1 here match the values that
        // method passes per row.
        output.printTwoColumns("#COD DESC QTD UN VUNT", 2, "VTOT", 1);

        printProducts(output, documentoFiscal);

        // The discount row appears only for a positive value; null or zero skips it.
        Double discount = documentoFiscal.getTotal().getTotalIcms().getValorDesconto();
        if (discount != null && discount > 0) {
            output.printMultiColumn("Desconto", "", MoneyFormat.formatDecimal(discount));
        }

        Double total = documentoFiscal.getTotal().getTotalIcms().getValorNf();
        String totalText = "TOTAL R$";
        String totalValue = MoneyFormat.formatDecimal(total);

        output.printTwoColumnsBold(totalText, 2, totalValue, 1);
        output.printMultiColumn("FORMA DE PGTO", 2, "", 1, "VALOR PG", 1);
        printPayments(output, payment);

        // Change prints only when positive, e.g. troco 5.0 adds a Troco row, while 0.0 or null
        // adds nothing.
        Double change = payment.getTroco();
        if (change != null && change > 0) {
            output.printMultiColumn("Troco", "", MoneyFormat.formatDecimal(change));
        }

        String emission = identification.getUrlChave();

        // The consumer CPF and address print only when the NFC-e identifies a consumer.
        output.printStep(1).printCenterBold("Consulte pela Chave de Acesso em")
                .printCenter(emission)
                .printCenter(nfce.getChaveNfe());
        if (consumer != null) {
            output.printCenterBold("CONSUMIDOR - CPF " + consumer.getCpf())
                    .printLeft(nfceAddress.getLogradouro() + " " + nfceAddress.getNumero() + " " + nfceAddress.getBairro() + " " + nfceAddress.getMunicipio());
        }

        // These four values are joined with single spaces on one bold line after "NFC-e nº".
        Integer idNumber = identification.getNumeroNotaFiscal();
        Integer idSerie = identification.getSerie();
        String modelo = identification.getDataEmissao();
        String tipoEmissao = identification.getHoraEmissao();

        output.printCenterBold("NFC-e nº " + idNumber + " Serie " + idSerie + " " + modelo + " " + tipoEmissao)
                .printCenterBold("Protocolo de Autorizacao: " + nfce.getProtocolNumber())
                .printCenterBold("Data de Autorizacao " + nfce.getDataHoraRecibo());

        String qrCodeContent = identification.getQrCode();
        output.printQrCode(qrCodeContent);
        // Complementary info prints here as one left-aligned block, whereas the SAT coupon splits
        // it on semicolons.
        if (message != null) output.printLeft(message.getInfCpl());
        output.printCenter("http://www.vendor.example");
    }

    /**
     * A null position prints nothing. Otherwise it prints a header, one description/value row per
     * initial balance, a step, and the net-sales block; the initial-balance loop runs
     * unconditionally, so getSaldoInicial must be non-null.
     */
    private void printFinancialPosition(PrinterBuilder output, PosicaoFinanceira posicaoFinanceira) {
        if (posicaoFinanceira == null) {
            return;
        }
        output.printCenter("POSICAO FINANCEIRA");
        output.printMultiColumn("Descricao", "", "Valor");
        output.printFilledLine();
        output.printLeft(">" + "SALDO INICIAL");

        for (SaldoInicial saldo : posicaoFinanceira.getSaldoInicial()) {
            output.printMultiColumn(saldo.getDescricao(), "", MoneyFormat.formatDecimal(saldo.getValorInicial()));
        }

        output.printStep(1);

        VendaLiquida vendaLiquida = posicaoFinanceira.getVendaLiquida();
        // The whole net-sales block, including its total row, is skipped when the list is null or
        // empty; sale rows carry value and percentage, while the total row leaves the percentage
        // column blank.
        if (vendaLiquida != null && vendaLiquida.getVendas() != null && !vendaLiquida.getVendas().isEmpty()) {
            output.printLeft("VENDA LIQUIDA");
            for (Venda venda : vendaLiquida.getVendas()) {
                String vlvendido = MoneyFormat.formatDecimal(venda.getValorVendido());
                String percentual = MoneyFormat.formatPercent(venda.getPercentualVendido());
                output.printMultiColumn(venda.getDescricao(), 3, vlvendido, 1, percentual, 1);
            }

            String totalText = "TOTAL VENDA LIQUIDA";
            String totalValue = MoneyFormat.formatDecimal(vendaLiquida.getTotalVendaLiquida());
            String totalValuePercent = "";

            output.printMultiColumn(totalText, 3, totalValue, 1, totalValuePercent, 1);
        }

    }

    /**
     * One production line: "code - description" in bold with the formatted quantity on the right,
     * then side items and notes through printLabeledList, then a separator that ends the item.
     */
    private void printProductionItem(PrinterBuilder output, ProdutosProducao producao) {
        String codigo = producao.getCodigo();
        String descricao = producao.getDescricao();
        String comanda = producao.getQdeFormatada();
        String comanda__ = codigo + " - " + descricao;

        output.printTwoColumnsBold(comanda__, comanda);

        printLabeledList(output, "   ACOMPANHAMENTO(S): ", producao.getAcompanhamentos());
        printLabeledList(output, "   OBS: ", producao.getObservacoes());

        output.printFilledLine();
    }

    /**
     * A null or empty product list leaves only the column header printed by the caller. Each
     * product becomes a row whose left text joins code, description, quantity, unit and the
     * unformatted unit value with spaces, following the "#COD DESC QTD UN VUNT" header, with the
     * formatted item value on the right.
     */
    private void printProducts(PrinterBuilder output, DocumentoFiscal documentoFiscal) {
        List<Produtos> produtos = documentoFiscal.getProdutos();
        if (produtos == null || produtos.isEmpty()) {
            return;
        }

        for (Produtos produto : produtos) {
            String line1 = produto.getCodigoProduto() + " " + produto.getDescricao() + " " + produto.getQuantidade() + " " + produto.getUnidadeMedida() + " " + produto.getValorUnitario();
            String unit = MoneyFormat.formatDecimal(produto.getValorItem());

            output.printTwoColumns(line1, 2, unit, 1);
        }
    }

    // Prints the items at once; those marked for separate printing are returned instead.
    private List<ProdutosProducao> printImmediateItems(PrinterBuilder output, ImpressaoProducao impressao) {
        // The returned list keeps the original order; for items A, B (flagged) and C, this prints
        // A and C and returns [B].
        List<ProdutosProducao> demorados = new ArrayList<>();

        for (ProdutosProducao produto : impressao.getProdutosProducao()) {
            if (produto.isImprimirSeparado()) {
                demorados.add(produto);
                continue;
            }

            printProductionItem(output, produto);
        }

        return demorados;
    }

    /**
     * Zero counts are shown as 1, so the slip never reads zero persons; negative counts pass
     * through unchanged. The per-person value is formatted with the pattern "0.00" using
     * default-locale symbols, e.g. 33.3333 prints 33.33.
     */
    private void printPersonsSummary(int numberOfPersons, int paidPersons, double totalValuePerPerson, PrinterBuilder output) {
        if (numberOfPersons == 0) {
            numberOfPersons = 1;
        }

        if (paidPersons == 0) {
            paidPersons = 1;
        }

        String numberPersons = String.valueOf(numberOfPersons);
        String paidPersonsStr = String.valueOf(paidPersons);
        String totalByPerson = new DecimalFormat("0.00").format(totalValuePerPerson);

        String numPersons = "Total pessoas: " + numberPersons;
        String numPaidPersons = "Total pessoas pagantes: " + paidPersonsStr;
        String numTotalByPerson = "Total por pessoa: " + totalByPerson;

        output.printLeft(numPersons).printLeft(numPaidPersons).printLeft(numTotalByPerson);
    }

    /**
     * A null or empty list prints nothing. A single value shares the label's line, e.g. "   OBS:
     * X"; two or more values print the label alone, then one tab-indented line per value.
     */
    private void printLabeledList(PrinterBuilder output, String label, List<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }

        if (values.size() == 1) {
            String item = label + values.get(0);
            output.printLeft(item);
            return;
        }

        output.printLeft(label);
        for (String value : values) {
            output.printLeft("\t" + value);
        }
    }

    /**
     * Prints nothing when there are no check values. Each row shows the method with its system
     * value, then the informed value and the difference, with "-" wherever either is null. The
     * totals row appears only when getTotalVlReal is non-null, and then shows the general,
     * informed and final totals.
     */
    private void printCheckValues(PrinterBuilder output, Impressao impressao) {
        if (impressao.getValoresDeConferencia() == null) {
            return;
        }

        output.printStep(1);

        ValorDeConferencia totalDeConferencia = impressao.getValoresDeConferencia();
        Double totalSist = totalDeConferencia.getTotalGeral();
        Double totalInfo = totalDeConferencia.getTotalVlReal();
        Double totalDiff = totalDeConferencia.getTotalVlFinal();

        output.printCenter("VALORES DE CONFERENCIA");
        output.printMultiColumn("Forma \tVl sistma", 2, "Vl info", 1, "Diferença", 1);
        output.printFilledLine();

        for (Valor valor : totalDeConferencia.getValores()) {
            String descricao = valor.getDescricao();
            String vlSist = MoneyFormat.formatDecimal(valor.getValorReal());
            String vlInfo = "-";
            String vlDiff = "-";

            if (valor.getVlInfo() != null) {
                vlInfo = MoneyFormat.formatDecimal(valor.getVlInfo());
            }

            if (valor.getVlDiferenca() != null) {
                vlDiff = MoneyFormat.formatDecimal(valor.getVlDiferenca());
            }

            output.printMultiColumn(descricao + " \t" + vlSist, 2, vlInfo, 1, vlDiff, 1);
        }

        output.printFilledLine();

        if (totalDeConferencia.getTotalVlReal() != null) {
            output.printMultiColumn("Total \t" + MoneyFormat.formatDecimal(totalSist), 2, MoneyFormat.formatDecimal(totalInfo), 1, MoneyFormat.formatDecimal(totalDiff), 1);
        }
    }

    /**
     * Returns the instance the weak reference still points to, or creates and records a new one
     * when the reference is unset or cleared.
     */
    public static ReceiptPrinter getInstance() {
        ReceiptPrinter current = (instance == null) ? null : instance.get();
        if (current == null) {
            current = new ReceiptPrinter();
            instance = new WeakReference<>(current);
        }

        // The local variable keeps the object strongly referenced until it is returned.
        return current;
    }

    /**
     * Prints a cash Impressao: header, financial position, check values, then a step of 4. A null
     * document returns before any printer is created. A retry calls this method again with the
     * same document, so it builds a new PrinterBuilder and binds again.
     */
    private void printDocument(Context context, Impressao doc) {

        if (doc == null) {
            return;
        }

        final PrinterBuilder printer = PrinterBuilder.create(context);
        printer.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printer.initializePrinter();
                    printHeader(printer, doc);
                    printFinancialPosition(printer, doc.getPosicaoFinanceira());
                    printCheckValues(printer, doc);
                    printer.printStep(4);
                } catch (Exception e) {
                    // Only an Activity offers runOnUiThread, so for any other Context type no
                    // dialog appears, and nothing is logged in this method.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> showRetryDialog(context, doc));
                    }
                } finally {
                    // Runs after both success and failure, so enqueue is reached even when the
                    // layout stopped partway.
                    printer.enqueue();
                }
            }

            private void showRetryDialog(Context context, Impressao doc) {
                // "Não" has no listener, so it only dismisses the dialog; "Sim" starts a fresh
                // print attempt, which can show this dialog again if it also fails.
                new AlertDialog.Builder(context)
                        .setTitle("Erro de impressão")
                        .setMessage("Erro ao tentar imprimir. Deseja tentar novamente?")
                        .setPositiveButton("Sim", (dialog, which) -> retryPrint(context, doc, dialog, which))
                        .setNegativeButton("Não", null)
                        .show();
            }

            private void retryPrint(Context context, Impressao doc, DialogInterface dialog, int which) {
                printDocument(context, doc);
            }
        });
    }

    /**
     * Prints nothing without a header; otherwise it prints the left-aligned description, the bold
     * centered title and a separator.
     */
    private void printHeader(PrinterBuilder output, Impressao impressao) {
        if (impressao.getCabecalho() == null) {
            return;
        }

        Cabecalho cabecalho = impressao.getCabecalho();
        output.printLeft(cabecalho.getDescricao());
        output.printCenterBold(cabecalho.getTitulo());
        output.printFilledLine();
    }

    /**
     * SAT issuer block: bold trade name, legal name, address joined with spaces and hyphens, and
     * CNPJ, followed by the SAT title between two separators. getEmit and its getEndereco must be
     * non-null.
     */
    private void printFiscalHeader(PrinterBuilder output, DocumentoFiscal notaFiscal) {
        Emit emitente = notaFiscal.getEmit();
        Endereco address = emitente.getEndereco();
        String businessName = emitente.getFantasia();
        String cnpj = emitente.getCnpj();

        output.printCenterBold(businessName);
        output.printCenter(emitente.getNome());
        output.printCenter(address.getLogradouro() + " " + address.getNumero() + " " + address.getBairro() + "-" + address.getMunicipio() + "-" + address.getUf());
        output.printCenter("CNPJ:" + cnpj);

        output.printFilledLine();
        output.printCenterBold("CUPOM FISCAL ELETRONICO - SAT");
        output.printFilledLine();
    }

    /**
     * NFC-e issuer block: unlike printFiscalHeader, it adds the state registration and phone and
     * puts the CNPJ on the legal-name line. It ends with a step of 1 before the item table.
     */
    private void printFiscalIssuer(PrinterBuilder output, DocumentoFiscal notaFiscal) {
        Emit emitente = notaFiscal.getEmit();
        Endereco address = emitente.getEndereco();
        String businessName = emitente.getFantasia();
        String cnpj = emitente.getCnpj();
        String ie = emitente.getIe();
        String phoneNumber = emitente.getFone();

        output.printCenterBold(businessName)
                .printCenter("CNPJ: " + cnpj + " " + emitente.getNome())
                .printCenter(address.getLogradouro() + " " + address.getNumero() + " " + address.getBairro() + " " + address.getMunicipio())
                .printCenter("Telefone:" + phoneNumber + " I.E.: " + ie).printStep(1);
    }

    /**
     * The password banner prints only when the password has non-whitespace text, so "  " is
     * skipped. Sector, order number with date-time, and service description with user always
     * follow, then a separator.
     */
    private void printProductionHeader(PrinterBuilder output, CabecalhoProducao cabecalho) {
        if (cabecalho.getSenha() != null && !cabecalho.getSenha().trim().isEmpty()) {
            output.printCenterBigBold("******> SENHA: " + cabecalho.getSenha() + " <******");
        }

        output.printCenterBigBold(cabecalho.getSetor());
        output.printTwoColumns(
                "PE: " + cabecalho.getPedido(),
                cabecalho.getDataHora()
        );
        output.printTwoColumns(cabecalho.getDescricaoAtendimento(), cabecalho.getUsuario());
        output.printFilledLine();
    }

    /**
     * SAT coupon order: issuer header, item table, optional discount, bold total from getValorCfe,
     * payments, optional change, fiscal messages, taxpayer notes, approximate-tax line, SAT
     * number, emission date and time, barcode text, barcode, QR code, closing lines.
     */
    private void printSatCoupon(EncerrarVendaDTO data, PrinterBuilder output) {
        DocumentoFiscal documentoFiscal = data.getDocumentoFiscal();
        PagamentoFiscal payment = documentoFiscal.getPagamento();
        Memorando message = documentoFiscal.getMemorando();
        Ide identification = documentoFiscal.getIde();

        printFiscalHeader(output, documentoFiscal);

        output.printTwoColumns("#COD DESC QTD UN VUNT", 2, "VTOT", 1);

        printProducts(output, documentoFiscal);

        // The discount is read from getTotalIcms, while the total below comes from getValorCfe on
        // the same Total object.
        Double discount = documentoFiscal.getTotal().getTotalIcms().getValorDesconto();
        if (discount != null && discount > 0) {
            output.printMultiColumn("Desconto", "", MoneyFormat.formatDecimal(discount));
        }

        Total total = documentoFiscal.getTotal();
        output.printTwoColumnsBold("TOTAL R$", 2, MoneyFormat.formatDecimal(total.getValorCfe()), 1);

        printPayments(output, payment);

        Double change = payment.getTroco();
        if (change != null && change > 0) {
            output.printMultiColumn("Troco", "", MoneyFormat.formatDecimal(change));
        }

        output.printStep(1);

        // Each fiscal message prints as "campo-texto"; when a memo exists, getMsgFisco must be
        // non-null.
        if (message != null) {
            for (MsgFisco msgFisco : message.getMsgFisco()) {
                output.printLeft(msgFisco.getCampo() + "-" + msgFisco.getTexto());
            }
        }

        // The taxpayer-notes title always prints; notes appear under it only when infCpl has
        // non-blank text.
        output.printFilledLine();
        output.printLeft("OBSERVACOES DO CONTRIBUINTE");

        if (message != null && message.getInfCpl() != null && !message.getInfCpl().trim().isEmpty()) {
            // Each semicolon-separated part gets its own line, e.g. "A;B" prints A, then B;
            // String.split drops trailing empty parts, so "A;B;" also prints two lines.
            String[] observations = message.getInfCpl().split(";");
            for (String observation : observations) {
                output.printLeft(observation);
            }
        }

        // Printed on every SAT coupon; this amount goes through formatCurrency rather than
        // formatDecimal.
        output.printLeft("Valor aproximado dos tributos deste cupom " + MoneyFormat.formatCurrency(total.getVCFeLei12741())
                + " (conforme Lei Fed. 12.741/2012)");

        output.printFilledLine();

        Integer satNumber = identification.getSerieSat();
        String emissao = identification.getDataEmissao() + " " + identification.getHoraEmissao();
        // The same code string is printed first as text, then as a barcode.
        String sat = documentoFiscal.getCodigoBarras();

        output.printCenter("SAT No. " + satNumber);
        output.printCenter(emissao);
        output.printCenter(sat).printFilledLine();
        output.printBarCode(sat);
        output.printQrCode(identification.getQrCode());
        output.printCenter("Consulte o QR code por um leitor QR code disponivel na AppStore(Apple) e PlayStore(Android)");

        output.printFilledLine();
        output.printCenter("Fornecedor Exemplo");
        output.printCenter("http://www.vendor.example");
    }

    /**
     * Closes a slip with a step of 1, a centered line and a step of 5; it follows every production
     * ticket and the non-fiscal receipt.
     */
    private void printFooter(PrinterBuilder output) {
        output.printStep(1);
        output.printCenter("www.vendor.example");
        output.printStep(5);
    }

    /**
     * Produces the same layout as printDocument but takes the whole Caixa. A null Impressao
     * returns before a printer is created, and a retry passes the same Caixa back into this
     * method.
     */
    public void printCashDocument(final Context context, Caixa data) {
        final Impressao doc = data.getImpressao();
        if (doc == null) {
            return;
        }

        final PrinterBuilder printer = PrinterBuilder.create(context);
        printer.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printer.initializePrinter();
                    printHeader(printer, doc);
                    printFinancialPosition(printer, doc.getPosicaoFinanceira());
                    printCheckValues(printer, doc);
                    printer.printStep(4);
                } catch (Exception e) {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> showRetryDialog(context, data));
                    }
                } finally {
                    printer.enqueue();
                }
            }

            private void showRetryDialog(Context context, Caixa data) {
                new AlertDialog.Builder(context)
                        .setTitle("Erro de impressão")
                        .setMessage("Erro ao tentar imprimir. Deseja tentar novamente?")
                        .setPositiveButton("Sim", (dialog, which) -> retryPrint(context, data, dialog, which))
                        .setNegativeButton("Não", null)
                        .show();
            }

            private void retryPrint(Context context, Caixa data, DialogInterface dialog, int which) {
                printCashDocument(context, data);
            }
        });
    }

    /**
     * Each ImpressaoProducao yields one ticket with its header, the items not flagged for separate
     * printing, and a footer, followed by one extra ticket per flagged item, each repeating that
     * header. For items A, B and C with B flagged, this prints one ticket with A and C, then one
     * with B. All documents share one builder and one enqueue.
     */
    public void printProductionDocuments(Context context, final ImpressaoProducao... impressoesProducao) {
        final PrinterBuilder printer = PrinterBuilder.create(context);
        printer.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printer.initializePrinter();
                    for (ImpressaoProducao impressao : impressoesProducao) {
                        printProductionHeader(printer, impressao.getCabecalhoProducao());

                        // The returned list holds the flagged items still to be printed, not the
                        // ones just printed.
                        List<ProdutosProducao> normais = printImmediateItems(printer, impressao);
                        printFooter(printer);

                        printProductionGroup(printer, impressao.getCabecalhoProducao(), normais);
                    }
                } catch (Exception e) {
                    // Logs before offering the retry; a retry reprints every document in the
                    // array, including those laid out before the failure.
                    Log.e("SSResto", "Erro while print production doc.", e);
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> showRetryDialog(context, impressoesProducao));
                    }
                } finally {
                    printer.enqueue();
                }
            }

            private void showRetryDialog(Context context, ImpressaoProducao[] impressoes) {
                new AlertDialog.Builder(context)
                        .setTitle("Erro de impressão")
                        .setMessage("Erro ao tentar imprimir. Deseja tentar novamente?")
                        .setPositiveButton("Sim", (dialog, which) -> retryPrint(context, impressoes, dialog, which))
                        .setNegativeButton("Não", null)
                        .show();
            }

            private void retryPrint(Context context, ImpressaoProducao[] impressoes, DialogInterface dialog, int which) {
                printProductionDocuments(context, impressoes);
            }

            // Each item gets a full ticket of its own: header, the single item, footer.
            private void printProductionGroup(PrinterBuilder output, CabecalhoProducao cabecalho, List<ProdutosProducao> items) {
                for (ProdutosProducao item : items) {
                    printProductionHeader(output, cabecalho);
                    printProductionItem(output, item);
                    printFooter(output);
                }
            }
        });
    }

    /**
     * Passes the Caixa's Impressao to printDocument; printCashReportCopy does exactly the same, so
     * report and copy print identically. data must be non-null.
     */
    public void printCashReport(Context context, Caixa data) {
        printDocument(context, data.getImpressao());
    }

    /**
     * Header values (date, service, launch id, totals, stay time) come only from the first order,
     * so the list must be non-empty; an empty list makes orders.get(0) throw, and the catch turns
     * that into the retry dialog.
     */
    public void printServiceBill(final List<PedidoAtendimentoDTO> orders, final Context activity,
                                 int numberOfPersons, final int paidPersons, final boolean printTodos) {
        final PrinterBuilder printer = PrinterBuilder.create(activity);

        printer.bind(new Printer.PrinterAction() {

            @Override
            public void execute() {
                try {
                    printer.initializePrinter();

                    String configName = AppSettings.getConfigValue(activity, "Nome");
                    String doc_type = "ATENDIMENTO";
                    printer.printCenter(configName).printCenter(doc_type);
                    String user = AppSettings.getUsuario(activity);

                    PedidoAtendimentoDTO order = orders.get(0);
                    String data = order.getDataHora();

                    BigDecimal b_total = BigDecimal.valueOf(order.getTotal());
                    String subtotal = MoneyFormat.formatDecimal(order.getSubtotal());

                    Double totalPorPessoa;

                    // The divisor is at least 1, so zero or negative paying persons divide the
                    // total by 1. For example, a total of 100 with 3 payers gives 33.333... at
                    // DECIMAL128 precision, then converted to double.
                    int nPagantes = paidPersons;
                    if (nPagantes <= 1) {
                        nPagantes = 1;
                    }

                    // Passing MathContext.DECIMAL128 avoids the ArithmeticException that
                    // BigDecimal.divide without a context throws for non-terminating results such
                    // as 100/3.
                    totalPorPessoa = b_total.divide(new BigDecimal(nPagantes), MathContext.DECIMAL128).doubleValue();

                    // The printed total uses getTotalAPagar, while the per-person value above
                    // divides getTotal.
                    String totalInvoice = MoneyFormat.formatDecimal(order.getTotalAPagar());
                    String taxes = MoneyFormat.formatDecimal(order.getTaxa());
                    String discount = MoneyFormat.formatDecimal(order.getDesconto());
                    String additions = MoneyFormat.formatDecimal(order.getAdiantamento());
                    String stayTime = order.getHoras() + " horas e " + order.getMinutos() + " minutos";
                    String atendimento = order.getAtendimento();
                    String lancamento = order.getLancamentoId();

                    String line1 = "Data: " + data;
                    String line2 = "Atendimento: " + atendimento;
                    String line3 = "Lancamento: " + lancamento;
                    String line4 = "Atendente...: " + user;

                    printer.printLeft(line1).printLeft(line2).printLeft(line3).printLeft(line4).printFilledLine();

                    printer.printMultiColumn("Produto", 2, "QDE\t Preco",
                            1, "Prco Total", 1);

                    // Items print as a flat list when grouping is not requested or when allTodos
                    // holds for the orders; otherwise they print under sub-service headings. Only
                    // the flat branch adds a separator here, because the grouped branch closes
                    // each group with its own.
                    if (!printTodos || PedidoAtendimentoGroupDTO.allTodos(orders)) {

                        printItems(orders);

                        printer.printFilledLine();
                    } else {

                        printGroupedItems(orders);
                    }

                    printTotals(printer, totalInvoice, subtotal, taxes, discount, additions);
                    printer.printFilledLine();
                    // Counts order rows, not summed quantities.
                    String totalOrders = "Quantidade de itens: " + String.valueOf(orders.size());
                    printer.printLeft(totalOrders);
                    // Passes the raw counts, so this summary replaces only zero with 1, while the
                    // division above raised anything below 1 to 1.
                    printPersonsSummary(numberOfPersons, paidPersons, totalPorPessoa, printer);
                    printer.printLeft("Permanencia: " + stayTime);
                    printer.printLeft("Atendente...: " + user);
                    printer.printLeft("Responsavel pela impressao: " + user);
                    printer.printStep(4);

                } catch (final Exception e) {
                    Log.e("SSResto", "", e);
                    if (activity instanceof Activity) {
                        ((Activity) activity).runOnUiThread(() -> showRetryDialog());
                    }
                } finally {
                    printer.enqueue();

                }
            }

            private void showRetryDialog() {
                new AlertDialog.Builder(activity)
                        .setTitle("Erro de impressão")
                        .setMessage("Erro ao tentar imprimir. Deseja tentar novamente?")
                        .setPositiveButton("Sim", (dialog, which) -> retryPrint(dialog, which))
                        .setNegativeButton("Não", null)
                        .show();
            }

            private void retryPrint(DialogInterface dialog, int which) {
                // numberOfPersons is not declared final but is never reassigned, so the anonymous
                // class may capture it as effectively final.
                printServiceBill(orders, activity, numberOfPersons, paidPersons, printTodos);
            }

            private void printItems(List<PedidoAtendimentoDTO> orders) {
                for (PedidoAtendimentoDTO order : orders) {
                    printOrderItem(printer, order);
                }
            }

            // Groups come from groupBySubAtendimento; each prints its key followed by " >" in
            // large left-aligned text, a separator, its items and a closing separator.
            private void printGroupedItems(List<PedidoAtendimentoDTO> orders) {
                List<PedidoAtendimentoGroupDTO> gdtos = PedidoAtendimentoGroupDTO.groupBySubAtendimento(orders);

                for (PedidoAtendimentoGroupDTO gdto : gdtos) {
                    String subDescricao = gdto.getKey();

                    printer.printBigLeft(subDescricao.concat(" >"));
                    printer.printFilledLine();

                    printItems(gdto.getItems());

                    printer.printFilledLine();
                }
            }
        });
    }

    /**
     * When true, sat selects the SAT layout, otherwise NFC-e. It is a Boolean unboxed inside
     * execute, so a null value throws within the try and takes the failure path. A null fiscalData
     * returns at once.
     */
    public void printFiscal(final Context activity, final EncerrarVendaDTO fiscalData, final Boolean sat) {

        if (fiscalData == null) {
            return;
        }
        final PrinterBuilder printer = PrinterBuilder.create(activity);

        printer.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printer.initializePrinter();
                    if (sat) {
                        printSatCoupon(fiscalData, printer);
                    } else {
                        printNfceCoupon(fiscalData, printer);
                    }
                    printer.printStep(4);

                } catch (Exception e) {
                    // Besides offering the dialog, builds a detail text from the exception
                    // message, every cause's message, a JSON dump and toString, then logs it as
                    // PRINT_FAIL.
                    Log.e("SSResto", "Error while print Fiscal...", e);
                    if (activity instanceof Activity) {
                        ((Activity) activity).runOnUiThread(() -> showRetryDialog());
                    }
                    StringBuilder failDetail = new StringBuilder();
                    failDetail.append(e.getMessage());
                    // Walk the cause chain, adding each message.
                    Throwable cause = e;
                    do {
                        cause = cause.getCause();
                        if (cause != null) {
                            failDetail.append("\n").append(cause.getMessage());
                        }
                    } while (cause != null);
                    failDetail.append("\nJSON: ").append(JsonHelper.toJson(e)).append("\nException.toString: ").append(e.toString());
                    // The referent must be set before log runs, because log receives only the enum
                    // constant, not the text.
                    LogType.PRINT_FAIL.setReferent(failDetail.toString());
                    AppLogger.getInstance(activity).log(LogType.PRINT_FAIL);
                } finally {
                    printer.enqueue();
                }
            }

            private void showRetryDialog() {
                new AlertDialog.Builder(activity)
                        .setTitle("Erro de impressão")
                        .setMessage("Erro ao tentar imprimir. Deseja tentar novamente?")
                        .setPositiveButton("Sim", (dialog, which) -> retryPrint(dialog, which))
                        .setNegativeButton("Não", null)
                        .show();
            }

            private void retryPrint(DialogInterface dialog, int which) {
                printFiscal(activity, fiscalData, sat);
            }
        });
    }

    /**
     * Non-fiscal receipt: big bold trade name, document id line, emission and attendant lines,
     * item table, subtotal, service fee, optional discount, grand total, one row per payment,
     * optional change, footer.
     */
    public void printNonFiscalReceipt(final Context activity, VendaCupomDTO venda) {
        final PrinterBuilder printer = PrinterBuilder.create(activity);

        printer.bind(new Printer.PrinterAction() {
            @Override
            public void execute() {
                try {
                    printer.initializePrinter();
                    printer.printCenterBigBold(venda.getNomeFantasia());
                    // For example, tipo "T", atendimento "12" and lancamento 345 give "T 12
                    // (345)"; a null or empty atendimento gives "T (345)".
                    StringBuilder doc_id = new StringBuilder(venda.getTipo());

                    if (venda.getAtendimento() != null && !venda.getAtendimento().isEmpty()) {
                        doc_id.append(" ").append(venda.getAtendimento());
                    }

                    doc_id.append(" (").append(venda.getLancamentoId()).append(")");

                    printer.printCenterBig(doc_id.toString());
                    printer.printLeft("Emissao: " + venda.getDataHoraAtendimento()).printLeft("Atendente: " + venda.getUsuario());
                    printer.printFilledLine();
                    printer.printMultiColumn("Produto", "QDE\tPRC", "PRC TOTAL");
                    printer.printFilledLine();

                    for (PedidoVendaCupomDTO pedido : venda.getProdutos()) {
                        // Quantity goes through formatRaw while prices use formatDecimal, shown as
                        // "quantity x unit price".
                        printer.printMultiColumn(pedido.getProdutoNome(),
                                MoneyFormat.formatRaw(pedido.getQde()) + " x " + MoneyFormat.formatDecimal(pedido.getPrecoUnitario())
                                , MoneyFormat.formatDecimal(pedido.getPrecoTotal()));
                    }

                    printer.printFilledLine();
                    printer.printTwoColumns("Sub Total:", MoneyFormat.formatDecimal(venda.getSubTotal()));
                    // The service-fee row always prints, even at zero, under the sale's own label
                    // text.
                    printer.printTwoColumns(venda.getRotuloTaxaServico() + ":", MoneyFormat.formatDecimal(venda.getTaxaServico()));

                    // Discount and change rows print only for positive values; null skips them.
                    if (venda.getDesconto() != null && venda.getDesconto() > 0) {
                        printer.printTwoColumns("Desconto:", MoneyFormat.formatDecimal(venda.getDesconto()));
                    }

                    printer.printTwoColumns("Total Geral:", MoneyFormat.formatDecimal(venda.getTotalGeral()));
                    for (FormaPagamento pagamento : venda.getPagamentos()) {
                        printer.printTwoColumns(pagamento.getNome() + ":", MoneyFormat.formatDecimal(pagamento.getValor()));
                    }
                    if (venda.getTroco() != null && venda.getTroco() > 0) {
                        printer.printTwoColumns("Troco:", MoneyFormat.formatDecimal(venda.getTroco()));
                    }
                    printer.printFilledLine();
                    printFooter(printer);

                } catch (Exception e) {
                    Log.e("SSResto", "Erro while print doc non fiscal.", e);
                    if (activity instanceof Activity) {
                        ((Activity) activity).runOnUiThread(() -> showRetryDialog());
                    }
                } finally {
                    printer.enqueue();
                }
            }

            private void showRetryDialog() {
                new AlertDialog.Builder(activity)
                        .setTitle("Erro de impressão")
                        .setMessage("Erro ao tentar imprimir. Deseja tentar novamente?")
                        .setPositiveButton("Sim", (dialog, which) -> retryPrint(dialog, which))
                        .setNegativeButton("Não", null)
                        .show();
            }

            private void retryPrint(DialogInterface dialog, int which) {
                printNonFiscalReceipt(activity, venda);
            }
        });
    }

    /**
     * Same output as printCashReport; data must be non-null.
     */
    public void printCashReportCopy(Context context, Caixa data) {
        printDocument(context, data.getImpressao());
    }
}
