/*
 * Android settings screen for the tablet app: it loads stored AppSettings values into checkboxes,
 * text fields and three spinners, lets the user edit them, and writes them back. Pressing save
 * does not write at once; it first runs ServerCheckTask against the Wi-Fi server address, and only
 * a true result reaches saveAllSettings. The load button takes a separate path through loadMenu,
 * which stores the server and unit, starts the menu load screen and saves only some of the
 * checkboxes. Which fields are editable depends on admin or demo status, a "config" login and
 * whether mobile data is available. At most one server check runs at a time, held in
 * serverCheckTask and cancelled on stop.
 */
package net.norterel.restotablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.printer.ConfigurableReceiptSettings;
import app.receipt.ReceiptSettingsProvider;
import app.server.ServerHttpClient;
import app.support.AppSettings;
import app.support.DialogHelper;
import app.support.ServerRequests;
import app.support.SoundPlayer;
import app.support.WifiHelper;
import app.ui.TabletApplication;

import net.norterel.restotablet.exception.GenericException;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.integration.MachineCardPaymentFactory;
import net.norterel.restotablet.integration.MachineCardType;
import net.norterel.restotablet.integration.test.ui.ReceiptConfigActivity;
import net.norterel.restotablet.parent.SSActivity;
import net.norterel.restotablet.parent.SSAlertDialog;
import net.norterel.restotablet.parent.SSToast;
import net.norterel.restotablet.service.RequestOrdersFromDeviceService;
import net.norterel.restotablet.tasks.CargaDeCardapio;
import net.norterel.restotablet.tasks.PairedDevicesActivity;

public class ConfiguracoesActivity extends SSActivity implements View.OnClickListener, View.OnTouchListener {
    private EditText unitField;
    private TextView lastLoadText;
    private TextView directoryText;
    private Button saveButton;
    private Button cancelButton;
    private Button loadButton;
    private Button searchServerButton;
    private EditText generalServerField;
    private EditText wifiServerField;
    private Button currentNetworkButton;
    private EditText preferredNetworkField;
    /**
     * Holds the check in flight, or null when none runs; startServerCheck and
     * cancelServerCheckTask are the only places that set it.
     */
    private ServerCheckTask serverCheckTask;
    CheckBox voiceSearchToggle;
    CheckBox barcodeTableToggle;
    ConfiguracoesActivity activity;
    CheckBox averageTicketToggle;
    CheckBox compositionToggle;
    CheckBox voiceAlertToggle;
    CheckBox localRequestToggle;
    CheckBox customerSearchToggle;
    CheckBox keepCustomerDataToggle;
    CheckBox commissionReportToggle;
    CheckBox goalReportToggle;
    CheckBox abcReportToggle;
    CheckBox preDefinedObservationToggle;
    CheckBox blockAcceptToggle;
    CheckBox askUserOnSendToggle;
    CheckBox preferredNetworkToggle;
    private CheckBox wifiStatsToggle;
    private CheckBox requestOrdersToggle;
    private EditText requestIntervalField;
    private View requestOrdersContainer;
    private CheckBox quantityPeopleToggle;
    private CheckBox acceptUserIdToggle;
    private CheckBox printProductionToggle;
    private CheckBox nsuRequiredToggle;
    private CheckBox subAttendanceToggle;
    private CheckBox printerMandatoryToggle;
    private CheckBox autoPrintToggle;
    /**
     * Static so the dialog built in fetchServerSettings can still read the address when its OK
     * button is pressed later.
     */
    private static String fetchedServerAddress = "";
    LinearLayout ipLayout3G;
    private Button showPaymentCodesButton;
    private Button setupIntegrationButton;
    private Button extrasIntegrationButton;
    private Button receiptConfigButton;
    private Button pairedDevicesButton;
    private Spinner pendingMinutesSpinner;
    /**
     * Pending-minutes values in spinner order. Loading looks up the stored value's index here, but
     * saving parses the selected item's text, so the string array resource must list these same
     * numbers in this order.
     */
    public static int[] minutesOptions = { 0, 1, 3, 5, 10, 15, 20, 30, 45, 60, 90, 120 };
    private Spinner fontSpinner;
    /**
     * The stored font value is the spinner position. Because these values equal their indexes (0
     * to 3), the lookup in onCreate and the position saved in saveAllSettings agree.
     */
    public static int[] fontOptions = { 0, 1, 2, 3 };
    private Spinner charSetSpinner;
    /**
     * Same index-equals-value layout as fontOptions, for the character map spinner (0 or 1).
     */
    public static int[] charSetOptions = { 0, 1 };
    /**
     * Static and reset to false in every onCreate. It is true only while the stored user and
     * password are both "config", and it changes what saveAllSettings does after saving.
     */
    private static boolean configMode = false;

    private void saveSubAttendance() {
        AppSettings.setSubAttendance(this, subAttendanceToggle.isChecked());
    }

    private void savePrintProductionDoc() {
        AppSettings.setPrintProductionDoc(this, printProductionToggle.isChecked());
    }

