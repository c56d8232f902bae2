/*
 * Lets the user pick a Bluetooth device as the printer and saves it through AppSettings.
 * onLoadData relies on bluetoothAdapter and printerConfig set by initState: it leaves when there
 * is no adapter, asks to turn Bluetooth on when it is off, and otherwise lists the bonded devices
 * in a RecyclerView, marking the row whose address matches the saved printer. Tapping a row goes
 * through deviceSelectedListener to a confirmation dialog that saves and leaves. The menu opens
 * the system Bluetooth settings, and bondStateReceiver watches pairing changes made there.
 * onActivityResult then either offers the newly paired device or reloads the list.
 */
package net.norterel.restotablet.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.support.AppSettings;

import net.norterel.restotablet.parent.SSAlertDialog;

import callbacks.DeviceCallback;

import java.util.ArrayList;
import java.util.List;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.RequestCodeHelper;
import net.norterel.restotablet.integration.print.PrinterBluetoothConfig;

import net.norterel.restotablet.parent.SSActivity;

public class PairedDevicesActivity extends SSActivity{

    private Toolbar toolbar;
    private BluetoothAdapter bluetoothAdapter;
    private RecyclerView deviceList;
    /**
     * Saved printer configuration; the code treats null as no saved printer. It is passed to each
     * new DeviceAdapter for the radio mark and set to null by the receiver when that printer is
     * unpaired.
     */
    private PrinterBluetoothConfig printerConfig;

    /**
     * Set by the receiver when a pairing completes during a settings visit, and read and reset in
     * onActivityResult. If several devices pair in one visit, only the last one is kept.
     */
    private BluetoothDevice pairedDevice;

