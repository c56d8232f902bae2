/*
 * Drives a manual print-test screen where each button asks for a repeat count in a dialog and then
 * prints a fixed sample document that many times. Three of the samples are built by parsing
 * embedded JSON into the model types, using the type tokens for the list and array cases, and are
 * handed to a ReceiptPrinter method. The fourth binds to a printer and prints the current receipt
 * settings followed by formatting samples. Repeat counts are kept per button key in a companion
 * map, so they survive leaving and reopening the screen while the process lives, but not a process
 * restart.
 */
package net.norterel.restotablet.integration.test.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.receipt.ReceiptSettings
import java.util.concurrent.ConcurrentLinkedQueue
import app.support.JsonHelper
import net.norterel.restotablet.R
import net.norterel.restotablet.integration.print.Printer
import net.norterel.restotablet.integration.print.PrinterBuilder
import net.norterel.restotablet.integration.print.ReceiptPrinter
import net.norterel.restotablet.mvc.model.EncerrarVendaDTO
import net.norterel.restotablet.mvc.model.ImpressaoProducao
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO
import app.receipt.ReceiptSettingsProvider

/**
 * Holds no per-instance state; every print request starts from a dialog click callback, which runs
 * on the main thread.
 */
class TestPrintActivity : AppCompatActivity() {

    /**
     * Shared by all instances of the activity, so a count confirmed on one visit is proposed again
     * the next time the screen opens in the same process.
     */
    companion object {
        // Memória volátil para manter o valor de repetições por tipo de impressão.
        private val repeats = mutableMapOf<String, Int>()
        private val printQueue = lazy { ConcurrentLinkedQueue<() -> Unit>() }

        /**
         * Keys never saved yield 1, so the first dialog for each button proposes a single copy;
         * for example, repeatsFor("print_sample") stays 1 until a confirmation stores another
         * value.
         */
        fun repeatsFor(key: String): Int = repeats[key] ?: 1
        /**
         * Here it is called only after the dialog has checked the value against 1..99, so stored
         * counts stay in that range; saving an existing key overwrites the previous count.
         */
        fun saveRepeats(key: String, value: Int) {
            repeats[key] = value
        }
    }

    /**
     * Shows a numeric input prefilled with a default count and calls onConfirm only with a valid
     * one. defaultRepeats is evaluated at call time, so each fresh dialog reads the latest saved
     * value for the key. The invalid-input retry passes the same default back in, so the reopened
     * dialog shows that default again rather than what was typed.
     */
    private fun showRepeatDialog(
        repeatKey: String,
        title: String = "Repetições",
        defaultRepeats: Int = repeatsFor(repeatKey),
        onConfirm: (Int) -> Unit
    ) {
        // The container exists only to give the EditText side padding inside the dialog;
        // setPadding takes raw pixels, not dp.
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
        }
        val input = EditText(this).apply {
            hint = "Repetições"
            inputType = InputType.TYPE_CLASS_NUMBER
            // A default below 1 is shown as 1, so 0 becomes "1". Larger values are shown
            // unchanged, even above 99, and confirming such a value is then rejected.
            setText(defaultRepeats.coerceAtLeast(1).toString())
            // Places the cursor after the prefilled digits, so typing appends to the number
            // instead of inserting before it.
            setSelection(text.length)
        }
        container.addView(input)

