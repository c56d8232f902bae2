/*
 * Runs each report screen reached from ConsultasActivity against orders placed on the BackOffice
 * server through the Reports helpers, and checks the figures the screens show. Most tests log in,
 * place orders, open the report through its menu button and read the screen's visible texts. The
 * bill screens take their table number from a prompt dialog, which typeInPrompt fills. Further
 * tests cover reports refused while their settings are off and the error dialog for an unknown
 * table.
 */
package net.norterel.restotablet.reports;

import static net.norterel.restotablet.AppStarter.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppSettings;
import net.norterel.restotablet.AppStarter;
import net.norterel.restotablet.BackOffice;
import net.norterel.restotablet.ConsultasActivity;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.Unidade;
import net.norterel.restotablet.tasks.PosicaoAtendimentosActivity;

/** Job 11: the reports opened from ConsultasActivity, computed by the stand-in from the orders sent. */
@RunWith(RobolectricTestRunner.class)
public class ConsultasReportsTest {

    @Rule
    public final BackOffice backOffice = new BackOffice();

    @Test
    public void tableBillMergesItemsOfOneProduct() {
        Reports.loggedIn(2, "JOAO", "1111");
        // Two orders of product 1 (quantities 2 and 1) and one of product 10 go to table 5; the
        // bill shows the cokes on one line, 3 × 6,00 = 18,00, plus 89,90, for 107,90.
        Reports.order(5, 2, 1, 2);
        Reports.order(5, 2, 1, 1);
        Reports.order(5, 2, 10, 1);

        RptPosicaoDaMesaActivity bill = Reports.open(Reports.consultas(), R.id.btnConsultasPosicaoDaMesa,
                RptPosicaoDaMesaActivity.class);
        typeInPrompt("5");
        TextView total = bill.findViewById(R.id.rptposicaodamesaactivity2_tvTotal);
        // The total reads R$0,00 until the server's reply is loaded, so waiting for any other
        // value waits for the data.
        AppStarter.waitUntil(() -> !"R$0,00".contentEquals(total.getText()));

        String screen = visibleTexts(bill);
        System.out.println("== Bill\n" + screen);
        assertTrue(screen.contains("ATENDIMENTO: 5"));
        assertTrue(screen.contains("COCA COLA LATA\n    3 X   6,00 = R$\u00a018,00"));
        assertTrue(screen.contains("PICANHA NA CHAPA\n    1 X  89,90 = R$\u00a089,90"));
        assertEquals("R$\u00a0107,90", ((TextView) bill.findViewById(R.id.rptposicaodamesaactivity2_tvTotalParcial)).getText().toString());

        // The bill request gets the orders as loaded, not the merged line on top of them.
        shadowOf(bill).clickMenuItem(R.id.imprimir);
        int cokes = 0;
        for (PedidoAtendimentoDTO order : shadowOf(bill).getNextStartedActivity()
                .<PedidoAtendimentoDTO>getParcelableArrayListExtra(BundleKey.PEDIDO_ATENDIMENTO.name())) {
            if ("1".equals(order.getProdutoID())) cokes += order.getQuantidadeInt();
        }
        // 3 = 2 + 1 from the two loaded coke orders; a merged line of 3 passed as well would make
        // 6.
        assertEquals(3, cokes);
    }

    @Test
    public void commissionIsEachWaitersOwn() {
        Reports.loggedIn(2, "JOAO", "1111");
        Reports.order(5, 2, 1, 2);      // joao: 12,00, commissioned
        Reports.order(6, 3, 10, 1);     // maria: 89,90, commissioned
        Reports.order(6, 3, 3, 1);      // maria: 4,00, not commissioned

        RptComissaoDoGarconActivity2 report = Reports.open(Reports.consultas(), R.id.btnConsultasComissaoGarcon,
                RptComissaoDoGarconActivity2.class);
        String joao = visibleTexts(report);
        System.out.println("== Commission\n" + joao);
        assertTrue(joao.contains("ATENDENTE: JOAO"));
        // Both figures match 5% of the commissioned sales: 12,00 gives 0,60, and 89,90 gives
        // 4,495, shown as 4,50; maria's 4,00 item counts in VENDIDO (93,90) but not in the
        // commission.
        assertTrue(joao.contains("VENDIDO .... :       12,00\nCOMISSÃO ... :        0,60"));

        // Storing maria's login and pressing Atualizar reloads the open screen for the new waiter
        // without reopening it.
        BackOffice.storeLogin(Reports.context(), 3, "MARIA", "2222");
        report.findViewById(R.id.rptcomissaodogarconactivity2_btnAtualizar).performClick();
        String maria = visibleTexts(report);
        assertTrue(maria.contains("ATENDENTE: MARIA"));
        assertTrue(maria.contains("VENDIDO .... :       93,90\nCOMISSÃO ... :        4,50"));
    }

    @Test
    public void goalShowsWhatTheWaiterSold() {
        Reports.loggedIn(2, "JOAO", "1111");
        Reports.order(5, 2, 10, 10);    // 899,00 of a 5.000,00 goal

        RptMetasAAlcancarActivity2 report = Reports.open(Reports.consultas(), R.id.btnConsultasMetasAAlcancar,
                RptMetasAAlcancarActivity2.class);
        String text = ((TextView) report.findViewById(R.id.rptmetasaalcancaractivity2_tvDados)).getText().toString();
        System.out.println("== Goal\n" + text);
        assertTrue(text.contains("META .......:    5.000,00"));
        assertTrue(text.contains("ALCANÇADO ..:      899,00"));
        // 899,00 / 5.000,00 = 17,98%.
        assertTrue(text.contains("CONCLUÍDO(%):       17,98"));
    }

