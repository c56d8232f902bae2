package net.norterel.restotablet.integration

import android.annotation.SuppressLint
import android.content.Context
import net.norterel.restotablet.integration.standalone.StandAlonePaymentIntegrantion

object MachineCardPaymentFactory {

    /**
     * Fixed to STANDALONE with both flows off; create returns StandAlonePaymentIntegrantion whatever the type,
     * and initialize and shutdown do nothing.
     */
    @JvmStatic
    val whereIRunning: MachineCardType by lazy { MachineCardType.STANDALONE }
    @JvmStatic
    val isEnableAuxFlow: Boolean by lazy { false }
    @JvmStatic
    val isEnableSetupFlow: Boolean by lazy { false }

    @JvmStatic
    fun initialize(context: Context) {}

    @JvmStatic
    fun shutdown(context: Context) {}

    @SuppressLint("NewApi")
    @JvmStatic
    fun create(context: Context, listener: MachineCardPaymentListener): MachineCardPaymentIntegration {
        return StandAlonePaymentIntegrantion(context, listener)
    }
}
