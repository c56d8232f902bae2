/*
 * Screen where a waiter keys in a service number on an on-screen digit pad, optionally gives how
 * many men, women and children are at the table, and requests the bill. Confirming runs a chain:
 * confirmPrint asks yes or no, selectImpressora may ask for a printer, requestPrint checks
 * connectivity, LoadPedidosTask fetches the bill items into the shared pedidos field, printConta
 * builds the server request URL, and PrintTask sends it and reads the returned status. On success
 * the screen may also print on the device through the profile's embedded printer, using the
 * pedidos list fetched earlier, before it closes. Which people fields appear is decided from the
 * shared Configuration in onPostCreate, after every view is bound.
 */
package net.norterel.restotablet.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.ui.TabletApplication;

import app.api.ConfigurationRepository;
import app.api.RestaurantApi;

import app.ui.dialogs.PrinterSelectDialog;

import java.util.HashMap;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.helper.ResultCodeHelper;
import net.norterel.restotablet.mvc.model.Configuration;
import net.norterel.restotablet.mvc.model.Impressora;
import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO;
import net.norterel.restotablet.mvc.model.Perfil;
import net.norterel.restotablet.reports.RptPosicaoDaMesaActivity;

import app.server.ServerHttpClient;

import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;

import app.support.AppSettings;
import app.support.DialogHelper;
import app.support.SoundPlayer;
import app.support.WifiHelper;

/**
 * Acts as its own click listener for every button except clear, and onClick dispatches on the view
 * id.
 */
public class SolicitarContaActivity extends SSActivity implements View.OnClickListener {

    /**
     * Holds the service number; it is filled only by the digit buttons, an intent extra or the
     * clear button, because onCreate turns off keyboard input.
     */
    private EditText editAtendimento;
    /**
     * Bill items. They are seeded from the intent extras, then overwritten by LoadPedidosTask
     * before PrintTask can use them in printPedidos.
     */
    private List<PedidoAtendimentoDTO> pedidos;
    private Button btnConfirmar;
    private Button btnVoltar;
    private Button btnVerPosicao;
    /**
     * Average-ticket block, collapsed in onCreate when that setting is off.
     */
    TableLayout layoutTicketMedio;

    private Button btnDigit0;
    private Button btnDigit1;
    private Button btnDigit2;
    private Button btnDigit3;
    private Button btnDigit4;
    private Button btnDigit5;
    private Button btnDigit6;
    private Button btnDigit7;
    private Button btnDigit8;
    private Button btnDigit9;
    private Button btnClear;

    private TextView textMen;
    private TextView textWomen;
    private TextView textChildren;

    private Spinner spinnerHomens;
    private Spinner spinnerMulheres;
    private Spinner spinnerCriancas;

    /**
     * Optional sub-service id from the intent; it is sent with both the bill fetch and the print
     * request.
     */
    private String subAtendimento;

    /**
     * Both are set to this in onCreate and are used interchangeably with this, so nothing that
     * reads them may run before onCreate.
     */
    private SolicitarContaActivity activity;
    private SolicitarContaActivity context;

    /**
     * Spinner adapter for the people counts; every instance lists R.array.qdepessoas in
     * simple_spinner_item rows, whatever resource is passed in.
     */
    public class CountSpinnerAdapter extends ArrayAdapter<CharSequence> {

        public CountSpinnerAdapter(Context context, int resource) {
            super(context, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.qdepessoas));
        }

