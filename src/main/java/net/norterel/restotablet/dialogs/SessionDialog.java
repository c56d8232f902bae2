/*
 * Shows a bottom sheet of read-only session details taken from a Perfil and a CaixaStatus. The
 * constructor inflates the layout, binds the views, wires the close button and fills every label
 * once, so later changes to either object are not shown. Cashier, DFe, session and opening-time
 * rows are only ever switched to VISIBLE by fill, so any other visibility they have comes from the
 * layout. show adds a short hint toast before opening the sheet.
 */
package net.norterel.restotablet.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

public class SessionDialog extends BottomSheetDialog {

  private TextView labelPerfilName, labelSector, labelPrinter, labelPerfilAccount, labelComputerDFe, labelCFe,
    labelConnectionId, labelSessionId, labelOpenedDateTime, labelCashierIsOpened24h;
  private LinearLayout cashierContainer;
  private Button btnClose;
  /**
   * Both objects are final and are read only by fill, which runs during construction.
   */
  private final Perfil perfil;
  private final CaixaStatus caixaStatus;

  public SessionDialog(@NonNull Context context, @NonNull Perfil perfil, @NonNull CaixaStatus caixaStatus) {
    super(context);
    this.perfil = perfil;
    this.caixaStatus = caixaStatus;

    View sheetView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_session_info, null);
    setContentView(sheetView);
    injectResourcesMembers(sheetView);
    setListeners();
    // fill must come after injectResourcesMembers, because it writes to the label fields that
    // method assigns.
    fill();
  }

  private void injectResourcesMembers(View root) {
    labelPerfilName = (TextView) root.findViewById(R.id.labelPerfilName);
    labelSector = (TextView) root.findViewById(R.id.labelSector);
    labelPrinter = (TextView) root.findViewById(R.id.labelPrinter);
    cashierContainer = (LinearLayout) root.findViewById(R.id.cashierContainer);
    labelPerfilAccount = (TextView) root.findViewById(R.id.labelPerfilAccount);
    labelComputerDFe = (TextView) root.findViewById(R.id.labelComputerDFe);
    labelCFe = (TextView) root.findViewById(R.id.labelCFe);
    labelConnectionId = (TextView) root.findViewById(R.id.labelConnectionId);
    labelSessionId = (TextView) root.findViewById(R.id.labelSessionId);
    labelOpenedDateTime = (TextView) root.findViewById(R.id.labelOpenedDateTime);
    labelCashierIsOpened24h = (TextView) root.findViewById(R.id.labelCashierIsOpened24h);
    btnClose = (Button) root.findViewById(R.id.btnClose);
  }

  private void setListeners() {
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        SessionDialog.this.dismiss();
      }
    });
  }

  /**
   * Name, sector, printer and connection id are always written. The remaining rows depend on the
   * cashier flag and on which status fields are present.
   */
  private void fill() {
    Context context = getContext();
    labelPerfilName.setText(context.getString(R.string.perfil_device_name, perfil.getNome()));
    labelSector.setText(context.getString(R.string.sector_name, perfil.getSetorNome()));
    labelPrinter.setText(context.getString(R.string.printer_name, perfil.getImpressoraNome()));
    labelConnectionId.setText(context.getString(R.string.connection_id, perfil.getConexaoId()));

    // Account, DFe and CFe details apply only when the profile is a cashier. Otherwise
    // cashierContainer keeps its layout visibility.
    if (perfil.isCaixa()) {
      cashierContainer.setVisibility(View.VISIBLE);
      labelPerfilAccount.setText(context.getString(R.string.perfil_account, perfil.getContaCorrenteNome()));

      // A computer id made only of spaces counts as absent. In that case both the DFe row and the
      // CFe row stay as the layout defines them.
      if (perfil.getComputadorDFEId() != null && !perfil.getComputadorDFEId().trim().isEmpty()) {
        labelComputerDFe.setText(context.getString(R.string.computer_dfe, perfil.getComputadorDFENome()));
        labelComputerDFe.setVisibility(View.VISIBLE);

        // The CFe flag is shown as the localized yes or no string, not as true or false.
        labelCFe.setText(context.getString(R.string.is_cfe,
          perfil.getCupomFiscalEletronico() ? context.getString(R.string.yes) : context.getString(R.string.no)));
        labelCFe.setVisibility(View.VISIBLE);
      }
    }

    // The status rows are filled only when a status object and the matching fields exist.
    if (caixaStatus != null) {
      if (caixaStatus.getSessaoId() != null && !caixaStatus.getSessaoId().trim().isEmpty()) {
        labelSessionId.setVisibility(View.VISIBLE);
        labelSessionId.setText(context.getString(R.string.cashier_session_id, caixaStatus.getSessaoId()));
      }

      // The opening time and the 24-hour flag are shown together, and both depend only on the
      // opening time being non-null.
      if (caixaStatus.getDataHoraAbertura() != null) {
        labelOpenedDateTime.setVisibility(View.VISIBLE);
        labelOpenedDateTime.setText(context.getString(R.string.opened_datetime_cashier, caixaStatus.getDataHoraAbertura()));

        labelCashierIsOpened24h.setVisibility(View.VISIBLE);
        labelCashierIsOpened24h.setText(context.getString(R.string.is_opened_24h,
          caixaStatus.isCaixaAberto24h() ? context.getString(R.string.yes) : context.getString(R.string.no)));
      }
    }
  }

  @Override
  public void show() {
    // The toast is posted before the sheet opens, and the sheet opens regardless of the toast.
    Toast.makeText(getContext(), "Para mais informações, arraste a janela para cima.", Toast.LENGTH_SHORT).show();
    super.show();
  }
}
