/*
 * Turns each Printer request into a call on the held d.b.c.a_2 object, passing the text or bitmap,
 * one or more style maps and this object as the callback. The style maps are filled once by the
 * constructor and then shared by every call. Methods that need a per-column weight therefore clone
 * a map before adding to it. Outcomes arrive through e(), f() and j(). Each records an AppEvent in
 * EventStore and reports to the listener when one is set. connect reports ready at once, and
 * register and clear do nothing.
 */
package net.norterel.restotablet.integration.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import e.e.c.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norterel.restotablet.events.AppEvent;
import net.norterel.restotablet.events.store.EventStore;
import net.norterel.restotablet.utils.CodeImages;
import net.norterel.restotablet.utils.JsonUtils;

public class PrinterCielo implements Printer, d.b.b.c_2 {
	private final Context context;
	private final d.b.c.a_2 printer;

	private PrintListener listener;

	/**
	 * Each style map holds the keys key_attributes_align, key_attributes_typeface and
	 * key_attributes_textsize once initStyles has run. Many print methods pass a map as it is, so
	 * writing into one of these fields would change every later line that uses it.
	 */
	private final HashMap<String, Integer> defaultStyle = new HashMap<>();
	private final HashMap<String, Integer> boldStyle = new HashMap<>();
	private final HashMap<String, Integer> itemStyle = new HashMap<>();
	private final HashMap<String, Integer> titleStyle = new HashMap<>();
	private final HashMap<String, Integer> smallStyle = new HashMap<>();
	private final HashMap<String, Integer> leftStyle = new HashMap<>();
	private final HashMap<String, Integer> footerStyle = new HashMap<>();
	private final HashMap<String, Integer> rightStyle = new HashMap<>();
	private final HashMap<String, Integer> columnStyle = new HashMap<>();
	private final HashMap<String, Integer> largeStyle = new HashMap<>();
	private final HashMap<String, Integer> headerStyle = new HashMap<>();


	public PrinterCielo(Context context) {
		this.context = context;
		this.printer = new d.b.c.a_2(context);
		this.initStyles();
	}


	/**
	 * Returns one list entry per value, all the same map instance: three texts give [style, style,
	 * style]. Only the count of values matters, never their content.
	 */
	private List<Map<String, Integer>> repeatStyle(String[] values, HashMap<String, Integer> style) {
		List<Map<String, Integer>> stylesList = new ArrayList<>();
		for (String value : values) {
			stylesList.add(style);
		}
		return stylesList;
	}

	/**
	 * Called only from the constructor, so every map is complete before any print method hands it
	 * out. The maps differ only in the three integer codes stored here.
	 */
	private void initStyles() {
		defaultStyle.put("key_attributes_align", 1);
		defaultStyle.put("key_attributes_typeface", 0);
		defaultStyle.put("key_attributes_textsize", 18);

		boldStyle.put("key_attributes_align", 1);
		boldStyle.put("key_attributes_typeface", 1);
		boldStyle.put("key_attributes_textsize", 18);
		itemStyle.put("key_attributes_align", 1);
		itemStyle.put("key_attributes_typeface", 0);
		itemStyle.put("key_attributes_textsize", 26);
		titleStyle.put("key_attributes_align", 1);
		titleStyle.put("key_attributes_typeface", 1);
		titleStyle.put("key_attributes_textsize", 26);
		smallStyle.put("key_attributes_align", 0);
		smallStyle.put("key_attributes_typeface", 0);
		smallStyle.put("key_attributes_textsize", 18);
		leftStyle.put("key_attributes_align", 0);
		leftStyle.put("key_attributes_typeface", 1);
		leftStyle.put("key_attributes_textsize", 18);
		footerStyle.put("key_attributes_align", 0);
		footerStyle.put("key_attributes_typeface", 0);
		footerStyle.put("key_attributes_textsize", 26);
		rightStyle.put("key_attributes_align", 2);
		rightStyle.put("key_attributes_typeface", 1);
		rightStyle.put("key_attributes_textsize", 26);
		columnStyle.put("key_attributes_align", 2);
		columnStyle.put("key_attributes_typeface", 0);
		columnStyle.put("key_attributes_textsize", 18);
		largeStyle.put("key_attributes_align", 2);
		largeStyle.put("key_attributes_typeface", 0);
		largeStyle.put("key_attributes_textsize", 26);
		headerStyle.put("key_attributes_align", 0);
		headerStyle.put("key_attributes_typeface", 1);
		headerStyle.put("key_attributes_textsize", 26);
	}

