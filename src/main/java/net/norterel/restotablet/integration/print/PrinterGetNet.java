/*
 * Implements Printer over a remote service object that connect obtains through e.c.a.c_2. Until
 * connect's b() callback stores a non-null service, the print methods return without sending
 * anything. Every text path ends in printText. Multi-column rows are first flattened into one
 * space-padded string, and the weight arguments are ignored. Remote failures and result codes go
 * to the listener when one is set, and otherwise to a Toast on the UI thread. The expected order
 * is connect, then register, then the print calls.
 */
package net.norterel.restotablet.integration.print;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

import e.c.a.d.b_2;

public class PrinterGetNet implements Printer {

	private e.c.a.d.d_2 service;
	private final Context context;
	private PrintListener listener;

	public PrinterGetNet(Context context) {
		this.context = context;
	}

	private void printText(String text, int fontSize, int attr, boolean centralize) {
		if (service == null)
			return;

		// Hands service.e0 the value 10 when centralize is true and 5 otherwise. t0 then gets the
		// font size, and T gets the attribute and the wrapped text.
		int space = centralize ? 10 : 5;
		try {
			service.e0(space);
			service.t0(fontSize);
			service.T(attr, wrapText(fontSize, text));
		} catch (RemoteException e) {
			notifyRemoteError(e);
		}
	}

	private void printJoined(int fontSize, int attr, boolean centralize, String... texts) {
		if (service == null)
			return;

		int i = 0;
		StringBuilder row = new StringBuilder();
		// The texts are joined with one space: ("A", "B") gives "A B".
		for (String text : texts) {
			row.append(text);
			if (++i == texts.length)
				break;
			row.append(" ");
		}

		// With no texts the loop does not run, and an empty row is still sent.
		printText(row.toString(), fontSize, attr, centralize);
	}

	private void printAligned(int attr, int fontSize, boolean centralize, int lineReferenceSize, String... columns) {
		String text = padColumns(lineReferenceSize, columns);
		printText(text, fontSize, attr, centralize);
	}

