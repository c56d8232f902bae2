/*
 * Shows the current customer stored in AppSettings and lets the user look up another one by the
 * typed text. Confirmar saves the shown customer and Ignorar saves none; either one then opens
 * NovosPedidos2Activity and closes this screen. Unless settings say customer data should be kept,
 * the stored customer is cleared on entry before it is read for display. The VENDA_BALCAO flag
 * from the launching intent is passed on unchanged to the next screen.
 */
package net.norterel.restotablet.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.norterel.restotablet.parent.SSActivity;

import app.support.AppSettings;
import app.support.DialogHelper;
import app.support.ServerRequests;
import app.support.WifiHelper;

import net.norterel.restotablet.R;
import net.norterel.restotablet.helper.BundleKey;
import net.norterel.restotablet.mvc.model.Cliente;

public class ClienteBuscarActivity extends SSActivity implements View.OnClickListener {
    EditText editCliente;
    TextView txtDados;
    Button btnConsultar;
    Button btnVoltar;
    Button btnConfirmar;
    Button btnIgnorar;
    Cliente cliente;
    /**
     * Read once in onCreate; defaults to false when the intent has no such extra.
     */
    private boolean vendaBalcao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientebuscaractivity);
        this.txtDados = (TextView) this.findViewById(R.id.txtClienteBuscarDados);
        // Runs before getClienteAtual, so with the setting off the summary shows whatever is
        // returned after the stored customer was cleared.
        if (!AppSettings.isClienteManterDados(this)) AppSettings.saveCliente(this, null);
        this.cliente = AppSettings.getClienteAtual(this);
        this.txtDados.setText("Cliente: " + this.cliente.getNome() + " (" + Integer.toString(this.cliente.getId()) + ")" + "\nCPF: " + this.cliente.getCpf() + "\nTelefone: " + this.cliente.getTelefone() + "\nEndereco: " + this.cliente.getEndereco() + "\nClasse: " + this.cliente.getClasse());
        this.editCliente = (EditText) this.findViewById(R.id.editClienteBuscarCliente);
        this.btnConsultar = (Button) this.findViewById(R.id.btnClienteBuscarConsultar);
        this.btnConsultar.setOnClickListener(this);
        this.btnVoltar = (Button) this.findViewById(R.id.btnClienteBuscarVoltar);
        this.btnVoltar.setOnClickListener(this);
        this.btnConfirmar = (Button) this.findViewById(R.id.btnClienteBuscarConfirmar);
        this.btnConfirmar.setOnClickListener(this);
        this.btnIgnorar = (Button) this.findViewById(R.id.btnClienteBuscarIgnorar);
        this.btnIgnorar.setOnClickListener(this);
        this.readVendaBalcao();
    }

    private void readVendaBalcao() {
        final Intent it = this.getIntent();
        this.vendaBalcao = it.getBooleanExtra(BundleKey.VENDA_BALCAO.name(), false);
    }

    @Override
    public void onClick(View target) {
        int id = target.getId();
        if (id == R.id.btnClienteBuscarConsultar) {
            // Only the lookup needs a connection; Confirmar, Ignorar and Voltar work offline.
            if (!WifiHelper.isOnline()) {
                DialogHelper.showError(this, "Conectividade", "Não há conexões de dados ativas.  Conecte-se a uma rede GPRS, 3G ou WiFi.");
                return;
            }

            // Runs synchronously inside the click handler. Its result replaces cliente, which is
            // what Confirmar later saves.
            this.cliente = ServerRequests.searchCliente(this, this.editCliente.getText().toString());
            this.txtDados.setText("Cliente: " + this.cliente.getNome() + " (" + Integer.toString(this.cliente.getId()) + ")" + "\nCPF: " + this.cliente.getCpf() + "\nTelefone: " + this.cliente.getTelefone() + "\nEndereco: " + this.cliente.getEndereco() + "\nClasse: " + this.cliente.getClasse());
        } else if (id == R.id.btnClienteBuscarConfirmar) {
            // Saves the customer that is shown now: either the one read at startup or the last
            // lookup result.
            AppSettings.saveCliente(this, this.cliente);
            Intent it = new Intent(this, NovosPedidos2Activity.class);
            it.putExtra(BundleKey.VENDA_BALCAO.name(), this.vendaBalcao);
            this.startActivity(it);
            this.finish();
        } else if (id == R.id.btnClienteBuscarIgnorar) {
            // Saves null, so the order screen starts with no customer.
            AppSettings.saveCliente(this, null);
            Intent it = new Intent(this, NovosPedidos2Activity.class);
            it.putExtra(BundleKey.VENDA_BALCAO.name(), this.vendaBalcao);
            this.startActivity(it);
            this.finish();
        } else if (id == R.id.btnClienteBuscarVoltar) {
            this.finish();
        }

    }
}