	/**
	 * The orientation argument is ignored, and every image is sent with smallStyle.
	 */
	public void printBitmap(Bitmap image, int orientation) {
		printer.b(image, smallStyle, this);
	}

	@Override
	public void clear() {

	}

	@Override
	public void printWeightedRow3(String leftText, int leftWeight, String centerText, int centerWeight, String rightText, int rightWeight) {
		List<Map<String, Integer>> columnStyleList = new ArrayList<>();
		// clone() gives each column its own map, so the weight key added below never reaches the
		// shared style fields. The values are Integers and cannot change, so a shallow copy is
		// enough. For example, ("Qty", 1, "Item", 3, "Total", 2) sends three maps weighted 1, 3
		// and 2.
		HashMap<String, Integer> leftStyle = (HashMap<String, Integer>) defaultStyle.clone();
		HashMap<String, Integer> centerStyle = (HashMap<String, Integer>) smallStyle.clone();
		HashMap<String, Integer> rightStyle = (HashMap<String, Integer>) columnStyle.clone();
		leftStyle.put("key_attributes_weight", leftWeight);
		centerStyle.put("key_attributes_weight", centerWeight);
		rightStyle.put("key_attributes_weight", rightWeight);
		columnStyleList.add(leftStyle);
		columnStyleList.add(centerStyle);
		columnStyleList.add(rightStyle);
		printer.c(new String[] { leftText, centerText, rightText }, columnStyleList, this);
	}

	@Override
	public void printColumn(String text) {
		printer.d(text, columnStyle, this);
	}

	@Override
	public void feedLines(int lines) {
		// Sends one "\n" per line, so feedLines(3) makes three calls; zero or a negative count
		// sends nothing.
		for (int i = 1; i <= lines; i++) {
			printer.d("\n", defaultStyle, this);
		}
	}