    private void saveQuantityPeopleMandatory() {
        AppSettings.setMandatoryAnswer(this, quantityPeopleToggle.isChecked());
    }

    /**
     * The interval is written only while the service is enabled, so turning it off keeps the last
     * stored interval. The service is started or stopped only when the stored user id, read before
     * any change, is non-zero.
     */
    private void saveRequestOrdersFromDevice() {
        int oldUsuarioId = AppSettings.getUsuarioId(getApplicationContext());
        final boolean isServiceEnabled = requestOrdersToggle.isChecked();
        AppSettings.setEnableRequestOrders(this, isServiceEnabled);
        if (isServiceEnabled) {
            String requestIntervalValue = requestIntervalField.getText().toString();
            // A blank interval, or one too long to be a number, is stored as 60.
            if (requestIntervalValue.trim().isEmpty()) {
                requestIntervalValue = "60";
            }
            try {
                // Example: " 30 " is trimmed and stored as 30; "abc" throws and falls back to 60.
                AppSettings.setIntervalTime(this, Integer.parseInt(requestIntervalValue.trim()));
            } catch (NumberFormatException e) {
                AppSettings.setIntervalTime(this, 60);
            }
            if (oldUsuarioId != 0) {
                RequestOrdersFromDeviceService.startService(getApplicationContext());
            }
        } else {
            if (oldUsuarioId != 0) {
                RequestOrdersFromDeviceService.stopService(getApplicationContext());
            }
        }
    }