    @Test
    public void abcCurveRanksProductsByRevenue() {
        Reports.loggedIn(1, "ADMIN", "1234");
        // The ABC report has its own setting, which is switched on here, as the gated test also
        // shows it must be.
        AppSettings.setRelatorioCurvaAbcFaturamento(Reports.context(), true);
        Reports.order(5, 2, 1, 5);      // 30,00, ranked below
        Reports.order(6, 3, 10, 1);     // 89,90

        RptCurvaABCFaturamento report = Reports.open(Reports.consultas(), R.id.btnConsultasCurvaABCFaturamento,
                RptCurvaABCFaturamento.class);
        // The range runs from the first of the current month to today, so it covers the orders
        // placed during the test.
        java.util.Calendar today = java.util.Calendar.getInstance();
        ((DatePicker) report.findViewById(R.id.datePickerRptCurvaABCFaturamentoDtIni)).updateDate(
                today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), 1);
        ((DatePicker) report.findViewById(R.id.datePickerRptCurvaABCFaturamentoDtFim)).updateDate(
                today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        Spinner units = report.findViewById(R.id.spinRptCurvaABCFaturamentoUnidade);
        // Picks the unit with id 1 by scanning the spinner, so the choice does not rest on the
        // order of the list.
        for (int i = 0; i < units.getCount(); i++) {
            if (((Unidade) units.getItemAtPosition(i)).getId() == 1) {
                units.setSelection(i);
            }
        }
        report.findViewById(R.id.btnRptCurvaABCFaturamentoConsultar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String table = visibleTexts(report);
        System.out.println("== ABC\n" + table);
        // Picanha's 89,90 outranks the cokes' 5 × 6,00 = 30,00, so it is ranked first, at 0.
        assertTrue(table.contains("0: PICANHA NA CHAPA (10)\nR$ 89,90\nR$ 89,90\n"));
        assertTrue(table.indexOf("PICANHA NA CHAPA") < table.indexOf("COCA COLA LATA"));
        assertTrue(table.contains("\n100,00%\nTotal Vendido: "));
    }

    @Test
    public void tablesPositionFiltersOccupiedTables() {
        Reports.loggedIn(2, "JOAO", "1111");
        Reports.order(7, 2, 1, 1);

        PosicaoAtendimentosActivity grid = Reports.open(Reports.consultas(), R.id.btnConsultasPosicaoAtendimentos,
                PosicaoAtendimentosActivity.class);
        ((Spinner) grid.findViewById(R.id.spinnerFiltro)).setSelection(1);   // "Ocupados"
        shadowOf(Looper.getMainLooper()).idle();
        GridView tables = grid.findViewById(R.id.grid);
        assertEquals(1, tables.getAdapter().getCount());
        View cell = tables.getAdapter().getView(0, null, tables);
        // The cell text begins with the table number and a newline, so table 7 is the table the
        // Ocupados filter left.
        assertTrue(((TextView) cell).getText().toString().startsWith("7\n"));
    }

    @Test
    public void gatedReportsOpenOnlyWhenTheirSettingIsOn() {
        BackOffice.storeLogin(Reports.context(), 2, "JOAO", "1111");
        AppSettings.setRelatorioExibirComissao(Reports.context(), false);
        AppSettings.setRelatorioExibirMeta(Reports.context(), false);
        ConsultasActivity menu = Reports.consultas();
        for (int button : new int[]{R.id.btnConsultasComissaoGarcon, R.id.btnConsultasMetasAAlcancar,
                R.id.btnConsultasCurvaABCFaturamento}) {
            // Toasts are cleared on each pass, so a toast from the previous button cannot satisfy
            // the check.
            ShadowToast.reset();
            menu.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(menu).getNextStartedActivity());
            assertEquals("Informação restrita.", toastText());
        }
        // With only the ABC setting on, that button starts its report, while commission and goal
        // stay off.
        AppSettings.setRelatorioCurvaAbcFaturamento(Reports.context(), true);
        menu.findViewById(R.id.btnConsultasCurvaABCFaturamento).performClick();
        assertEquals(RptCurvaABCFaturamento.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billOfAnUnknownTableShowsTheServersMessage() {
        Reports.loggedIn(2, "JOAO", "1111");
        RptPosicaoDaMesaActivity bill = Reports.open(Reports.consultas(), R.id.btnConsultasPosicaoDaMesa,
                RptPosicaoDaMesaActivity.class);
        typeInPrompt("999");
        // The server's message for table 999 comes with a retry question; declining with the
        // negative button finishes the bill screen.
        AppStarter.waitUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("Atendimento inexistente.\nDeseja tentar novamente ?"));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bill.isFinishing());
    }

    /**
     * Fills the first EditText found in the latest dialog's decor view, then confirms and idles
     * the looper so the screen acts on the input.
     */
    private static void typeInPrompt(String text) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(prompt.getWindow().getDecorView()).setText(text);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: returns the view itself when it is an EditText, otherwise the first
     * EditText among its children in order, or null when none exists.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The app's toast uses its own view, so the message is read from that view's
     * ssToast_txtMessage text.
     */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.ssToast_txtMessage)).getText().toString();
    }
}