	/**
	 * Handles the paper-out case. It logs it, records PRINTER_WITHOUT_PAPER, reports an error to
	 * the listener when one is set, and shows a long Toast when a context exists.
	 */
	@Override
	public void e() {
		Log.w("SSResto", "Printer WithoutPaper");
		e.b.a.a_2.O("Cielo - Printer WithoutPaper");
		EventStore.getInstance(context).add(AppEvent.PRINTER_WITHOUT_PAPER);
		if (listener != null) {
			listener.onError(new PrintError("Máquina sem papel."));
		}

		if (context != null) {
			Toast.makeText(context, "Aparelho sem papel.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void f(Throwable error) {
		Log.e("SSResto", "Error while print...", error);
		e.b.a.a_2.P(error);

		StringBuilder msgError = new StringBuilder();
		msgError.append(error.getMessage());

		// The loop starts at the error and steps to its cause before reading a message, so the top
		// message is not added twice. It stops at the first null cause. For an error "a" caused by
		// "b", the text begins "a\nb".
		Throwable cause = error;
		do {
			cause = cause.getCause();
			if (cause != null) {
				msgError
					.append("\n")
					.append(cause.getMessage());
			}
		} while (cause != null);

		msgError
			.append("\nJSON: ").append(JsonUtils.toJson(error))
			.append("\nException.toString: ").append(error.toString())
			.append("\nException fillStackTrace: ").append(error.fillInStackTrace().getMessage());

		final String msg = msgError.toString();

		e.b.a.a_2.O("Cielo - Print Fail\n" + msg);
		// The message is set on PRINT_FAIL before the event is added to EventStore.
		AppEvent.PRINT_FAIL.setMessage(msg);
		EventStore.getInstance(context).add(AppEvent.PRINT_FAIL);
		if (listener != null) {
			listener.onError(new PrintError(error));
		}

	}

	@Override
	public void printColumns(String... texts) {
		List<Map<String, Integer>> styles = repeatStyle(texts, itemStyle);
		printer.c(texts, styles, this);
	}

	@Override
	public void printDivider() {
		// Prints a line of 70 dashes through printText, so it uses defaultStyle.
		printText("----------------------------------------------------------------------");
	}

	@Override
	public void printWeightedRow2(String leftText, int leftWeight, String rightText, int rightWeight) {
		List<Map<String, Integer>> columnStyleList = new ArrayList<>();
		HashMap<String, Integer> leftStyle = (HashMap<String, Integer>) defaultStyle.clone();
		HashMap<String, Integer> rightStyle = (HashMap<String, Integer>) columnStyle.clone();
		leftStyle.put("key_attributes_weight", leftWeight);
		rightStyle.put("key_attributes_weight", rightWeight);
		columnStyleList.add(leftStyle);
		columnStyleList.add(rightStyle);
		printer.c(new String[] { leftText, rightText }, columnStyleList, this);
	}

	/**
	 * Handles the success case: it records PRINT_SUCCESS and calls onSuccess when a listener is
	 * set.
	 */
	@Override
	public void j() {
		e.b.a.a_2.O("Cielo - Impression successfully");
		EventStore.getInstance(context).add(AppEvent.PRINT_SUCCESS);
		if (listener != null) {
			listener.onSuccess();
		}
	}

	@Override
	public void printBoldRow(String col1, String col2) {
		// Uses equal weights, so the two columns get a 1:1 share.
		printBoldWeightedRow(col1, 1, col2, 1);
	}

	@Override
	public void printFooter(String text) {
		printer.d(text, footerStyle, this);
	}

	@Override
	public void printBarcode(String barcodeContent) {
		try {
			// A v thrown while building the image is reported through the failure path; nothing
			// is sent.
			printBitmap(CodeImages.barcodeImage(barcodeContent), 0);
		} catch (v e) {
			e.printStackTrace();
			f(e);
		}
	}

	@Override
	public void printLeft(String text) {
		printer.d(text, leftStyle, this);
	}

	@Override
	public void printRight(String text) {
		printer.d(text, rightStyle, this);
	}

	@Override
	public void printSmall(String text) {
		printer.d(text, smallStyle, this);
	}

	@Override
	public void printBoldWeightedRow(String leftText, int leftWeight, String rightText, int rightWeight) {
		List<Map<String, Integer>> columnStyleList = new ArrayList<>();
		HashMap<String, Integer> leftStyle = (HashMap<String, Integer>) defaultStyle.clone();
		HashMap<String, Integer> rightStyle = (HashMap<String, Integer>) columnStyle.clone();
		leftStyle.put("key_attributes_weight", leftWeight);
		leftStyle.put("key_attributes_typeface", 1);
		rightStyle.put("key_attributes_weight", rightWeight);
		rightStyle.put("key_attributes_typeface", 1);
		columnStyleList.add(leftStyle);
		columnStyleList.add(rightStyle);
		printer.c(new String[] { leftText, rightText }, columnStyleList, this);
	}

	@Override
	public void register() {
		// não faz nada
	}

	@Override
	public void connect(Callback callback) {
		// No connection step is needed, so the callback runs synchronously before connect returns.
		callback.onReady();
	}

	@Override
	public void printRow3(String col1, String col2, String col3) {
		printWeightedRow3(col1, 1, col2, 1, col3, 1);
	}

	@Override
	public void printQrCode(String data) {
		try {
			printBitmap(CodeImages.qrImage(data), 0);
		} catch (v e) {
			e.printStackTrace();
			f(e);
		}
	}

	@Override
	public void printRow(String col1, String col2) {
		printWeightedRow2(col1, 1, col2, 1);
	}

	@Override
	public void printText(String text) {
		printer.d(text, defaultStyle, this);
	}


}
