/*
 * Chooses and builds the SSPrinter implementation for the current device. A saved PrinterConfig
 * decides the PrinterType. Without one, the device is probed for Cielo LIO first, then for the
 * Getnet app, and RM22 is the default. The chosen class is instantiated by reflection, which tries
 * a Context-only constructor before a Context-plus-PrinterConfig one.
 */
package net.norterel.restotablet.integration.print;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import net.norterel.restotablet.integration.cielo.CieloHelper;
import net.norterel.restotablet.integration.getnet.GetnetHelper;
import net.norterel.restotablet.utils.ConfiguracoesUtils;

@SuppressWarnings("all")
public class PrinterFactory {

    public static SSPrinter getInstance(Context context) {
        PrinterConfig printerConfig = ConfiguracoesUtils.getPrinterConfiguration(context);
        PrinterType printerType = printerConfig == null
                ? whereIRunning(context) : printerConfig.getPrinterType();
        final Class<? extends SSPrinter> printerClazz = printerType.getPrinterClazz();
        return createInstancePrinter(printerClazz, context, printerConfig);
    }

    /**
     * Reflection failures during construction are logged, and the method falls back to an Elgin
     * RM22 printer with no config.
     */
    private static SSPrinter createInstancePrinter(Class<? extends SSPrinter> printerClazz, Context context, PrinterConfig printerConfig) {
        try {
            Constructor<?> constructorPrinterMachine = getConstructor(printerClazz, Context.class);
            if (constructorPrinterMachine != null) {
                return (SSPrinter) constructorPrinterMachine.newInstance(context);
            }

            // Reached only when no public Context-only constructor exists. The config is passed
            // through as given, and it is null when the type came from probing.
            Constructor<?> constructorPrinterBluetooth = getConstructor(printerClazz, Context.class, PrinterConfig.class);
            return (SSPrinter) constructorPrinterBluetooth.newInstance(context, printerConfig);
        } catch (IllegalAccessException illegalAccessException) {
            Log.e("SSResto", "Nao foi possivel acessar o construtor", illegalAccessException);
        } catch (InstantiationException instantiationException) {
            Log.e("SSResto", "Nao foi possivel instanciar a classe", instantiationException);
        } catch (InvocationTargetException invocationTargetException) {
            Log.e("SSResto", "Nao foi possivel chamar/invocar o construtor", invocationTargetException);
        }
        return new PrinterElginRM22(context, null);
    }

    private static Constructor<?> getConstructor(Class<? extends SSPrinter> printerClazz, Class<?>... classes) {
        try {
            // Class.getConstructor finds only public constructors. A miss is logged and returns
            // null, so a class with only the two-argument constructor logs a miss on the first
            // lookup.
            return printerClazz.getConstructor(classes);
        } catch (NoSuchMethodException noSuchMethodException) {
            Log.e("SSResto", "Construtor nao encontrado...", noSuchMethodException);
            return null;
        }
    }

    public static PrinterType whereIRunning(Context context) {
        // The order of checks matters: on a LIO that also has the Getnet app installed, CIELO
        // wins.
        if (CieloHelper.isLIO(context)) {
            return PrinterType.CIELO;
        }

        if (GetnetHelper.isAvailableIntegration(context)) {
            return PrinterType.GETNET;
        }

        return PrinterType.RM22;
    }

    /**
     * Each type names the class built by reflection, which must offer a public constructor taking
     * either Context, or Context and PrinterConfig.
     */
    public enum PrinterType {
        CIELO(PrinterCielo.class),
        GETNET(PrinterGetNet.class),
        RM22(PrinterElginRM22.class);

        private final Class<? extends SSPrinter> clazz;

        PrinterType(Class<? extends SSPrinter> clazz) {
            this.clazz = clazz;
        }

        public Class<? extends SSPrinter> getPrinterClazz() {
            return this.clazz;
        }
    }
}