        /**
         * The closed view and the dropdown rows are both resized to the app's small text size, so
         * the selection and the list match.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView, parent);
            v.setTextSize(TabletApplication.getSmallTextSize());
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTextSize(TabletApplication.getSmallTextSize());
            return v;
        }
    }

    /**
     * Bound on its own rather than through onClick, which handles only the other buttons.
     */
    private final View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editAtendimento.setText("");
        }
    };

    /**
     * Once a configuration exists there are three outcomes: if people are not informed, all six
     * views are hidden; if people are informed with differentiation, all three counts stay; if
     * they are informed without differentiation, the first spinner is relabelled as a total and
     * the other two are hidden. With no configuration every field stays visible.
     */
    private void updateFieldVisibility() {
        Configuration conf = ConfigurationRepository.getInstance().getConfiguration();
        if (conf == null) {
            return;
        }

        if (!conf.getInformPeople()) {
            textMen.setVisibility(View.GONE);
            spinnerHomens.setVisibility(View.GONE);
        } else if (!conf.getNotDifferentiate()) {
            // Differentiated counts: men, women and children all stay visible.
            return;
        } else {
            textMen.setText(R.string.people);
        }

        // Reached by both hiding branches above.
        textWomen.setVisibility(View.GONE);
        spinnerMulheres.setVisibility(View.GONE);
        textChildren.setVisibility(View.GONE);
        spinnerCriancas.setVisibility(View.GONE);
    }

    /**
     * A field holding only whitespace counts as empty, matching the trim applied before parsing
     * and before building the URL.
     */
    private boolean isAtendimentoEmpty() {
        return editAtendimento.getText().toString().trim().isEmpty();
    }

    // Without differentiation only the first spinner holds the people count.
    private boolean hasNoPeopleCount(Configuration conf, int men, int women, int children) {
        if (conf != null && conf.getNotDifferentiate()) {
            return men == 0;
        }
        // Example: with differentiation, 0 men, 0 women and 2 children gives false, because any
        // positive count is enough.
        return men <= 0 && women <= 0 && children <= 0;
    }

    /**
     * First network step after the user confirms: it fetches the bill items for the service number
     * and hands over to printConta only when some were returned.
     */
    private class LoadPedidosTask extends AsyncTask<Void, Void, List<PedidoAtendimentoDTO>> {
        private final Impressora impressora;
        private ProgressDialog dialog;

        public LoadPedidosTask(Impressora impressora) {
            this.impressora = impressora;
        }

        @Override
        protected List<PedidoAtendimentoDTO> doInBackground(Void... voids) {
            // Runs off the UI thread. The service number must parse as an int here, and
            // confirmPrint has already rejected an empty field.
            return RestaurantApi.getInstance().getAccountBill(AppSettings.getUnidade(SolicitarContaActivity.this),
                    Integer.parseInt(editAtendimento.getText().toString().trim()), subAtendimento);
        }

        @Override
        protected void onPostExecute(List<PedidoAtendimentoDTO> pedidos) {
            try {
                // Replaces any list passed in the intent, so the later local print uses this fresh
                // result.
                SolicitarContaActivity.this.pedidos = pedidos;
                if (SolicitarContaActivity.this.pedidos == null || SolicitarContaActivity.this.pedidos.isEmpty()) {
                    SSAlertDialog.showAtencao(SolicitarContaActivity.this, "", "Sem itens para impressão");
                    return;
                }

                printConta(impressora);
            } finally {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is indeterminate and can't be cancelled, so the user can't act
            // until onPostExecute runs.
            dialog = ProgressDialog.show(SolicitarContaActivity.this, null, "Recuperando informações...", true, false);
        }
    }
    /**
     * Prints the fetched items on the device, with the people totals computed in printConta.
     */
    private void printPedidos(int total, int pessoasAdultas){
        RestaurantApi.getInstance().printAccount(pedidos,this,total,pessoasAdultas, AppSettings.isSubAttendance(this));
    }


    /**
     * Sends the prepared bill-request URL (params[0]) and turns the server's Status into a toast,
     * a cashier-closed dialog, or an optional local print before the screen closes.
     */
    private class PrintTask extends AsyncTask<String, Void, HashMap<String, Object>> {

        private ProgressDialog dialog;
        private final Impressora impressora;
        private final int pessoasAdultas;
        private final int totalPessoas;

        public PrintTask(Impressora impressora,int total,int pessoasAdultas) {
            this.impressora = impressora;
            this.totalPessoas = total;
            this.pessoasAdultas = pessoasAdultas;
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            // Parses the reply into a map; a null result is handled in onPostExecute.
            return ServerHttpClient.fetchObject(params[0], HashMap.class);
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> output) {
            // Defaults to "-1", so a null reply or one without Status falls to the default branch,
            // because its first character is '-'.
            String status = "-1";
            try {
                if (output != null) {
                    if (output.containsKey("Status")) {
                        status = (String) output.get("Status");
                    }
                    if (output.containsKey("Mensagem")) {
                        String mensagem = (String) output.get("Mensagem");
                    }
                }
                // Toast duration code: 1 for success, 3 for an unknown service or an error, and 2
                // for the other statuses. Example: status "3" gives "Atendimento inexistente."
                // with duration 3.
                int duration = 2;
                String message;
                // The first character of the server status selects the outcome.
                switch (status.trim().charAt(0)) {
                    case '0':
                        message = "Conta solicitada e sendo impressa!";
                        duration = 1;
                        break;
                    case '1':
                        message = "A conta do atendimento já havia sido impressa anteriormente.";
                        break;
                    case '2':
                        message = "Não foi feito check-in ainda.";
                        break;
                    case '3':
                        message = "Atendimento inexistente.";
                        duration = 3;
                        break;
                    case '4':
                        message = "Verifique a situação da mesa em um computador com o GestorMesa.";
                        break;
                    case '5':
                        // A closed cashier skips the toast and the finish below, and the dialog
                        // decides whether the screen closes; the finally still dismisses the
                        // progress dialog.
                        showCashierClosed();
                        return;
                    default:
                        message = "Erro na solicitação.";
                        duration = 3;
                        break;
                }
                SSToast.toastNow(message, 3, SolicitarContaActivity.this, duration);
                Perfil perfil = AppSettings.getPerfil(SolicitarContaActivity.this);
                // Local printing happens only on success with a profile that has an embedded
                // printer. Even then it needs the chosen printer to be the profile's own, or
                // printer choice to be optional, in which case selectImpressora passed null.
                if (status.trim().charAt(0) == '0' && perfil != null && perfil
                        .isImpressoraEmbarcada()) {
                    if ((impressora != null && impressora.getId().equals(perfil.getImpressoraId())) || (!AppSettings.isPrintSelectionMandatory(getBaseContext()))){
                        printPedidos(totalPessoas,pessoasAdultas);
                    }
                }
                // Reached for every status except '5', so the screen closes even after an error
                // toast.
                finish();
            } finally {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(SolicitarContaActivity.this, null, "Solicitando impressão...", true, false);
        }
    }

    /**
     * Last step before the network request. The user "demo", in any letter case, gets a fictitious
     * success message and the screen closes without calling the server.
     */
    private void printConta(Impressora impressora) {
        if (AppSettings.getUsuario(activity).toLowerCase().equalsIgnoreCase("demo")) {
            SSToast.toastAtencao("Conta solicitada e sendo impressa!\nMODO DEMO - MSG FICTÍCIA", 3, activity);
            activity.finish();
            return;
        }
        String atendimento = editAtendimento.getText().toString().trim();
        String garcom = String.valueOf(AppSettings.getUsuarioId(activity));
        Configuration configuration = ConfigurationRepository.getInstance().getConfiguration();
        int pessoasAdultas;
        int totalPessoas;
        int homens, mulheres, criancas;
        // People counts are read unless both the average ticket and the people fields are off.
        if (AppSettings.isExibirTicketMedio(context) || configuration == null || configuration.getInformPeople()) {
            // The selected position is used directly as the count, so position 0 means nobody.
            homens = spinnerHomens.getSelectedItemPosition();
            mulheres = spinnerMulheres.getSelectedItemPosition();
            criancas = spinnerCriancas.getSelectedItemPosition();
            // When an answer is mandatory, a missing count stops here with a toast, and the screen
            // stays open so it can be corrected.
            if (AppSettings.isMandatoryAnswer(this)) {
                if (hasNoPeopleCount(
                        configuration, homens,
                        mulheres, criancas)) {
                    SSToast.toastAtencao("Informe a quantidade de pessoas no atendimento.", 1, this);
                    return;
                }
            }
        } else {
            // With the average ticket and the people fields both off, all counts are sent as zero.
            homens = 0;
            mulheres = 0;
            criancas = 0;
        }
        // Example: 2 men, 1 woman and 3 children give 3 adults and 6 people in total. The totals
        // go to PrintTask for the local print, and the three separate counts go in the URL.
        pessoasAdultas = homens + mulheres;
        totalPessoas= pessoasAdultas + criancas;
        String men = String.valueOf(homens);
        String women = String.valueOf(mulheres);
        String children = String.valueOf(criancas);
        // Only an all-digit service number produces a request; anything else ends with nothing
        // shown.
        if (atendimento.matches("[0-9]*")) {
            // The server host comes from settings, on the fixed port 8682; und, ate and gar carry
            // the unit, the service number and the waiter id.
            String url = "http://" + AppSettings.getActiveServer(this) + ":8682/conta_env2.asp" +
                    "?und=" + AppSettings.getUnidade(this) +
                    "&ate=" + atendimento +
                    "&gar=" + garcom +
                    "&qdehomens=" + men +
                    "&qdemulheres=" + women +
                    "&qdecriancas=" + children +
                    "&j=1";
            // Sub-service and printer are added only when present, and they are encoded, unlike
            // the numeric parameters.
            if (this.subAtendimento != null && !subAtendimento.trim().isEmpty()) {
                url += "&subatendimento=" + ServerHttpClient.urlEncode(this.subAtendimento);
            }

            if (impressora != null && impressora.getId() != null) {
                url += "&impressora=" + ServerHttpClient.encodeParam(impressora.getId());
            }
            new PrintTask(impressora,totalPessoas,pessoasAdultas).execute(new String[]{url});
        }

    }

    /**
     * The dialog can't be cancelled and shows only a "Voltar" button. OK clears the stored
     * cashier, returns CASHIER_CLOSED to the caller and closes the screen.
     */
    private void showCashierClosed() {
        SSAlertDialog cdialog = new SSAlertDialog(this, "Atenção", "O servidor informou que o caixa está fechado.", R.drawable.questao, false, "Voltar", "") {
            @Override
            public boolean onCancelClicked() {
                return true;
            }

            @Override
            public boolean onOkClicked() {
                AppSettings.clearCashier(SolicitarContaActivity.this.getApplicationContext());
                SolicitarContaActivity.this.setResult(ResultCodeHelper.CASHIER_CLOSED.getCode());
                SolicitarContaActivity.this.finish();

                return true;
            }
        };
        cdialog.setCancelable(false);
        cdialog.show();
    }

    /**
     * When printer choice is optional, the flow goes on with a null printer, so no impressora
     * parameter is sent; otherwise the user must pick one.
     */
    private void selectImpressora() {

        if (!AppSettings.isPrintSelectionMandatory(this)) {
            requestPrint(null);

            return;
        }

        new PrinterSelectDialog(this) {

            @Override
            public boolean onConfirmRequested(Impressora impressora) {
                requestPrint(impressora);

                return true;
            }

            // Cancelling the picker ends the flow with nothing sent.
            @Override
            public void onCancelRequested() {

            }
        }.setCancelable(false).show();
    }

    /**
     * Connectivity gate before any network call: a false result from ensurePreferredWifi stops
     * without a message, and no active connection shows an error dialog.
     */
    private void requestPrint(Impressora impressora) {
        if (!WifiHelper.ensurePreferredWifi(context, true)) {
            return;
        }

        if (!WifiHelper.isOnline()) {
            DialogHelper.showError(this, "Conectividade",
                    "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
        } else {
            new LoadPedidosTask(impressora).execute();
        }
    }

    /**
     * Guard shared by the print and table-position actions; it shows a toast when the operation is
     * blocked and returns the flag.
     */
    public boolean isOperationBlocked() {
        boolean isBloqueado = AppSettings.isBloqueado(context);
        if (isBloqueado) {
            SSToast.toastAtencao("Operação bloqueada", 2, context);
        }

        return isBloqueado;
    }

    /**
     * Entry point of the print flow from the confirm button. An empty service number is rejected
     * before the yes or no dialog, and the blocked check runs only after the user says yes.
     */
    public void confirmPrint() {
        if (isAtendimentoEmpty()) {
            SSToast.toastAtencao(getString(R.string.service_number_is_empty), 2, this);
            return;
        }
        SSAlertDialog cdialog = new SSAlertDialog(this, "Imprimir a Conta",
                "Imprimir a conta agora?", R.drawable.questao,
                true) {

            @Override
            public boolean onCancelClicked() {

                return true;
            }

            @Override
            public boolean onOkClicked() {
                if (isOperationBlocked()) {

                    return true;
                }
                selectImpressora();

                return true;
            }
        };
        cdialog.setBtnOkText(this.getString(R.string.yes));
        cdialog.setBtnCancelText(this.getString(R.string.no));
        cdialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 is handled, and a successful result closes this screen as well.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Opens the table-position report for the typed service number and closes this screen.
        if (id == R.id.btnSolicitarContaVerAPosicao) {
            if (isOperationBlocked()) {
                return;
            }
            Intent intent = new Intent(this, RptPosicaoDaMesaActivity.class);
            intent.putExtra(BundleKey.ATENDIMENTO.name(), editAtendimento.getText().toString());
            startActivity(intent);
            finish();

            return;
        }

        if (id == R.id.btnSolicitarContaConfirmar) {
            confirmPrint();

            return;
        }

        if (id == R.id.btnSolicitarContaVoltar) {
            finish();

            return;
        }
        // The service number takes at most six digits.
        if (editAtendimento.getText().toString().length() < 6) {
            // The control buttons are handled above, so they work at any length; only digit
            // presses are cut off.
            if (id == R.id.btnSolicitarConta_0) {
                editAtendimento.setText(editAtendimento.getText().toString() + "0");

                return;
            }

            if (id == R.id.btnSolicitarConta_1) {
                editAtendimento.setText(editAtendimento.getText().toString() + "1");

                return;
            }

            if (id == R.id.btnSolicitarConta_2) {
                editAtendimento.setText(editAtendimento.getText().toString() + "2");

                return;
            }

            if (id == R.id.btnSolicitarConta_3) {
                editAtendimento.setText(editAtendimento.getText().toString() + "3");

                return;
            }

            if (id == R.id.btnSolicitarConta_4) {
                editAtendimento.setText(editAtendimento.getText().toString() + "4");

                return;
            }

            if (id == R.id.btnSolicitarConta_5) {
                editAtendimento.setText(editAtendimento.getText().toString() + "5");

                return;
            }

            if (id == R.id.btnSolicitarConta_6) {
                editAtendimento.setText(editAtendimento.getText().toString() + "6");

                return;
            }

            if (id == R.id.btnSolicitarConta_7) {
                editAtendimento.setText(editAtendimento.getText().toString() + "7");

                return;
            }

            if (id == R.id.btnSolicitarConta_8) {
                editAtendimento.setText(editAtendimento.getText().toString() + "8");

                return;
            }

            if (id == R.id.btnSolicitarConta_9) {
                editAtendimento.setText(editAtendimento.getText().toString() + "9");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solicitarcontaactivity);

        // The sound started here is stopped in onDestroy.
        SoundPlayer.play(this, R.raw.voz17);

        activity = this;
        context = this;

        layoutTicketMedio = (TableLayout) this.findViewById(R.id.layoutTicketMedio);

        // Zeroing the height as well as hiding the block makes it take no space in the layout.
        if (!AppSettings.isExibirTicketMedio(context)) {
            ViewGroup.LayoutParams params = layoutTicketMedio.getLayoutParams();
            params.height = 0;
            layoutTicketMedio.setLayoutParams(params);
            layoutTicketMedio.setVisibility(View.INVISIBLE);
        }

        editAtendimento = (EditText) this.findViewById(R.id.editSolicitarContaAtendimento);
        // TYPE_NULL keeps the soft keyboard away, so the number comes only from the on-screen
        // digit pad.
        editAtendimento.setInputType(InputType.TYPE_NULL);

        Intent intent = this.getIntent();

        String atendimento = "";
        Bundle b;
        if (intent != null) {
            b = intent.getExtras();
            if (b != null) {
                // Prefills the service number, bill items and sub-service from the caller; each
                // may be absent.
                atendimento = b.getString(BundleKey.ATENDIMENTO.name());
                pedidos = b.getParcelableArrayList(BundleKey.PEDIDO_ATENDIMENTO.name());
                subAtendimento = b.getString(BundleKey.SUB_ATENDIMENTO.name());
            }
        }
        if (atendimento != null && atendimento.trim().length() > 0) {
            editAtendimento.setText(atendimento);
        }

        btnConfirmar = (Button) this.findViewById(R.id.btnSolicitarContaConfirmar);
        btnConfirmar.setOnClickListener(this);

        btnVoltar = (Button) this.findViewById(R.id.btnSolicitarContaVoltar);
        btnVoltar.setOnClickListener(this);

        btnVerPosicao = (Button) this.findViewById(R.id.btnSolicitarContaVerAPosicao);
        btnVerPosicao.setOnClickListener(this);

        btnDigit0 = (Button) this.findViewById(R.id.btnSolicitarConta_0);
        btnDigit0.setOnClickListener(this);
        btnDigit1 = (Button) this.findViewById(R.id.btnSolicitarConta_1);
        btnDigit1.setOnClickListener(this);
        btnDigit2 = (Button) this.findViewById(R.id.btnSolicitarConta_2);
        btnDigit2.setOnClickListener(this);
        btnDigit3 = (Button) this.findViewById(R.id.btnSolicitarConta_3);
        btnDigit3.setOnClickListener(this);
        btnDigit4 = (Button) this.findViewById(R.id.btnSolicitarConta_4);
        btnDigit4.setOnClickListener(this);
        btnDigit5 = (Button) this.findViewById(R.id.btnSolicitarConta_5);
        btnDigit5.setOnClickListener(this);
        btnDigit6 = (Button) this.findViewById(R.id.btnSolicitarConta_6);
        btnDigit6.setOnClickListener(this);
        btnDigit7 = (Button) this.findViewById(R.id.btnSolicitarConta_7);
        btnDigit7.setOnClickListener(this);
        btnDigit8 = (Button) this.findViewById(R.id.btnSolicitarConta_8);
        btnDigit8.setOnClickListener(this);
        btnDigit9 = (Button) this.findViewById(R.id.btnSolicitarConta_9);
        btnDigit9.setOnClickListener(this);

        btnClear = (Button) this.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(clearListener);

        textMen = (TextView) this.findViewById(R.id.textViewMen);
        textWomen = (TextView) this.findViewById(R.id.textViewWomen);
        textChildren = (TextView) this.findViewById(R.id.textViewChildren);

        spinnerHomens = (Spinner) this.findViewById(R.id.spinnerSolicitarContaQdeHomens);
        spinnerMulheres = (Spinner) this.findViewById(R.id.spinnerSolicitarContaQdeMulheres);
        spinnerCriancas = (Spinner) this.findViewById(R.id.spinnerSolicitarContaQdeCriancas);

        // Each spinner gets its own adapter instance over the same count list.
        ArrayAdapter<CharSequence> homensAdapter = new CountSpinnerAdapter(this, R.array.qdepessoas);
        homensAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerHomens.setAdapter(homensAdapter);

        ArrayAdapter<CharSequence> mulheresAdapter = new CountSpinnerAdapter(this, R.array.qdepessoas);
        mulheresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMulheres.setAdapter(mulheresAdapter);

        ArrayAdapter<CharSequence> criancasAdapter = new CountSpinnerAdapter(this, R.array.qdepessoas);
        criancasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCriancas.setAdapter(criancasAdapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the voice prompt before the activity is torn down.
        SoundPlayer.stop();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs here rather than in onCreate, by which time all six people views are bound.
        updateFieldVisibility();
    }
}
