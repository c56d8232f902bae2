/*
 * Shows a bottom sheet with read-only details of the device profile and, when given, of the
 * cashier session. A button on the sheet closes it. The constructor inflates the layout, sets it
 * as content, looks up the views, wires the close button and fills the labels once. The sheet
 * therefore reflects the profile and status passed in and does not refresh. Showing it also pops a
 * short toast telling the user to drag the sheet up.
 */
package app.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import net.norterel.restotablet.R;
import net.norterel.restotablet.mvc.model.CaixaStatus;
import net.norterel.restotablet.mvc.model.Perfil;

public class SessionInfoSheet extends BottomSheetDialog {

	private TextView deviceNameLabel;
	private TextView sectorLabel;
	private TextView printerLabel;
	private TextView accountLabel;
	private TextView computerDfeLabel;
	private TextView cfeLabel;
	private TextView openedDateTimeLabel;
	private TextView is24hLabel;
	private TextView connectionIdLabel;
	private TextView sessionIdLabel;
	private LinearLayout cashierContainer;
	private Button closeButton;
	private final Perfil profile;
	/**
	 * May be null, in which case bindInfo skips the session lines. The profile, by contrast, is
	 * dereferenced unconditionally and must be non-null.
	 */
	private final CaixaStatus cashierStatus;

	public SessionInfoSheet(Context context, Perfil profile, CaixaStatus cashierStatus) {
		super(context);

		this.profile = profile;
		this.cashierStatus = cashierStatus;

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dialog_session_info, null);

		setContentView(view);
		bindViews(view);
		bindListeners();
		// bindInfo runs last because it writes into the fields that bindViews fills.
		bindInfo();
	}

	private void bindInfo() {
		Context cntx = getContext();

		// Each line is a formatted string resource with the profile value inserted as its
		// argument.
		this.deviceNameLabel.setText(cntx.getString(R.string.perfil_device_name, this.profile.getNome()));
		this.sectorLabel.setText(cntx.getString(R.string.sector_name, this.profile.getSetorNome()));
		this.printerLabel.setText(cntx.getString(R.string.printer_name, this.profile.getImpressoraNome()));
		this.connectionIdLabel.setText(cntx.getString(R.string.connection_id, this.profile.getConexaoId()));

		// Cashier-only details: the account is always shown, while the DFe computer and CFe flag
		// appear only when a non-blank DFe computer id is set. This method only ever sets views to
		// VISIBLE and never hides one.
		if (this.profile.isCaixa()) {
			this.cashierContainer.setVisibility(View.VISIBLE);
			this.accountLabel.setText(cntx.getString(R.string.perfil_account, this.profile.getContaCorrenteNome()));

			if (null != this.profile.getComputadorDFEId() && !this.profile.getComputadorDFEId().trim().isEmpty()) {
				this.computerDfeLabel.setText(cntx.getString(R.string.computer_dfe, this.profile.getComputadorDFENome()));
				this.computerDfeLabel.setVisibility(View.VISIBLE);

				// The boolean is shown as the localized yes or no string.
				this.cfeLabel.setText(
						cntx.getString(R.string.is_cfe, this.profile.getCupomFiscalEletronico() ? cntx.getString(R.string.yes) : cntx.getString(R.string.no))
				);
				this.cfeLabel.setVisibility(View.VISIBLE);
			}
		}

		if (null != this.cashierStatus) {
			// A blank session id, such as whitespace only, counts as absent, and the line is left
			// as the layout defines it.
			if (null != this.cashierStatus.getSessaoId() && !this.cashierStatus.getSessaoId().trim().isEmpty()) {
				this.sessionIdLabel.setVisibility(View.VISIBLE);
				this.sessionIdLabel.setText(cntx.getString(R.string.cashier_session_id, this.cashierStatus.getSessaoId()));
			}

			// The opening time and the 24-hour flag are shown together, and both depend only on
			// the opening date and time being present.
			if (null != this.cashierStatus.getDataHoraAbertura()) {
				this.openedDateTimeLabel.setVisibility(View.VISIBLE);
				this.openedDateTimeLabel.setText(cntx.getString(R.string.opened_datetime_cashier, this.cashierStatus.getDataHoraAbertura()));

				this.is24hLabel.setVisibility(View.VISIBLE);
				this.is24hLabel.setText(cntx.getString(R.string.is_opened_24h, this.cashierStatus.isCaixaAberto24h() ? cntx.getString(R.string.yes) : cntx.getString(R.string.no)));
			}
		}
	}

	private void bindViews(View view) {

		this.deviceNameLabel = (TextView) view.findViewById(R.id.labelPerfilName);
		this.sectorLabel = (TextView) view.findViewById(R.id.labelSector);
		this.printerLabel = (TextView) view.findViewById(R.id.labelPrinter);
		this.cashierContainer = (LinearLayout) view.findViewById(R.id.cashierContainer);
		this.accountLabel = (TextView) view.findViewById(R.id.labelPerfilAccount);
		this.computerDfeLabel = (TextView) view.findViewById(R.id.labelComputerDFe);
		this.cfeLabel = (TextView) view.findViewById(R.id.labelCFe);
		this.connectionIdLabel = (TextView) view.findViewById(R.id.labelConnectionId);
		this.sessionIdLabel = (TextView) view.findViewById(R.id.labelSessionId);
		this.openedDateTimeLabel = (TextView) view.findViewById(R.id.labelOpenedDateTime);
		this.is24hLabel = (TextView) view.findViewById(R.id.labelCashierIsOpened24h);
		this.closeButton = (Button) view.findViewById(R.id.btnClose);
	}

	private void bindListeners() {
		this.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	@Override
	public void show() {
		// The toast is raised before super.show(), so it appears with the sheet each time it is
		// shown.
		Toast.makeText(getContext(), "Para mais informações, arraste a janela para cima.", Toast.LENGTH_SHORT).show();
		super.show();
	}
}
