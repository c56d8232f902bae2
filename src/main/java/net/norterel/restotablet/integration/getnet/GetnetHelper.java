/*
 * Builds the Intent that opens the Getnet app for a payment, turns the app's reply into a
 * GetnetDTO, and maps a successful GetnetDTO onto a PedidoPagamento. A payment is launched from a
 * Fragment with request code 1001, and parse and isGetnetRequest recognise only that same code, so
 * the launch side and the result side must keep it in step. The static availability check asks the
 * PackageManager whether any activity handles the payment URI.
 */
package net.norterel.restotablet.integration.getnet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.security.InvalidParameterException;
import java.util.List;

import net.norterel.restotablet.mvc.model.PedidoPagamento;
import net.norterel.restotablet.utils.NumberFormatUtil;

@SuppressWarnings("all")
public class GetnetHelper {

    private static final String TIPO_INTEGRADORA_GETNET = "GETNET";

    private static final int GETNET_PAYMENT_REQUEST_CODE = 1001;

    private static final String CURRENCY_BEFORE_AMOUNT = "CURRENCY_BEFORE_AMOUNT";

    private static final String CURRENCY_CODE = "986";

    private static final String ZEROS_LEFT_REGEX = "%012d";

    private static final int AMOUNT_TOTAL_REQUIRED_DIGITS = 12;

    public void openPaymentView(@NonNull Fragment fragment, @NonNull Double amount) {
        // The amount goes through NumberFormatUtil.toLong and is then left-padded with zeros to 12
        // digits, so a long of 1050 is sent as "000000001050".
        String checkoutAmount = String.format(ZEROS_LEFT_REGEX, NumberFormatUtil.toLong(amount));

        Bundle params = new Bundle();
        params.putString("amount", checkoutAmount);
        params.putString("currencyPosition", CURRENCY_BEFORE_AMOUNT);
        params.putString("currencyCode", CURRENCY_CODE);

        startIntent(fragment, params, GetnetAction.PAYMENT, GETNET_PAYMENT_REQUEST_CODE);
    }

    private void startIntent(Fragment fragment, Bundle params, GetnetAction action, int requestCode) {
        // ACTION_VIEW on the action's URI lets the system pick the installed app that handles it;
        // if none does, startActivityForResult throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, action.getUri());
        intent.putExtras(params);
        fragment.startActivityForResult(intent, requestCode);
    }

    public GetnetDTO parse(int requestCodeAux, Intent dataAux) {

        // Any request code other than 1001 falls through the switch and throws
        // InvalidParameterException.
        switch (requestCodeAux) {
            case GETNET_PAYMENT_REQUEST_CODE: {
                return parsePaymentResponse(dataAux);
            }
        }

        throw new InvalidParameterException("Função não implementada");
    }

    private GetnetDTO parsePaymentResponse(@NonNull final Intent intent) {
        return GetnetDTO.create(intent);
    }

    /**
     * Copies the transaction fields one to one and tags the payment with the integrator name
     * GETNET. Callers pass a successful DTO; for any other DTO the copied fields are null, as
     * create leaves them.
     */
    public static PedidoPagamento parse(GetnetDTO getnetDTO) {
        PedidoPagamento pedidoPagamento = new PedidoPagamento();

        pedidoPagamento.setTipoIntegradora(TIPO_INTEGRADORA_GETNET);
        pedidoPagamento.setValorPago(getnetDTO.getAmount());
        pedidoPagamento.setNsu(getnetDTO.getNsu());
        pedidoPagamento.setBandeira(getnetDTO.getBrand());
        pedidoPagamento.setCodFormaPagamento(getnetDTO.getType());
        pedidoPagamento.setCodTipoFormaPagamento(getnetDTO.getInputType());
        pedidoPagamento.setNumParcelas(getnetDTO.getInstallments());
        pedidoPagamento.setMaskNumCartao(getnetDTO.getCardLastDigits());
        pedidoPagamento.setCodAutorizacaoTrans(getnetDTO.getAuthorizationCode());

        return pedidoPagamento;
    }

    public static GetnetHelper create() {
        return new GetnetHelper();
    }

    public static boolean isAvailableIntegration(@NonNull final Context context) {
        Intent checkPrepareIntent = new Intent(Intent.ACTION_VIEW, GetnetAction.PAYMENT.getUri());
        boolean isAvailableIntegration = canLaunchIntent(context, checkPrepareIntent);

        return isAvailableIntegration;
    }

    private static boolean canLaunchIntent(Context context, Intent checkPrepareIntent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which are the ones an implicit launch can reach; a single match counts as available.
        final List activities = packageManager.queryIntentActivities(checkPrepareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    public boolean isGetnetRequest(int requestCodeAux) {
        return GETNET_PAYMENT_REQUEST_CODE == requestCodeAux;
    }
}