    /**
     * Row clicks in DeviceAdapter reach this listener, which forwards the device to the save
     * confirmation.
     */
    private final DeviceCallback<BluetoothDevice> deviceSelectedListener = device -> onDeviceChosen(device);
    private final BroadcastReceiver bondStateReceiver;
    /**
     * Tracks registration so that onActivityResult and onDestroy never unregister the same
     * receiver twice; unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    private boolean bondReceiverRegistered;

    public PairedDevicesActivity() {
        // Built in the constructor because it writes to this activity's fields. It is registered
        // only while the Bluetooth settings screen is open: registered in openBluetoothSettings,
        // unregistered in onActivityResult, or in onDestroy if the activity is destroyed first.
        bondStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    // ERROR is the default when an extra is missing, and it matches neither branch
                    // below, so such an intent is ignored.
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                    // Only the BONDING to BONDED transition counts as a new pairing; a BONDED
                    // state that follows any other previous state is ignored.
                    if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        pairedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.i("SSResto","Paired with device: " + pairedDevice.getName());
                    } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED){
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Log.i("SSResto","Unpaired with device: " + device.getName());
                        if(printerConfig != null && PrinterBluetoothConfig.matchesIgnoreCase(printerConfig.getAddress(), device.getAddress())){
                            AppSettings.clearPrinterConfig(PairedDevicesActivity.this);
                            printerConfig = null;
                        }
                    }
                }
            }
        };
    }

    private void showSaveConfirmation(BluetoothDevice device) {
        // The config is built once, outside the dialog, so the message and the saved value
        // describe the same device.
        final PrinterBluetoothConfig config = PrinterBluetoothConfig.fromBluetoothDevice(device);

        SSAlertDialog dialog = new SSAlertDialog(this,
                "Atenção",
                "Deseja salvar essa configuração ?\n" + config,
                R.drawable.questao,
                true,
                getString(R.string.yes),
                getString(R.string.no)){
            @Override
            public boolean onOkClicked() {
                // Yes persists the config, confirms with a toast and leaves this screen; No
                // changes nothing.
                AppSettings.setPrinterConfig(getApplicationContext(), config);
                Toast.makeText(getApplicationContext(), "Configuração salva com sucesso.", Toast.LENGTH_LONG).show();
                goBack();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean hasBluetoothAdapter(){
        return null != bluetoothAdapter;
    }

    private void onDeviceChosen(BluetoothDevice device){
        showSaveConfirmation(device);
    }

    /**
     * Registers the receiver before launching settings so that bond changes made there are seen;
     * the flag lets onDestroy clean up if the activity dies before the result arrives.
     */
    private void openBluetoothSettings(){
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, intentFilter);
        bondReceiverRegistered = true;
        Intent bluetoothSettingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // The request code is the enum ordinal, which onActivityResult recognises with
        // matchesOrdinal.
        startActivityForResult(bluetoothSettingsIntent, RequestCodeHelper.BLUETOOTH_SETTINGS.ordinal());
    }

    private void requestEnableBluetooth(){
        Intent bluetoothRequestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The outcome arrives in onActivityResult under ENABLE_BLUETOOTH, where RESULT_OK reloads
        // the list.
        startActivityForResult(bluetoothRequestIntent, RequestCodeHelper.ENABLE_BLUETOOTH.ordinal());
    }

    private void loadDeviceList(PrinterBluetoothConfig config){
        // Copies the bonded set into a list so the adapter can index rows by position.
        List<BluetoothDevice> devices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        // Builds a fresh adapter on each load, which also picks up devices paired or unpaired
        // since the last load.
        deviceList.setAdapter(new DeviceAdapter(this, config, devices, deviceSelectedListener));
    }

    private void askEnableBluetooth(){
        SSAlertDialog dialog = new SSAlertDialog(this,
                "Atenção",
                "Deseja ativar o Bluetooth ?",
                R.drawable.questao,
                true,
                getString(R.string.yes),
                getString(R.string.no)){

            @Override
            public boolean onOkClicked() {
                // Yes starts the system enable request; No leaves the list as it was, which is
                // empty when this is reached from onLoadData.
                requestEnableBluetooth();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showSavedMessage(BluetoothDevice device){
        // Shown after a device is paired in the settings screen. The config is persisted and the
        // activity left only when the close button is pressed.
        final PrinterBluetoothConfig config = PrinterBluetoothConfig.fromBluetoothDevice(device);
        SSAlertDialog confirmDialog = new SSAlertDialog(this,
                "Atenção",
                "Configuração salva com sucesso.\n" + config,
                R.drawable.questao,
                false,
                "Fechar",
                ""){

            @Override
            public boolean onOkClicked() {
                AppSettings.setPrinterConfig(getApplicationContext(),config);
                goBack();
                return true;
            }

            @Override
            public boolean onCancelClicked() {
                return true;
            }
        };

        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Three outcomes: no adapter shows a toast and leaves, Bluetooth off asks to enable it,
        // and otherwise the list is shown along with a pairing hint.
        if(!hasBluetoothAdapter()) {
            Toast.makeText(this, "Não existe adaptador Bluetooth neste dispositivo.", Toast.LENGTH_LONG).show();
            goBack();
            return;
        }

        if(!bluetoothAdapter.isEnabled()) {
            askEnableBluetooth();
            return;
        }

        loadDeviceList(printerConfig);
        Toast.makeText(getApplicationContext(), "Caso o dispositivo não esteja na lista\ndeve-se parear !", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void findViews() {
        super.findViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        deviceList = (RecyclerView) findViewById(R.id.deviceList);
    }

    @Override
    protected void initState() {
        super.initState();
        // getDefaultAdapter returns null on hardware without Bluetooth, which is the case
        // hasBluetoothAdapter checks.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        printerConfig = AppSettings.getPrinterConfig(this);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the enable request, success loads the list and refusal empties it.
        if (RequestCodeHelper.ENABLE_BLUETOOTH.matchesOrdinal(requestCode)) {
            if (RESULT_OK == resultCode) {
                loadDeviceList(printerConfig);
            } else {
                deviceList.setAdapter(null);
            }
        } else if (RequestCodeHelper.BLUETOOTH_SETTINGS.matchesOrdinal(requestCode)) {
            // The settings screen has closed, so the receiver is removed here and the flag reset
            // so that onDestroy skips it.
            unregisterReceiver(bondStateReceiver);
            bondReceiverRegistered = false;
            if (bluetoothAdapter.isEnabled()) {
                // With no new pairing, the list is reloaded to reflect any pair or unpair done in
                // settings.
                if(pairedDevice == null){
                    loadDeviceList(printerConfig);
                } else {
                    // With a new pairing, the list is cleared and the device is offered for
                    // saving; resetting pairedDevice keeps the next return from reusing it.
                    deviceList.setAdapter(null);
                    showSavedMessage(pairedDevice);
                    pairedDevice = null;
                }
            } else {
                // Bluetooth was turned off inside settings, so the user is asked again and the
                // stale list is cleared.
                askEnableBluetooth();
                deviceList.setAdapter(null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paired_devices);
    }

    @Override
    protected void onDestroy() {
        // Still registered only if the activity is destroyed while the settings screen is open.
        if (bondReceiverRegistered) {
            unregisterReceiver(bondStateReceiver);
            bondReceiverRegistered = false;
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_paired_device, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // Menu item id as spelled in the menu resource; it opens the system Bluetooth
            // settings.
            case R.id.bluetoohSettings:
                openBluetoothSettings();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

/*Device Adapter*/
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>{

        /**
         * Bonded devices in the order the list was built; row positions index this list.
         */
        private final List<BluetoothDevice> devices;
        private final Context context;
        private final DeviceCallback<BluetoothDevice> listener;
        /**
         * Saved printer at the time the adapter was built; it decides which row's radio is
         * checked.
         */
        private final PrinterBluetoothConfig config;

        public DeviceAdapter(Context context, PrinterBluetoothConfig config, List<BluetoothDevice> devices, DeviceCallback<BluetoothDevice> listener) {
            this.context = context;
            this.config = config;
            this.devices = devices;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bind(devices.get(position));
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the row gets the RecyclerView's
            // layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.paired_device_list_item, parent, false);
            return new DeviceViewHolder(view);
        }


        protected class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            private final TextView labelName;
            private final TextView labelMacAddress;
            private final RadioButton radioSelected;

            /**
             * Replaced on every bind because holders are recycled; onClick reports the device
             * currently shown.
             */
            private BluetoothDevice device;

            public DeviceViewHolder(View itemView) {
                super(itemView);
                labelName = (TextView) itemView.findViewById(R.id.labelName);
                labelMacAddress = (TextView) itemView.findViewById(R.id.labelMACAddress);
                radioSelected = (RadioButton) itemView.findViewById(R.id.radioSelected);
                // The whole row is clickable, not only the radio button.
                itemView.setOnClickListener(this);
            }

            /**
             * True only when this row's address equals the saved printer's address ignoring case,
             * so the radio marks the saved printer rather than the bond state.
             */
            private boolean isPaired(){
                return config != null && PrinterBluetoothConfig.matchesIgnoreCase(config.getAddress(), device.getAddress());
            }

            public void bind(BluetoothDevice device){
                this.device = device;
                labelName.setText(device.getName());
                labelMacAddress.setText(device.getAddress());

                // Set on every bind so that a recycled row never keeps a previous row's check.
                radioSelected.setChecked(isPaired());
            }

            @Override
            public void onClick(View v) {
                // Goes through deviceSelectedListener to onDeviceChosen, which opens the save
                // confirmation.
                listener.onResult(device);
            }
        }
    }
}