        // The negative button has no listener and only closes the dialog, leaving the saved count
        // untouched and printing nothing.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(container)
            .setNegativeButton("Cancelar", null)
            .setPositiveButton("Confirmar") { dialog, _ ->
                val parsed = input.text?.toString().orEmpty().trim().toIntOrNull()
                // Blank, non-numeric and out-of-range input all fail here: "" and "abc" parse to
                // null, while "0" and "100" parse but fall outside 1..99. The numeric input type
                // only shapes the keyboard, so the value is still checked.
                if (parsed != null && parsed in 1..99) {
                    // Saving before calling onConfirm means the count is remembered for the next
                    // dialog whatever the printing that follows does.
                    saveRepeats(repeatKey, parsed)
                    onConfirm(parsed)
                    dialog.dismiss()
                } else {
                    // Valor inválido: reabre o mesmo diálogo.
                    input.post { showRepeatDialog(repeatKey, title, defaultRepeats, onConfirm) }
                }
            }
            .show()
    }

    /**
     * Runs block the given number of times in a row on the calling thread, logging the start and
     * end of each copy. An exception from one copy is logged and the loop moves on: with times = 3
     * and the second copy failing, copies 1 and 3 still run. Only exceptions thrown while block
     * itself is executing are caught here.
     */
    private fun printRepeated(times: Int, block: () -> Unit) {
        // Zero or negative counts print nothing and log nothing.
        if (times <= 0) return
        // repeat passes a 0-based index, which the logs show as index + 1, so three copies read "1
        // de 3" through "3 de 3".
        repeat(times) { index ->
            try {
                Log.i("TestPrintActivity", "Iniciando impressão ${index + 1} de $times...")
                block()
                Log.i("TestPrintActivity", "Impressão ${index + 1} de $times concluída.")
            } catch (e: Exception) {
                Log.e("TestPrintActivity", "Falha na impressão ${index + 1} de $times", e)
            }
        }
    }

    /**
     * Builds a fixed list of order lines from embedded JSON and prints it as a service bill, with
     * this activity as the context. The numeric and boolean arguments are passed to ReceiptPrinter
     * unchanged.
     */
    private fun printConferencia() {
        // The generic target type comes from PedidoListTypeToken, because a List class literal
        // cannot carry its element type at runtime under type erasure.
        val dados = JsonHelper.fromJsonType<List<PedidoAtendimentoDTO>>(
            "[{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"14\",\"ProdutoID\":\"36\",\"ProdutoNome\":\"ABSOLUT (DOSE)\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"14\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"330\",\"ProdutoID\":\"32\",\"ProdutoNome\":\"DOUBLE BLACK (GARRAFA)\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"330\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"3,5\",\"ProdutoID\":\"4\",\"ProdutoNome\":\"SUCO DE LARANJA 1 LITRO\",\"Qtd\":\"6\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"21\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"14\",\"ProdutoID\":\"36\",\"ProdutoNome\":\"ABSOLUT (DOSE)\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"14\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"17\",\"ProdutoID\":\"89\",\"ProdutoNome\":\"CREAM N\\u0027MINT\",\"Qtd\":\"3\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"51\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"14\",\"ProdutoID\":\"36\",\"ProdutoNome\":\"ABSOLUT (DOSE)\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"14\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"15\",\"ProdutoID\":\"14\",\"ProdutoNome\":\"RED BULL EDITIONS RED/BLUE/SILVER\",\"Qtd\":\"5\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"75\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"14\",\"ProdutoID\":\"36\",\"ProdutoNome\":\"ABSOLUT (DOSE)\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"14\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"14\",\"ProdutoID\":\"36\",\"ProdutoNome\":\"ABSOLUT (DOSE)\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"14\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"5\",\"ProdutoID\":\"2\",\"ProdutoNome\":\"SANDUICHE\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"5\",\"Un\":\"UN\"},{\"Adiantamento\":\"0\",\"Atendentes\":\"null\",\"Atendimento\":\"3\",\"DataHora\":\"30/05/2024 13:36:34\",\"Desconto\":\"0\",\"Dias\":\"0\",\"Horas\":\"0\",\"LancamentoId\":\"100046351\",\"Mensagem\":\"Atendimento em andamento\",\"Minutos\":\"28\",\"Preco\":\"5\",\"ProdutoID\":\"2\",\"ProdutoNome\":\"SANDUICHE\",\"Qtd\":\"1\",\"Segundos\":\"3\",\"Subtotal\":\"557\",\"Taxa\":\"0\",\"Total\":\"557\",\"TotalAPagar\":\"557\",\"TotalUn\":\"5\",\"Un\":\"UN\"}]",
            PedidoListTypeToken().type
        )
        ReceiptPrinter.getInstance().printServiceBill(dados, this, 3, 3, false)
    }

    /**
     * The top-level target is a plain class, not a generic type, so EncerrarVendaDTO::class.java
     * is enough for parsing; the parsed sale result is printed as a fiscal receipt.
     */
    private fun printCupomFiscal() {
        val cupomFiscal = JsonHelper.fromJson("{\"Situacao\":30,\"Mensagem\":\"Impresso com Sucesso.\",\"DocumentoFiscal\":{\"Ide\":{\"HoraEmissao\":\"15:38:36\",\"NNf\":13,\"Cfe\":0,\"SignAc\":\"\",\"QrCode\":\"http://nfceh.sefaz.ce.gov.br/pages/ShowNFCe.html?p=23250911222333000181650400000000131000548655|2|2|2|29DB00F9A8402006F35B2426E200EC43EFA866C7\",\"UrlChave\":\"www.sefaz.ce.gov.br/nfce/consulta\",\"Uf\":23,\"Nf\":54865,\"Dv\":5,\"TpAmb\":\"2\",\"DataEmissao\":\"16/09/2025\",\"SerieSat\":0,\"Mode\":65,\"NumeroCaixa\":0,\"Cnpj\":\"\",\"Serie\":40},\"Memorando\":{\"MsgFisco\":[],\"InfCpl\":\"NL 100054865 Usuario ADMIN <n> <a> <e> SENHA 011</e> </a> </n> Venda 100054865 Formas de pagamentos Dinheiro\"},\"Pagamento\":{\"Mp\":[{\"CodigoMP\":\"01\",\"DescMP\":\"Dinheiro\",\"ValorMP\":31.9}],\"Troco\":0},\"InfProt\":{\"DataHoraRecibo\":\"16/09/2025 15:38:38\",\"NProt\":\"323250000027990\",\"TipoAmbient\":\"2\",\"VersaoAplicaco\":\"SVRSnfce2509111058\",\"CState\":100,\"XMotivo\":\"Autorizado o uso da NF-e\",\"ChaveNfe\":\"23250911222333000181650400000000131000548655\",\"DigVal\":\"zr96jSgzfy9U3UPzz9S67QBg380=\"},\"Produtos\":[{\"CodigoProduto\":\"1\",\"Ncm\":\"21069090\",\"Ean\":\"SEM GTIN\",\"ValorUnitario\":31.9,\"OutroValor\":0,\"ValorRatAcrescimo\":0,\"Quantidade\":1,\"ValorItem\":31.9,\"IndRegra\":\"1\",\"ValorRatDesconto\":0,\"UnidadeMedida\":\"UN\",\"Descricao\":\"NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL\",\"Cfop\":\"5102\"}],\"CodigoBarras\":\"23250911222333000181650400000000131000548655\",\"Total\":{\"VCFeLei12741\":0,\"TotalIcms\":{\"ValorProduto\":31.9,\"ValorCofins\":0,\"ValorIcms\":0,\"ValorCofinsSt\":0,\"ValorPis\":0,\"ValorNf\":31.9,\"ValorPisSt\":0,\"OutrosValores\":0,\"ValorDesconto\":0},\"ValorCfe\":0},\"Emit\":{\"Ie\":\"012345678\",\"RegimeTrib\":\"1\",\"IndRatISSQN\":\"\",\"Nome\":\"EMPRESA EXEMPLO\",\"Fone\":\"8500000000\",\"Cnpj\":\"11222333000181\",\"Fantasia\":\"EMPRESA EXEMPLO\",\"Endereco\":{\"Bairro\":\"BAIRRO EXEMPLO\",\"Cep\":60000000,\"Logradouro\":\"RUA EXEMPLO\",\"Municipio\":\"FORTALEZA\",\"Numero\":\"100\"}},\"Dest\":{\"IndEDest\":\"9\",\"Nome\":\"\",\"CNPJ\":\"\",\"Endereco\":{\"Bairro\":\"\",\"Cpl\":\"\",\"Cep\":0,\"CodigoMunicipio\":0,\"NomePais\":\"BRASIL\",\"CodigoPais\":1058,\"Logradouro\":\"\",\"Uf\":\"\",\"Municipio\":\"\",\"Fone\":\"\",\"Numero\":\"\"}}},\"Inclusao\":\"15:38:37\"}",
            EncerrarVendaDTO::class.java
        )
        ReceiptPrinter.getInstance().printFiscal(this, cupomFiscal, false)
    }

    /**
     * Parses an array of production documents and prints them all in one call. The spread operator
     * passes each array element as a separate vararg argument, so the single document in this
     * sample becomes one argument.
     */
    private fun printProducao() {
        // ImpressaoProducaoArrayTypeToken supplies the Array<ImpressaoProducao> type that the
        // parser needs.
        val producoes = JsonHelper.fromJsonType<Array<ImpressaoProducao>>(
            "[{ \"CabecalhoProducao\": { \"Cancelado\": \"false\", \"CodigoBarras\": \"\", \"Localizacao\": \"\", \"Pacote\": \"\", \"Cliente\": \"\", \"DataHora\": \"01/05/2024 01:07\", \"DescricaoAtendimento\": \"MS: 05 (100.046.328)\", \"Pedido\": \"221.568\", \"Protocolo\": \"\", \"Senha\": \"\", \"Setor\": \"ST: CHURRASQUEIRA\", \"Telefones\": \"\", \"Tipo\": \"MS\", \"Usuario\": \"ADMIN\" }, \"ProdutosProducao\": [{ \"Acompanhamentos\": [], \"Codigo\": \"005\", \"CodigoBarras\": \"0000002740904\", \"Descricao\": \"COCA COLA\", \"ImprimirSeparado\": true, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 2, \"SetorNome\": \"ALMOXARIFADO\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"005\", \"CodigoBarras\": \"0000002740904\", \"Descricao\": \"COCA COLA\", \"ImprimirSeparado\": true, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 2, \"SetorNome\": \"ALMOXARIFADO\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"005\", \"CodigoBarras\": \"0000002740904\", \"Descricao\": \"COCA COLA\", \"ImprimirSeparado\": true, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 2, \"SetorNome\": \"ALMOXARIFADO\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"005\", \"CodigoBarras\": \"0000002740904\", \"Descricao\": \"COCA COLA\", \"ImprimirSeparado\": true, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 2, \"SetorNome\": \"ALMOXARIFADO\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"005\", \"CodigoBarras\": \"0000002740904\", \"Descricao\": \"COCA COLA\", \"ImprimirSeparado\": true, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 2, \"SetorNome\": \"ALMOXARIFADO\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"005\", \"CodigoBarras\": \"0000002740904\", \"Descricao\": \"COCA COLA\", \"ImprimirSeparado\": true, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 2, \"SetorNome\": \"ALMOXARIFADO\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"004\", \"CodigoBarras\": \"0000002740911\", \"Descricao\": \"SUCO DE LARANJA 1 LI\", \"ImprimirSeparado\": false, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 1.0, \"QdeFormatada\": \"1 UN\", \"SetorId\": 5, \"SetorNome\": \"CHURRASQUEIRA\", \"UnidadeMedida\": \"UN\" }, { \"Acompanhamentos\": [], \"Codigo\": \"004\", \"CodigoBarras\": \"0000002740928\", \"Descricao\": \"SUCO DE LARANJA 1 LI\", \"ImprimirSeparado\": false, \"Observacoes\": [], \"PrecoTotal\": 0.0, \"Qde\": 2.0, \"QdeFormatada\": \"2 UN\", \"SetorId\": 5, \"SetorNome\": \"CHURRASQUEIRA\", \"UnidadeMedida\": \"UN\" }] }]",
            ImpressaoProducaoArrayTypeToken().type
        )
        ReceiptPrinter.getInstance().printProductionDocuments(this, *producoes)
    }

    /**
     * Prints a layout self-test covering the current receipt settings, character rulers sized to
     * the configured line lengths, step spacing, every alignment and size variant, columns and
     * codes. All printing happens inside the PrinterAction passed to bind, and this method itself
     * makes no print call.
     */
    private fun printSample() {
        // The action below captures this builder and calls initializePrinter on the same instance.
        val printerBuilder = PrinterBuilder.create(this)

        printerBuilder.bind(object : Printer.PrinterAction {
            override fun execute() {
                // Settings are read inside the action, so each run prints the values stored at
                // that moment; when the provider returns null, a default ReceiptSettings() is
                // printed instead.
                Log.i("PrinterUsageExample", "Impressora conectada com sucesso.")

                // Obtém a configuração atual da impressora
                val settings = ReceiptSettingsProvider.provide(this@TestPrintActivity)
                    ?: ReceiptSettings() // Usa configuração padrão se não houver nenhuma salva

                // Every print call below goes to this printer object, and enqueue is called once,
                // after all of them.
                val printer = printerBuilder.initializePrinter()

                // Builds a digit ruler in which each digit is its column number modulo 10, so
                // ruler(12) is "123456789012". Where the paper cuts or wraps the line shows the
                // real column count. A length of 0 gives an empty string, because the range 1..0
                // is empty.
                fun ruler(length: Int) = buildString {
                    (1..length).forEach { append(it % 10) }
                }

                // Cabeçalho
                printer.printCenterBold("INICIO DO TESTE DE IMPRESSAO")
                printer.printFilledLine()

                // Caixa de Informações
                printer.printLeftBold("Configuracao Atual (ReceiptStyleConfig):")
                // Each setting is printed as "name: value" in a fixed order, so the paper output
                // can be compared with the stored configuration line by line.
                printer.printLeft("receiptWidth: ${settings.receiptWidth}")
                printer.printLeft("fontSizeSmall: ${settings.fontSizeSmall}")
                printer.printLeft("fontSizeMedium: ${settings.fontSizeMedium}")
                printer.printLeft("fontSizeLarge: ${settings.fontSizeLarge}")
                printer.printLeft("lengthLineSmall: ${settings.lengthLineSmall}")
                printer.printLeft("lengthLineMedium: ${settings.lengthLineMedium}")
                printer.printLeft("lengthLineBig: ${settings.lengthLineBig}")
                printer.printLeft("marginTop: ${settings.marginTop}")
                printer.printLeft("marginBottom: ${settings.marginBottom}")
                printer.printLeft("marginLeft: ${settings.marginLeft}")
                printer.printLeft("marginRight: ${settings.marginRight}")
                printer.printLeft("stepMultiplier: ${settings.stepMultiplier}")
                printer.printLeft("qrCodeWidth: ${settings.qrCodeWidth}")
                printer.printLeft("qrCodeHeight: ${settings.qrCodeHeight}")
                printer.printLeft("barCodeWidth: ${settings.barCodeWidth}")
                printer.printLeft("barCodeHeight: ${settings.barCodeHeight}")
                printer.printFilledLine()

                // Régua de Caracteres
                printer.printLeftBold("Regua de caracteres (Medio - ${settings.lengthLineMedium} chars):")
                // The medium ruler follows lengthLineMedium; for example, 32 prints "1234567890"
                // three times and then "12".
                printer.printLeft(ruler(settings.lengthLineMedium))
                printer.printFilledLine()

                printer.printLeftBold("Regua de caracteres (Grande - ${settings.lengthLineBig} chars):")
                // The big ruler is printed in the big font, so its width is checked against
                // lengthLineBig rather than the medium length.
                printer.printLeftBig(ruler(settings.lengthLineBig))
                printer.printFilledLine()

                // Teste de Step
                printer.printLeft("Step: 3")
                // Each "Step" label is printed just before its printStep call, so the label names
                // the amount of spacing that follows it on paper.
                printer.printStep(3)

                // Seção de Estilos
                printer.printCenterBold("Exemplos de Impressao")
                printer.printFilledLine()

                // A fixed 62-character line, independent of the settings, which shows how
                // printLeft handles text longer than lengthLineMedium whenever that length is
                // below 62.
                printer.printLeft("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789")
                printer.printLeft("Step: 4")
                printer.printStep(4)

                // Alinhamentos Normais
                printer.printLeft("Texto a esquerda (Medio, ${settings.lengthLineMedium}c)")
                // Each label embeds the configured length, so every printed line states which
                // limit it was meant to fit.
                printer.printCenter("Texto no centro (Medio, ${settings.lengthLineMedium}c)")
                printer.printRight("Texto a direita (Medio, ${settings.lengthLineMedium}c)")
                printer.printFilledLine()

                // Alinhamentos Negrito
                printer.printLeftBold("Negrito a esquerda (Medio, ${settings.lengthLineMedium}c)")
                printer.printCenterBold("Negrito no centro (Medio, ${settings.lengthLineMedium}c)")
                printer.printRightBold("Negrito a direita (Medio, ${settings.lengthLineMedium}c)")
                printer.printFilledLine()

                // Alinhamentos Grandes
                printer.printLeftBig("Texto grande a esquerda (Grande, ${settings.lengthLineBig}c)")
                printer.printCenterBig("Texto grande no centro (Grande, ${settings.lengthLineBig}c)")
                printer.printRightBig("Texto grande a direita (Grande, ${settings.lengthLineBig}c)")
                printer.printFilledLine()

                // Alinhamentos Grandes Negrito
                printer.printCenterBigBold("Grande e Negrito no centro (Grande, ${settings.lengthLineBig}c)")
                printer.printFilledLine()

                // Colunas
                printer.printTwoColumns("Duas Colunas", "(Medio, ${settings.lengthLineMedium}c)")
                printer.printMultiColumn("Multi", "Coluna", "(Medio, ${settings.lengthLineMedium}c)")
                printer.printFilledLine()

                // Códigos
                printer.printBarCode("123456789012")
                printer.printQrCode("https://www.receipt-test.example")

                // Rodapé
                printer.printLeft("Step: 4")
                printer.printStep(4)
                printer.printCenterBold("FIM DO TESTE")
                printer.printFilledLine()

                // No print call follows this one, so the whole sample is handed over in a single
                // enqueue.
                printer.enqueue()
            }
        })
    }

    /**
     * Wires each test button to showRepeatDialog with its own key, so each kind of print remembers
     * its own count. The confirmed count goes to printRepeated, which runs the chosen print method
     * that many times.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_print)

        findViewById<Button>(R.id.btnTestPrintConferencia).setOnClickListener {
            showRepeatDialog("print_conferencia") { times ->
                printRepeated(times) { printConferencia() }
            }
        }

        findViewById<Button>(R.id.btnTestPrintProducao).setOnClickListener {
            showRepeatDialog("print_producao") { times ->
                printRepeated(times) { printProducao() }
            }
        }

        findViewById<Button>(R.id.btnTestPrintCupomFiscal).setOnClickListener {
            showRepeatDialog("print_cupom") { times ->
                printRepeated(times) { printCupomFiscal() }
            }
        }

        // Each repeated sample runs printSample again in full, so every copy creates a new
        // PrinterBuilder and binds a new action.
        findViewById<Button>(R.id.btnTestPrintSample).setOnClickListener {
            showRepeatDialog("print_sample") { times ->
                printRepeated(times) { printSample() }
            }
        }

        // Opens the receipt settings screen. printSample reads the settings again on every run, so
        // values changed there appear in the next sample without restarting this activity.
        findViewById<Button>(R.id.btnOpenReceiptConfig).setOnClickListener {
            val intent = Intent(this, ReceiptConfigActivity::class.java)
            startActivity(intent)
        }

        // Clears the stored receipt settings through the provider straight away, with no
        // confirmation and no print.
        findViewById<Button>(R.id.btnRemoveReceipts).setOnClickListener {
            ReceiptSettingsProvider.clear(this)
        }
    }
}