	private void showToast(String message) {
		// The context must be an Activity, because the cast fails for any other Context. The Toast
		// is posted to the UI thread, so callers on any thread can use it.
		Activity activity = (Activity) this.context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();

			}
		});
	}

	private String wrapText(int fontSize, String text) {
		// Only one break is inserted. A 40-character line with limit 31 becomes 31 characters,
		// then "\n", then 9, and a line longer than twice the limit keeps its overlong tail.
		int limit = fontSize == b_2.b
			? 32
			: 31;
		if (text.length() > limit) {
			return text.substring(0, limit) + "\n" + text.substring(limit, text.length());
		}
		return text;
	}

	private String padColumns(int lineReferenceSize, String... columns) {
		int length = 0;
		for (String column : columns) {
			// Tabs count as two spaces, which matches the replacement done on the result below.
			// With reference 31, "Coke" and "5.00" total 8 characters, so there are 23 spaces and
			// the row is 31 wide. With three columns the gap is halved and used twice, and it is
			// never less than one space. Callers pass two or three columns, and only the first
			// three are used.
			length += column.replaceAll("\t", "  ").length();
		}

		int qtd = lineReferenceSize - length;
		if (columns.length > 2) {
			qtd = qtd / 2;
		}
		if (qtd <= 0)
			qtd = 1;

		// A char array starts filled with '\0', so replacing '\0' gives qtd spaces.
		String spaces = new String(new char[qtd]).replace("\0", " ");

		StringBuilder builder = new StringBuilder();
		builder.append(columns[0]);
		builder.append(spaces);
		builder.append(columns[1]);
		if (columns.length > 2) {
			builder.append(spaces);
			builder.append(columns[2]);
		}
		return builder.toString().replaceAll("\t", "  ");
	}

	/**
	 * Result codes e_2.a and e_2.b both count as success. Without a listener a success is silent,
	 * but any other code becomes a Toast.
	 */
	private void handleResultCode(int resultCode) {
		// Sucesso
		if (e.c.a.d.e_2.a == resultCode || e.c.a.d.e_2.b == resultCode) {
			if (listener == null)
				return;
			listener.onSuccess();
			return;
		}

		String msg = ResultCode.fromCode(resultCode).message();
		if (listener == null) {
			showToast(msg);
		} else {
			listener.onError(new PrintError(msg));
		}
	}

	private void notifyRemoteError(RemoteException e) {
		PrintError error = new PrintError(e);
		if (listener == null) {
			String msg = "Impressão falhou.\n" + e.getMessage();
			showToast(msg);
		} else {
			listener.onError(error);
		}
	}

	public void printLine(String text) {
		printText(text, b_2.b, e.c.a.d.a_2.a, false);
	}

	// os métodos abaixo fazem parte da interface Printer

	@Override
	public void clear() {
		if (service == null)
			return;

		try {
			service.w();
		} catch (RemoteException e) {
			notifyRemoteError(e);
		}
	}

	@Override
	public void printWeightedRow3(String col1,
								  int weight1,
								  String col2,
								  int weight2,
								  String col3,
								  int weight3) {
		// The weights are ignored: the columns are spaced against a reference width of 31 by
		// padColumns.
		printAligned(e.c.a.d.a_2.a, b_2.a, false, 31, col1, col2, col3);
	}

	@Override
	public void printColumn(String text) {
		printText(text, b_2.a, e.c.a.d.a_2.c, false);
	}

	@Override
	public void feedLines(int lines) {
		if (service == null)
			return;

		// Builds a string of `lines` newline characters, sent as one text call.
		String text = new String(new char[lines]).replace("\0", "\n");
		printText(text, b_2.a, e.c.a.d.a_2.a, false);
	}


	@Override
	public void printColumns(String... columns) {
		printJoined(b_2.b, e.c.a.d.a_2.a, false, columns);
	}

	@Override
	public void printDivider() {
		String text = "--------------------------------";
		printLine(text);
	}

	@Override
	public void printWeightedRow2(String col1, int weight1, String col2, int weight2) {
		printAligned(e.c.a.d.a_2.a, b_2.a, false, 31, col1, col2);
	}

	@Override
	public void printBoldRow(String col1, String col2) {
		printBoldWeightedRow(col1, 1, col2, 1);
	}

	@Override
	public void printFooter(String text) {
		printText(text, b_2.b, e.c.a.d.a_2.b, false);
	}

	@Override
	public void printBarcode(String barcodeContent) {
		if (service == null)
			return;

		try {
			service.q(e.c.a.d.a_2.b, barcodeContent);
		} catch (RemoteException e) {
			notifyRemoteError(e);
		}
	}

	@Override
	public void printLeft(String text) {
		printText(text, b_2.a, e.c.a.d.a_2.b, true);
	}

	@Override
	public void printRight(String text) {
		printText(text, b_2.b, e.c.a.d.a_2.b, true);
	}

	@Override
	public void printSmall(String text) {
		printText(text, b_2.a, e.c.a.d.a_2.b, false);
	}

	@Override
	public void printBoldWeightedRow(String col1, int weight1, String col2, int weight2) {
		printAligned(e.c.a.d.a_2.a, b_2.a, true, 31, col1, col2);
	}

	@Override
	public void register() {
		if (service == null)
			return;

		try {
			// C0 forwards the service's result code. d() is treated as result code e_2.a, so both
			// paths end in handleResultCode.
			service.z(new e.c.a.d.c_2.a_2() {
				@Override
				public void C0(int resultCode) {
					handleResultCode(resultCode);
				}

				@Override
				public void d() {
					handleResultCode(e.c.a.d.e_2.a);
				}
			});
			e.c.a.c_2.o(context);
		} catch (RemoteException e) {
			notifyRemoteError(e);
		}
	}

	@Override
	public void connect(Callback callback) {
		e.c.a.c_2.m(this.context, new e.c.a.c_2.d_2() {
			@Override
			public void a() {
				// Clears the service, so later print calls return without sending until b() runs
				// again.
				PrinterGetNet.this.service = null;
			}

			@Override
			public void b() {
				e.c.a.c_2 loader = e.c.a.c_2.i();
				// A null loader, or a loader that returns no service, is reported to the callback
				// as a connection error rather than as ready.
				PrinterGetNet.this.service = loader == null
					? null
					: loader.j();

				if (PrinterGetNet.this.service == null) {
					callback.onError(new PrintError("Não foi possível conectar no serviço da Getnet."));
				} else {
					callback.onReady();
				}
			}

			@Override
			public void c(Exception e) {
				callback.onError(new PrintError("Não foi possível conectar no serviço da Getnet.", e));
			}
		});
	}

	@Override
	public void printRow3(String col1, String col2, String col3) {
		printWeightedRow3(col1, 1, col2, 1, col3, 1);
	}

	@Override
	public void printQrCode(String data) {
		if (service == null)
			return;

		try {
			service.f0(e.c.a.d.a_2.b, 240, data);
		} catch (RemoteException e) {
			notifyRemoteError(e);
		}
	}

	@Override
	public void printRow(String col1, String col2) {
		printWeightedRow2(col1, 1, col2, 1);
	}

	@Override
	public void printText(String text) {
		printText(text, b_2.a, e.c.a.d.a_2.a, false);
	}

	enum ResultCode {
		OK(e.c.a.d.e_2.a, "OK"),
		PRINTING(e.c.a.d.e_2.b, "Imprimindo"),
		ERROR_NOT_INIT(e.c.a.d.e_2.c, "Impressora não iniciada"),
		ERROR_OVERHEAT(e.c.a.d.e_2.d, "Impressora superaquecida"),
		ERROR_BUFOVERFLOW(e.c.a.d.e_2.e, "Fila de impressão muito grande"),
		ERROR_PARAM(e.c.a.d.e_2.f, "Parametros incorretos"),
		ERROR_LIFTHEAD(e.c.a.d.e_2.g, "Porta da impressora aberta!"),
		ERROR_LOWTEMP(e.c.a.d.e_2.h, "Temperatura baixa demais para impressão"),
		ERROR_LOWVOL(e.c.a.d.e_2.i, "Sem bateria suficiente para impressão"),
		ERROR_MOTORERR(e.c.a.d.e_2.j, "Motor de passo com problemas"),
		ERROR_NO_PAPER(e.c.a.d.e_2.k, "Sem bonina"),
		ERROR_PAPERENDING(e.c.a.d.e_2.l, "Bobina acabando"),
		ERROR_PAPERJAM(e.c.a.d.e_2.m, "Bobina travada"),
		UNKNOWN(e.c.a.d.e_2.n, "Não foi possivel definir o erro"),
		UNKNOWN_RESULT_CODE(e.c.a.d.e_2.n, "Código do erro desconhecido");
		private final int code;
		private final String message;

		ResultCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public static ResultCode fromCode(int resultCode) {
			// Scans in declaration order, so e_2.n matches UNKNOWN first. UNKNOWN_RESULT_CODE,
			// which shares that code, is returned only when no constant matches.
			for (ResultCode result : values()) {
				if (resultCode == result.code()) {
					return result;
				}
			}
			return UNKNOWN_RESULT_CODE;
		}

		public String message() {
			return message;
		}

		public int code() {
			return code;
		}
	}
}
