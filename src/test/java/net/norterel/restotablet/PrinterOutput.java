package net.norterel.restotablet;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.printer.TextFilePrinter;

/** The text the printer stand-ins write: each finished job ends with a line "==== fim ====". */
public final class PrinterOutput {

    private static final String END_OF_JOB = "==== fim ====";

    private PrinterOutput() {
    }

    /** What the device's receipt printer (TextFilePrinter) has printed so far; empty before its first job. */
    public static String receiptPrinterText(Context context) {
        return text(TextFilePrinter.getOutputFile(context));
    }

    /** The text of a printer's file; empty while it does not exist. */
    public static String text(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits (up to 10 s) until the file holds {@code jobs} finished jobs, and returns its text. */
    public static String awaitJobs(File file, int jobs) {
        AppStarter.waitAtMost(10, () -> finishedJobs(text(file)) >= jobs);
        String text = text(file);
        System.out.println("== " + file.getName() + "\n" + text);
        assertTrue("printed jobs: " + text, finishedJobs(text) >= jobs);
        return text;
    }

    private static int finishedJobs(String text) {
        return text.split(END_OF_JOB, -1).length - 1;
    }
}