    /**
     * Shows the receipt-settings button only when the active ReceiptSettingsProvider instance can
     * be configured; otherwise GONE removes it from the layout.
     */
    private void setupReceiptConfigButton() {
        receiptConfigButton = (Button) findViewById(R.id.btnOpenReceiptConfig);
        receiptConfigButton.setOnClickListener(view -> openReceiptConfig(view));

        if (ReceiptSettingsProvider.instance instanceof ConfigurableReceiptSettings) {
            receiptConfigButton.setVisibility(View.VISIBLE);
        } else {
            receiptConfigButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the Wi-Fi server address is checked, even when the general address is the one that will
     * be saved. A positive result leads to saveAllSettings through ServerCheckTask.onPostExecute.
     */
    private void validateServerAddress() {
        final String address = wifiServerField.getText().toString();

        startServerCheck(address);
    }

    private void cancelServerCheck() {
        cancelServerCheckTask();
    }

    /**
     * cancel(true) interrupts the background check. A cancelled AsyncTask never calls
     * onPostExecute, so the progress dialog is dismissed here instead. Clearing the field lets the
     * next check start fresh.
     */
    private void cancelServerCheckTask() {
        if (serverCheckTask != null) {
            serverCheckTask.cancel(true);
            if (serverCheckTask.progressDialog != null) {
                serverCheckTask.progressDialog.dismiss();
                serverCheckTask.progressDialog = null;
            }

            serverCheckTask = null;
        }
    }

    /**
     * The previous check is cancelled first so that only one progress dialog and one result can be
     * pending. A new task is built every time because an AsyncTask instance can run only once.
     */
    private void startServerCheck(String address) {
        cancelServerCheckTask();

        serverCheckTask = new ServerCheckTask();

        serverCheckTask.execute(address);
    }

    /**
     * Passed to the progress dialog in onPreExecute, so backing out of the dialog cancels the
     * running check.
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            cancelServerCheck();
        }
    };

    /**
     * Completes a partial IPv4 address (1 to 3 valid octets) with the missing leading octets of 192.168.0.x.
     */
    public static String normalizeIpAddress(String address) {
        String[] ipPartNodes = address.split("\\.");
        boolean isIpAddressValid = true;
        for (int tmpIndex = 0; tmpIndex < ipPartNodes.length; tmpIndex++) {
            if (!ipPartNodes[tmpIndex].matches(
                    "^([01]?[0-9]?[0-9]|2[0-4][0-9]|25[0-5])$")) {
                isIpAddressValid = false;
            }
        }
        if (isIpAddressValid) {
            switch (ipPartNodes.length) {
                case 1:
                    address = "192.168.0." + address;
                    break;
                case 2:
                    address = "192.168." + address;
                    break;
                case 3:
                    address = "192." + address;
                    break;
                default:
                    break;
            }
        }
        return address;
    }

    private final View.OnClickListener paymentFormsListener = view -> showPaymentForms(view);

    /**
     * A new payment object is built from the factory on each click, with null as its second
     * argument, only to show its payment-forms text in an info dialog.
     */
    private void showPaymentForms(View view) {
        SSAlertDialog.showInfo(this, "Forma(s) de Pagamento(s)",
                MachineCardPaymentFactory.create(getApplicationContext(), null).getPaymentFormsText());
    }

    private final View.OnClickListener setupIntegrationListener = view -> setupIntegration(view);

    private void setupIntegration(View view) {
        MachineCardPaymentFactory.shutdown(this);
    }

    private final View.OnClickListener extrasIntegrationListener = view -> openExtrasIntegration(view);

    private void openExtrasIntegration(View view) {
        MachineCardPaymentFactory.initialize(this);
    }

    private void openReceiptConfig(View view) {
        startActivity(new Intent(this, ReceiptConfigActivity.class));
    }

    /**
     * Looks up the checkbox itself as well as loading it, so this must run before
     * saveAutoPrintOnFinish reads autoPrintToggle.
     */
    private void loadAutoPrintOnFinish() {
        final boolean autoPrintOnFinish = AppSettings.isAutoPrintOnFinish(this);
        autoPrintToggle = (CheckBox) findViewById(R.id.checkboxAutoPrintOnFinish);
        autoPrintToggle.setChecked(autoPrintOnFinish);
    }

    /**
     * GONE rather than INVISIBLE, so the interval field takes no space while the request-orders
     * service is off.
     */
    private void setRequestOrdersContainerVisible(boolean visible) {
        requestOrdersContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Registered in onCreate before the saved state is applied, so the interval container follows
     * every later check or uncheck.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (CompoundButton buttonView,
            boolean isChecked) -> {
        setRequestOrdersContainerVisible(isChecked);
    };

    /**
     * The unit is parsed first, so a non-numeric unit shows a toast and returns before any setting
     * is written. The individual save helpers then run, followed by the direct AppSettings writes,
     * the server addresses, the unit and the three spinners. Last, the screen either asks what to
     * do next (config mode) or closes.
     */
    private void saveAllSettings() {
        final int unidade;
        try {
            unidade = Integer.valueOf(unitField.getText().toString().trim());
        } catch (NumberFormatException e) {
            SSToast.toastInfo("Unidade inválida.", 3, activity);
            return;
        }
        String toastMessage = "";
        // On a device without a speech recognizer, voice search is stored as off and the box is
        // unchecked, whatever the user chose, and a message is queued for the toast below.
        if (AppSettings.hasSpeechRecognizer(activity)) {
            AppSettings.setPesquisaPorVoz(activity, voiceSearchToggle.isChecked());
        } else {
            AppSettings.setPesquisaPorVoz(activity, false);
            voiceSearchToggle.setChecked(false);
            toastMessage = "Pesquisa por voz não suportada pelo aparelho\n";
        }
        saveRequestOrdersFromDevice();
        saveQuantityPeopleMandatory();
        saveAcceptUserId();
        savePrintProductionDoc();
        saveNsuRequired();
        saveSubAttendance();
        savePrinterMandatory();
        saveAutoPrintOnFinish();
        AppSettings.setShowWifiSignalStatistics(this, wifiStatsToggle.isChecked());
        AppSettings.setMesaPeloCodBar(activity, barcodeTableToggle.isChecked());
        AppSettings.setCargaDeComposicao(activity, compositionToggle.isChecked());
        AppSettings.setAvisosDeVoz(activity, voiceAlertToggle.isChecked());
        AppSettings.setPedidoInformarLocal(activity, localRequestToggle.isChecked());
        AppSettings.setPesquisarCliente(activity, customerSearchToggle.isChecked());
        AppSettings.setClienteManterDados(activity, keepCustomerDataToggle.isChecked());
        AppSettings.setRelatorioExibirComissao(activity, commissionReportToggle.isChecked());
        AppSettings.setRelatorioExibirMeta(activity, goalReportToggle.isChecked());
        AppSettings.setRelatorioCurvaAbcFaturamento(activity, abcReportToggle.isChecked());
        AppSettings.setExibirTicketMedio(activity, averageTicketToggle.isChecked());
        AppSettings.setAceitaBloqueio(activity, blockAcceptToggle.isChecked());
        AppSettings.setObservPredef(activity, preDefinedObservationToggle.isChecked());
        AppSettings.setRedePreferencialNome(this, preferredNetworkField.getText().toString());
        AppSettings.setRedePreferencialObrigatoria(this, preferredNetworkToggle.isChecked());
        AppSettings.setSolicitaUsuarioNoEnvio(this, askUserOnSendToggle.isChecked());

        if (toastMessage.length() > 0) {
            SSToast.toastInfo(toastMessage, 3, activity);
        }
        AppSettings.setServidorWifi(this, wifiServerField.getText().toString().trim());
        // Without mobile data the general server setting gets the Wi-Fi address, because
        // generalServerField is disabled in that case. With mobile data each field keeps its own
        // value.
        EditText vServerField = !WifiHelper.isMobileAvailable() ? wifiServerField : generalServerField;
        AppSettings.setServidor(this, vServerField.getText().toString().trim());
        // The unit was parsed at the start, so an empty or non-numeric unit writes no setting.
        AppSettings.setUnidade(this, unidade);
        // Saves the number shown on the selected item, not its position. Example: if the item
        // reading "15" is selected, 15 is stored.
        AppSettings.setPedidoMinutosExpira(this,
                Integer.parseInt(((TextView) pendingMinutesSpinner.getSelectedView()).getText().toString()));
        // Positions are stored directly; see fontOptions and charSetOptions for why they equal the
        // values.
        AppSettings.setFontSystem(this, fontSpinner.getSelectedItemPosition());
        AppSettings.setMapaDeCaracteres(this, charSetSpinner.getSelectedItemPosition());
        // In config mode, "Ir ao Login" closes this screen and "Continuar" leaves it open.
        // Otherwise a toast confirms the save and the screen closes.
        if (configMode) {
            final SSAlertDialog dialog = new SSAlertDialog(this, "Configurações",
                    "As configurações foram salvas. O que deseja fazer?", R.drawable.questao, true) {
                @Override
                public boolean onCancelClicked() {
                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    activity.finish();
                    return true;
                }
            };
            dialog.setBtnOkText("Ir ao Login");
            dialog.setBtnCancelText("Continuar");
            dialog.show();
        } else {
            SSToast.toastInfo("As configurações foram salvas.", 1, this);
            this.finish();
        }
    }

    private void saveNsuRequired() {
        AppSettings.setNsuRequired(this, nsuRequiredToggle.isChecked());
    }

    private void savePrinterMandatory() {
        AppSettings.setPrintSelectionMandatory(this, printerMandatoryToggle.isChecked());
    }

    private void saveAcceptUserId() {
        AppSettings.setAcceptInformUserId(activity, acceptUserIdToggle.isChecked());
    }

    private void saveAutoPrintOnFinish() {
        AppSettings.setAutoPrintOnFinish(this, autoPrintToggle.isChecked());
    }

    /**
     * Asks ServerRequests for the server address and, only if a non-empty one comes back, offers
     * to store it. "Sim" writes it to both server settings and both fields. "Não" changes nothing.
     */
    public void fetchServerSettings() {
        fetchedServerAddress = ServerRequests.waitForServerConfig();
        if (fetchedServerAddress.length() > 0) {
            final SSAlertDialog dialog = new SSAlertDialog(this, "Configurações",
                    "As configurações do servidor foram obtidas com sucesso. Deseja salvar?", R.drawable.questao,
                    true) {
                @Override
                public boolean onCancelClicked() {
                    return true;
                }

                @Override
                public boolean onOkClicked() {
                    AppSettings.setServidorWifi(activity, fetchedServerAddress);
                    AppSettings.setServidor(activity, fetchedServerAddress);
                    wifiServerField.setText(fetchedServerAddress);
                    generalServerField.setText(fetchedServerAddress);
                    return true;
                }
            };
            dialog.setBtnOkText("Sim");
            dialog.setBtnCancelText("Não");
            dialog.show();
        }
    }

    public void closeScreen() {
        this.finish();
    }

    /**
     * Saves the server addresses and unit, starts the menu load screen, clears the login if the
     * user was "config", then saves part of the settings and closes. Any exception, such as a
     * non-numeric unit, shows an error dialog with the message, stack trace and cause. An
     * exception at the unit step happens before the load screen starts.
     */
    public void loadMenu() {
        try {
            AppSettings.setServidorWifi(this, wifiServerField.getText().toString().trim());
            AppSettings.setServidor(this,
                    !WifiHelper.isMobileAvailable() ? wifiServerField.getText().toString().trim()
                            : generalServerField.getText().toString().trim());
            // Unlike saveAllSettings, this path does not save voice search, the report toggles,
            // the network preference or the spinners.
            AppSettings.setUnidade(this, Integer.valueOf(unitField.getText().toString().trim()));
            startActivity(new Intent(this, CargaDeCardapio.class));
            String clearedUser = AppSettings.getUsuario(this).trim();
            // The "config" login is only for first setup, so it is cleared once a load is started.
            if (clearedUser.equalsIgnoreCase("config")) {
                AppSettings.clearLogin(this);
            }
            saveRequestOrdersFromDevice();
            saveQuantityPeopleMandatory();
            saveAcceptUserId();
            savePrintProductionDoc();
            saveSubAttendance();
            savePrinterMandatory();
            saveAutoPrintOnFinish();
            this.finish();
        } catch (Exception e) {
            SSAlertDialog.showErro(this, "Erro", String.valueOf(e.getMessage()) + "\n"
                    + Log.getStackTraceString(e) + "\n" + String.valueOf(e.getCause()));
        }
    }

    /**
     * Fills only the server and unit fields. Checkboxes and spinners are filled directly in
     * onCreate.
     */
    public void loadSettingsIntoFields() {
        wifiServerField.setText(AppSettings.getServidorWifi(this));
        generalServerField.setText(AppSettings.getServidor(this));
        unitField.setText(String.valueOf(AppSettings.getUnidade(this)));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Only the four buttons registered with this listener in onCreate reach here, so the cast to
     * Button holds. Save goes through the server check rather than saving directly.
     */
    @Override
    public void onClick(View buttonItem) {
        switch (((Button) buttonItem).getId()) {
            case R.id.btnConfigSalvar:
                validateServerAddress();
                break;
            case R.id.btnConfigCancelar:
                closeScreen();
                break;
            case R.id.btnConfigCarga:
                loadMenu();
                break;
            case R.id.btnBuscarServidor:
                fetchServerSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Each view is looked up, filled from AppSettings and given listeners. Access rules are then
     * applied: admin or demo status first, then config mode, and later onPostCreate. Each later
     * rule can disable controls that an earlier one enabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configuracoesactivity);

        // Plays the help sound for this screen. It stops on any touch of a registered view
        // (onTouch) and in onDestroy.
        SoundPlayer.play(TabletApplication.getAppContext(), R.raw.helpconfiguracoes);
        activity = this;
        wifiStatsToggle = (CheckBox) findViewById(R.id.checkboxShowWifiSignalStatistics);
        Boolean showWifiSignalStatistics = AppSettings.getShowWifiSignalStatistics(this);
        // A missing setting (null) shows the Wi-Fi statistics box as checked.
        wifiStatsToggle.setChecked(showWifiSignalStatistics == null ? true : showWifiSignalStatistics);
        requestOrdersContainer = findViewById(R.id.containerRequestOrdersFromDeviceService);
        boolean enableRequestOrdersFromDeviceService = AppSettings.isEnableRequestOrders(this);
        requestOrdersToggle = (CheckBox) findViewById(R.id.enableRequestOrdersFromDeviceService);
        requestOrdersToggle.setOnCheckedChangeListener(checkedChangeListener);
        // setChecked notifies the listener only when the state changes. The explicit visibility
        // call below covers a stored value of false, where the box stays unchecked and no event
        // fires.
        requestOrdersToggle.setChecked(enableRequestOrdersFromDeviceService);
        setRequestOrdersContainerVisible(enableRequestOrdersFromDeviceService);
        boolean mandatoryQuantityAnswer = AppSettings.isMandatoryAnswer(this);
        quantityPeopleToggle = (CheckBox) findViewById(R.id.checkboxMandatoryAnswerQuantityPeopleAttendance);
        quantityPeopleToggle.setChecked(mandatoryQuantityAnswer);
        boolean printerMandatory = AppSettings.isPrintSelectionMandatory(this);
        printerMandatoryToggle = (CheckBox) findViewById(R.id.checkboxSelectionPrinterMandatory);
        printerMandatoryToggle.setChecked(printerMandatory);
        loadAutoPrintOnFinish();
        boolean acceptInformUserId = AppSettings.isAcceptInformUserId(this);
        acceptUserIdToggle = (CheckBox) findViewById(R.id.checkboxAcceptInformUserIdInNewOrder);
        acceptUserIdToggle.setChecked(acceptInformUserId);
        Integer intervalTimeToRequestOrdersFromDevice = AppSettings.getIntervalTime(this);
        requestIntervalField = ((EditText) findViewById(R.id.intervalTimeToRequestOrdersFromDevice));
        requestIntervalField.setText(intervalTimeToRequestOrdersFromDevice.toString());
        generalServerField = (EditText) findViewById(R.id.editConfigServidorGeral);
        generalServerField.setOnTouchListener(this);
        boolean mobileAvailable = WifiHelper.isMobileAvailable();
        // The general (mobile) server field is editable only when mobile data is available;
        // otherwise it just mirrors the Wi-Fi address.
        if (!mobileAvailable) {
            generalServerField.setEnabled(false);
        }
        wifiServerField = (EditText) findViewById(R.id.editConfigServidorWIFI);
        wifiServerField.setOnTouchListener(this);
        wifiServerField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    wifiServerField.setText(normalizeIpAddress(wifiServerField.getText().toString()));
                    if (!WifiHelper.isMobileAvailable()) {
                        generalServerField.setText(wifiServerField.getText().toString());
                    } else if (generalServerField.getText().toString().length() == 0) {
                        DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    // The button labelled "Não" is the positive button and does
                                    // nothing. The one labelled "Sim" is the negative button and
                                    // copies the Wi-Fi address into the general field.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        generalServerField.setText(wifiServerField.getText());
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(R.drawable.questao);
                        builder.setTitle("IP Geral");
                        builder.setMessage("Deseja aplicar o mesmo IP para conexões GPRS?")
                                .setPositiveButton("Não", mDialogClickListener)
                                .setNegativeButton("Sim", mDialogClickListener).show();
                    }
                }
            }
        });
        unitField = (EditText) findViewById(R.id.editConfigUnidade);
        unitField.setOnTouchListener(this);
        lastLoadText = (TextView) findViewById(R.id.txtConfigUltimaCarga);
        directoryText = (TextView) findViewById(R.id.txtConfigDiretorioArquivos);
        saveButton = (Button) findViewById(R.id.btnConfigSalvar);
        saveButton.setOnClickListener(this);
        saveButton.setOnTouchListener(this);
        cancelButton = (Button) findViewById(R.id.btnConfigCancelar);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnTouchListener(this);
        loadButton = (Button) findViewById(R.id.btnConfigCarga);
        loadButton.setOnClickListener(this);
        loadButton.setOnTouchListener(this);
        searchServerButton = (Button) findViewById(R.id.btnBuscarServidor);
        searchServerButton.setOnClickListener(this);
        searchServerButton.setOnTouchListener(this);
        barcodeTableToggle = (CheckBox) findViewById(R.id.toggleLerMesaPeloCodBar);
        barcodeTableToggle.setOnTouchListener(this);
        barcodeTableToggle.setChecked(AppSettings.isMesaPeloCodBar(activity));
        voiceSearchToggle = (CheckBox) findViewById(R.id.toggleConfigAtivarPesquisaPorVoz);
        voiceSearchToggle.setOnTouchListener(this);
        voiceSearchToggle.setChecked(AppSettings.isPesquisaPorVoz(activity));
        preDefinedObservationToggle = (CheckBox) findViewById(R.id.toggleConfigPedidoObservPreDefExibTodas);
        preDefinedObservationToggle.setOnTouchListener(this);
        preDefinedObservationToggle.setChecked(AppSettings.isObservPredefExibeTodas(activity));
        averageTicketToggle = (CheckBox) findViewById(R.id.toggleConfigExibirTicketMedio);
        averageTicketToggle.setOnTouchListener(this);
        averageTicketToggle.setChecked(AppSettings.isExibirTicketMedio(activity));
        blockAcceptToggle = (CheckBox) findViewById(R.id.toggleAceitaBloqueio);
        blockAcceptToggle.setOnTouchListener(this);
        blockAcceptToggle.setChecked(AppSettings.isAceitaBloqueio(activity));
        askUserOnSendToggle = (CheckBox) findViewById(R.id.toggleSolicitarUsuarioNoEnvio);
        askUserOnSendToggle.setOnTouchListener(this);
        askUserOnSendToggle.setChecked(AppSettings.isSolicitaUsuarioNoEnvio(activity));
        compositionToggle = (CheckBox) findViewById(R.id.toggleConfigAtivarCargaDeComposicoes);
        compositionToggle.setOnTouchListener(this);
        compositionToggle.setChecked(AppSettings.isCargaDeComposicao(activity));
        voiceAlertToggle = (CheckBox) findViewById(R.id.toggleConfigAtivarAvisosDeVoz);
        voiceAlertToggle.setOnTouchListener(this);
        voiceAlertToggle.setChecked(AppSettings.isAvisosDeVoz(activity));
        localRequestToggle = (CheckBox) findViewById(R.id.toggleConfigPedidoInformarLocal);
        localRequestToggle.setOnTouchListener(this);
        localRequestToggle.setChecked(AppSettings.isPedidoInformarLocal(activity));
        customerSearchToggle = (CheckBox) findViewById(R.id.toggleConfigPedidoPesquisarCliente);
        customerSearchToggle.setOnTouchListener(this);
        customerSearchToggle.setChecked(AppSettings.isPesquisarCliente(activity));
        keepCustomerDataToggle = (CheckBox) findViewById(R.id.toggleConfigPedidoManterDadosCliente);
        keepCustomerDataToggle.setOnTouchListener(this);
        keepCustomerDataToggle.setChecked(AppSettings.isClienteManterDados(activity));
        commissionReportToggle = (CheckBox) findViewById(R.id.toggleConfigExibirRelatorioComissao);
        commissionReportToggle.setOnTouchListener(this);
        commissionReportToggle.setChecked(AppSettings.isRelatorioExibirComissao(activity));
        goalReportToggle = (CheckBox) findViewById(R.id.toggleConfigExibirRelatorioMeta);
        goalReportToggle.setOnTouchListener(this);
        goalReportToggle.setChecked(AppSettings.isRelatorioExibirMeta(activity));
        abcReportToggle = (CheckBox) findViewById(R.id.toggleConfigExibirRelatorioCurvaABCFaturamento);
        abcReportToggle.setOnTouchListener(this);
        abcReportToggle.setChecked(AppSettings.isRelatorioCurvaAbc(activity));
        // Users who are neither admin nor in demo cannot edit the unit or servers, do not see save
        // or cancel, and cannot change the ticket, location, customer or report toggles. The other
        // checkboxes stay editable.
        if (!AppSettings.isAdminUser(this) && !AppSettings.isDemoActive(this)) {
            unitField.setEnabled(false);
            wifiServerField.setEnabled(false);
            generalServerField.setEnabled(false);
            saveButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            averageTicketToggle.setEnabled(false);
            localRequestToggle.setEnabled(false);
            customerSearchToggle.setEnabled(false);
            commissionReportToggle.setEnabled(false);
            goalReportToggle.setEnabled(false);
            abcReportToggle.setEnabled(false);
        } else {
            unitField.setEnabled(true);
            wifiServerField.setEnabled(true);
            // Even for admins, the general server field stays disabled without mobile data,
            // matching the earlier check.
            if (WifiHelper.isMobileAvailable()) {
                generalServerField.setEnabled(true);
            }
            saveButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            averageTicketToggle.setEnabled(true);
            localRequestToggle.setEnabled(true);
            customerSearchToggle.setEnabled(true);
            commissionReportToggle.setEnabled(true);
            goalReportToggle.setEnabled(true);
            abcReportToggle.setEnabled(true);
        }
        lastLoadText.setText("Última Carga: " + AppSettings.getDataUltimaCarga(this));
        directoryText.setText("Pasta de Imagens do Cardápio: " + AppSettings.getStorageDir(this));
        loadSettingsIntoFields();
        configMode = false;
        // Both the stored user and password must equal "config", ignoring case. Config mode then
        // disables the three report toggles even for an admin.
        if (AppSettings.getUsuario(this).equalsIgnoreCase("config")
                && AppSettings.getSenha(this).equalsIgnoreCase("config")) {
            configMode = true;
            DialogHelper.showAlert(this, "Atenção",
                    "Modo de configuração. Configure o endereço do servidor e realize a carga.");
            commissionReportToggle.setEnabled(false);
            goalReportToggle.setEnabled(false);
            abcReportToggle.setEnabled(false);
        }

        /* Inicia a listagem de minutos pendentes para AppSettings.getPedidoMinutosExpira */
        pendingMinutesSpinner = (Spinner) findViewById(R.id.spinnerPedidoMinutosExpira);
        // Selects the stored expiry minutes by matching it in minutesOptions. A value not in that
        // array leaves the spinner on its first item, and that item's number is what the next save
        // writes.
        PendingMinutesAdapter minutesAdapter = new PendingMinutesAdapter(this, R.array.pedidominutosexpira);
        minutesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pendingMinutesSpinner.setAdapter(minutesAdapter);
        final int pedidoMinutosExpira = AppSettings.getPedidoMinutosExpira(this);
        for (int index = 0; index < minutesOptions.length; index++) {
            if (minutesOptions[index] == pedidoMinutosExpira) {
                pendingMinutesSpinner.setSelection(index);
                break;
            }
        }

        /* Incia a listagem de fontSystem */
        fontSpinner = (Spinner) findViewById(R.id.spinnerFontSystem);
        // Same selection pattern as the minutes spinner, matching against fontOptions.
        FontSystemAdapter fontSystemAdapter = new FontSystemAdapter(this, R.array.fontsystem);
        fontSystemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(fontSystemAdapter);
        final int fontSystem = AppSettings.getFontSystem(this);
        for (int index = 0; index < fontOptions.length; index++) {
            if (fontOptions[index] == fontSystem) {
                fontSpinner.setSelection(index);
                break;
            }
        }

        /* Incia a listagem de mapadecaracteres */
        charSetSpinner = (Spinner) findViewById(R.id.spinnerMapaDeCaracteres);
        // Same selection pattern, matching against charSetOptions.
        CharacterMapAdapter mapAdapter = new CharacterMapAdapter(this, R.array.mapadecaracteres);
        mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        charSetSpinner.setAdapter(mapAdapter);
        final int mapaDeCaracteres = AppSettings.getMapaDeCaracteres(this);
        for (int index = 0; index < charSetOptions.length; index++) {
            if (charSetOptions[index] == mapaDeCaracteres) {
                charSetSpinner.setSelection(index);
                break;
            }
        }

        ipLayout3G = (LinearLayout) findViewById(R.id.layoutIp3G);
        // Without mobile data the mobile-IP row is collapsed to zero height, not removed, so it
        // stays in the layout.
        if (!WifiHelper.isMobileAvailable()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ipLayout3G.getLayoutParams();
            layoutParams.height = 0;
            ipLayout3G.setLayoutParams(layoutParams);
        }

        preferredNetworkField = (EditText) findViewById(R.id.editRedePreferencialNome);
        preferredNetworkField.setText(AppSettings.getRedePreferencialNome(this));

        preferredNetworkToggle = (CheckBox) findViewById(R.id.toggleRedePreferencialObrigatoria);
        preferredNetworkToggle.setOnTouchListener(this);
        preferredNetworkToggle.setChecked(AppSettings.isRedePreferencialObrigatoria(activity));

        currentNetworkButton = (Button) findViewById(R.id.btnRedePreferencialAtual);
        currentNetworkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fills the preferred network with the current Wi-Fi SSID, trimmed and without
                // double quotes. When Wi-Fi is not connected it shows a toast instead.
                if (WifiHelper.isWifiConnected()) {
                    preferredNetworkField.setText(
                            WifiHelper.getWifiSsid(activity).trim().replace("\"", ""));
                } else {
                    SSToast.toastInfo("Ligue o wifi e conecte em uma rede primeiro.", 3, activity);
                }
            }

        });

        showPaymentCodesButton = (Button) findViewById(R.id.btnShowPaymentIntegrationCodes);
        showPaymentCodesButton.setOnClickListener(paymentFormsListener);
        MachineCardType machineCardType = MachineCardPaymentFactory.getWhereIRunning();
        // The payment-codes button appears only for one machine card type reported by
        // getWhereIRunning. The setup and extras buttons below depend on factory flags.
        showPaymentCodesButton.setVisibility(machineCardType == MachineCardType.CIELO ? View.VISIBLE : View.GONE);

        setupIntegrationButton = (Button) findViewById(R.id.btnOpenSetupIntegration);
        setupIntegrationButton.setOnClickListener(setupIntegrationListener);
        setupIntegrationButton
                .setVisibility(MachineCardPaymentFactory.isEnableSetupFlow() ? View.VISIBLE : View.GONE);

        extrasIntegrationButton = (Button) findViewById(R.id.btnOpenExtrasFunctionsIntegration);
        extrasIntegrationButton.setOnClickListener(extrasIntegrationListener);
        extrasIntegrationButton
                .setVisibility(MachineCardPaymentFactory.isEnableAuxFlow() ? View.VISIBLE : View.GONE);

        pairedDevicesButton = (Button) findViewById(R.id.btnShowPairedDevices);
        pairedDevicesButton.setOnClickListener(pairedDevicesListener);

        setupReceiptConfigButton();

        // These three checkboxes are looked up last. Their save helpers read them, so saving
        // before onCreate finishes would fail.
        printProductionToggle = (CheckBox) findViewById(R.id.checkboxPrintProductionDOC);
        printProductionToggle.setChecked(AppSettings.isPrintProductionDoc(this));

        nsuRequiredToggle = (CheckBox) findViewById(R.id.checkboxNSURequired);
        nsuRequiredToggle.setChecked(AppSettings.isNsuRequired(this));

        subAttendanceToggle = (CheckBox) findViewById(R.id.checkboxSubAttendance);
        subAttendanceToggle.setChecked(AppSettings.isSubAttendance(this));
    }

    private final View.OnClickListener pairedDevicesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(ConfiguracoesActivity.this, PairedDevicesActivity.class));
        }
    };

    @Override
    protected void onDestroy() {
        SoundPlayer.stop();

        super.onDestroy();
    }

    /**
     * Runs after onCreate, so a FROM_MAIN extra of true disables both server fields regardless of
     * the admin or config-mode rules applied earlier.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(BundleKey.FROM_MAIN.name(), false)) {
            wifiServerField.setEnabled(false);
            generalServerField.setEnabled(false);
        }
    }

    /**
     * Cancelling here stops a check that is still running from showing a result or saving after
     * the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        cancelServerCheck();

        super.onStop();
    }

    /**
     * Any touch on a registered view stops the help sound. The result is the activity's own touch
     * handling; when it is false, the view still handles the touch normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        SoundPlayer.stop();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Checks one server address off the UI thread while a cancelable progress dialog is shown. The
     * error field is set only when the check throws, and onPostExecute chooses its message from
     * that field before it looks at the result.
     */
    private class ServerCheckTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog = null;
        private Exception error;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String ipAddress = params[0];

                // params[0] is the Wi-Fi field text passed by startServerCheck.
                return ServerHttpClient.checkServerAddress(ConfiguracoesActivity.this, ipAddress);
            } catch (GenericException exception) {
                Log.e("SSResto", "Error while requesting server to check has valid address.", exception);

                error = exception;

                // The error is kept so onPostExecute can tell a failed request apart from a plain
                // false answer.
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The three outcomes are: an exception shows an error dialog built from its cause's
            // message, true saves everything, and false asks the user to verify the address. The
            // finally block dismisses the dialog in every case.
            try {
                if (error != null) {
                    DialogHelper.showError(ConfiguracoesActivity.this,
                            getString(R.string.error_title),
                            getString(R.string.error_while_validate_server_address, error.getCause().getMessage()));
                } else if (result) {
                    saveAllSettings();
                } else {
                    SSToast.toastInfo(getString(R.string.verify_server_address), 3,
                            ConfiguracoesActivity.this);
                }
            } finally {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and cancelable. Cancelling it runs cancelListener, which cancels this
            // task.
            progressDialog = ProgressDialog.show(ConfiguracoesActivity.this, null,
                    getString(R.string.wait_verify_server_address), true, true, cancelListener);
        }
    }

    /**
     * Fills the expiry-minutes spinner from a string array resource, read through the enclosing
     * activity's resources. Both the closed view and the dropdown rows use the app's small text
     * size.
     */
    public class PendingMinutesAdapter extends ArrayAdapter<CharSequence> {

        public PendingMinutesAdapter(Context context, int resource) {
            super(context, android.R.layout.simple_spinner_item, getResources().getStringArray(resource));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
            textView.setTextSize(TabletApplication.getSmallTextSize());
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextSize(TabletApplication.getSmallTextSize());
            return textView;
        }
    }

    /**
     * Same construction as PendingMinutesAdapter, used for the font spinner, whose saved value is
     * the selected position rather than the item text.
     */
    public class FontSystemAdapter extends ArrayAdapter<CharSequence> {

        public FontSystemAdapter(Context context, int resource) {
            super(context, android.R.layout.simple_spinner_item, getResources().getStringArray(resource));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
            textView.setTextSize(TabletApplication.getSmallTextSize());
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextSize(TabletApplication.getSmallTextSize());
            return textView;
        }
    }

    /**
     * Same construction as PendingMinutesAdapter, used for the character map spinner, also saved
     * by position.
     */
    public class CharacterMapAdapter extends ArrayAdapter<CharSequence> {

        public CharacterMapAdapter(Context context, int resource) {
            super(context, android.R.layout.simple_spinner_item, getResources().getStringArray(resource));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
            textView.setTextSize(TabletApplication.getSmallTextSize());
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setTextSize(TabletApplication.getSmallTextSize());
            return textView;
        }
    }

}
