/*
 * Drives the two card-machine payment screens under Robolectric. Each test starts a screen with an
 * intent built by paymentIntent and reads the returned PedidoPagamento back with paid. For
 * PagSeguroPaymentActivity, the test sets the spinners and the installment picker, taps Pay, and
 * then polls the main looper until the screen finishes or shows a dialog. For RedePaymentActivity,
 * the test takes the activity-for-result request the screen started and feeds a reply back through
 * receiveResult. An approval must come back as RESULT_OK with the paid amount. A refusal must come
 * back as RESULT_CANCELED, with its message under BundleKey.ERROR_MESSAGE.
 */
package net.norterel.restotablet.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.support.JsonHelper;
import k.a.a.d_2;
import k.a.a.i_2;
import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.integration.pagseguro.PagSeguroPaymentActivity;
import net.norterel.restotablet.integration.rede.RedePaymentActivity;
import net.norterel.restotablet.mvc.model.FormaPagamento;
import net.norterel.restotablet.mvc.model.PedidoPagamento;

/** Job 13: the card-machine payment screens pay the amount they are given through their terminal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CardMachinePaymentTest {

    @Test
    public void pagSeguroPaysInInstallmentsOnTheTerminal() throws InterruptedException {
        PagSeguroPaymentActivity screen = Robolectric.buildActivity(PagSeguroPaymentActivity.class, paymentIntent(
                PagSeguroPaymentActivity.class, 120.0)).setup().get();
        // The label shows the full amount that was handed in; 120.0 appears as Java prints a
        // double, not as currency.
        assertEquals("Falta pagar: 120.0", ((TextView) screen.findViewById(R.id.labelRemainingToPay)).getText().toString());
        ((Spinner) screen.findViewById(R.id.spinnerPaymentTypes)).setSelection(0);            // Crédito
        ((Spinner) screen.findViewById(R.id.spinnerPaymentSecondaryTypes)).setSelection(2);   // Parcelado comprador
        // Runs the posted spinner selection callbacks, so the screen has reacted to both chosen
        // types before the installment count is set to 3.
        shadowOf(Looper.getMainLooper()).idle();
        ((NumberPicker) screen.findViewById(R.id.numberPickerInstallments)).setValue(3);

        shadowOf(screen).clickMenuItem(R.id.actionPay);
        // A ten-second wall-clock limit: if the screen never finishes, the loop ends and the
        // RESULT_OK assertion fails instead of hanging the build.
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Each sleep between idles gives work on other threads time to post its result to the
            // main looper.
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // paid returns null if the result intent lacks the extra, so a wrong key shows up here as
        // a NullPointerException.
        PedidoPagamento paid = paid(shadowOf(screen).getResultIntent());
        assertEquals(120.0, paid.getValorPago(), 0.001);
        // The JSON is built from the serialized object, so it checks the field names the server
        // receives as well as the values.
        String sent = JsonHelper.toJson(paid);   // as it goes to the server
        // String.matches must match the whole string, hence the ".*" on both sides; the Nsu must
        // be exactly nine digits inside quotes. The first argument prints the JSON if this fails.
        assertTrue(sent, sent.contains("\"NumParcelas\":3") && sent.matches(".*\"Nsu\":\"\\d{9}\".*"));
    }

    @Test
    public void redeAuthorizedPaymentIsReturnedToTheCaller() {
        RedePaymentActivity screen = Robolectric.buildActivity(RedePaymentActivity.class, paymentIntent(
                RedePaymentActivity.class, 45.5)).setup().get();
        ((Spinner) screen.findViewById(R.id.spinnerPaymentTypes)).setSelection(3);            // Débito
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen).clickMenuItem(R.id.actionPay);

        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The action and both extras are read through d_2's constants, the same keys the screen
        // puts on the request.
        assertEquals(d_2.ACTION_PAYMENT, request.intent.getAction());
        assertEquals("DEBITO", request.intent.getStringExtra(d_2.EXTRA_PAYMENT_TYPE));
        // The default of 0 makes a missing extra fail the next assertion rather than throw. For
        // example, 45.5 becomes 4550 as a long count of cents.
        long cents = request.intent.getLongExtra(d_2.EXTRA_AMOUNT, 0);
        assertEquals(4550, cents);
        // the Rede payment app answers: approved, for the amount it was asked
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(i_2.EXTRA_STATUS, "AUTHORIZED").putExtra(i_2.EXTRA_NSU, "000123")
                .putExtra(i_2.EXTRA_AUTHORIZATION_CODE, "A1B2C3").putExtra(i_2.EXTRA_AMOUNT, cents));

        // Here the screen finishes inside receiveResult, so unlike the PagSeguroPaymentActivity
        // path no polling loop is needed.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        PedidoPagamento paid = paid(shadowOf(screen).getResultIntent());
        assertEquals(45.5, paid.getValorPago(), 0.001);
        // The Nsu from the reply is kept as text, so its leading zeros survive ("000123", not
        // 123).
        assertTrue(JsonHelper.toJson(paid).contains("\"Nsu\":\"000123\""));
    }

    @Test
    public void refusedPaymentsReturnTheirReason() throws InterruptedException {
        // An amount of 0.0 is refused by the screen before anything is paid.
        PagSeguroPaymentActivity pagSeguro = Robolectric.buildActivity(PagSeguroPaymentActivity.class, paymentIntent(
                PagSeguroPaymentActivity.class, 0.0)).setup().get();
        shadowOf(pagSeguro).clickMenuItem(R.id.actionPay);
        long end = System.currentTimeMillis() + 10000;
        // Waits for an AlertDialog rather than for finishing, because the refusal is shown to the
        // user before the screen closes.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Valor inválido.", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Only pressing the dialog's button ends the screen; the result code is read after idling
        // so that work posted by the click has run.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Fechar
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pagSeguro).getResultCode());
        assertEquals("Valor inválido.", shadowOf(pagSeguro).getResultIntent().getStringExtra(BundleKey.ERROR_MESSAGE.name()));

        RedePaymentActivity rede = Robolectric.buildActivity(RedePaymentActivity.class, paymentIntent(
                RedePaymentActivity.class, 45.5)).setup().get();
        shadowOf(rede).clickMenuItem(R.id.actionPay);
        ShadowActivity.IntentForResult request = shadowOf(rede).getNextStartedActivityForResult();
        // The reply itself is RESULT_OK with a DECLINED status and nothing else, yet the screen
        // must still answer RESULT_CANCELED.
        shadowOf(rede).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(i_2.EXTRA_STATUS, "DECLINED"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rede).getResultCode());
        assertEquals("Pagamento recusado.", shadowOf(rede).getResultIntent().getStringExtra(BundleKey.ERROR_MESSAGE.name()));
    }

    /** What a closing screen hands a card screen: the chosen method with the amount to pay. */
    private static Intent paymentIntent(Class<?> screen, double amount) {
        // The amount goes on the payment method through setValor, and fromFormaPagamento turns
        // that into the PedidoPagamento the screens read from BundleKey.PEDIDO_PAGAMENTO.
        FormaPagamento card = FormaPagamento.create(2, "CARTAO");
        card.setValor(amount);
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(BundleKey.PEDIDO_PAGAMENTO.name(), PedidoPagamento.fromFormaPagamento(card));
    }

    private static PedidoPagamento paid(Intent result) {
        // Reads the same key that paymentIntent writes; the cast assumes the screen returns a
        // PedidoPagamento under it.
        return (PedidoPagamento) result.getSerializableExtra(BundleKey.PEDIDO_PAGAMENTO.name());
    }
}
