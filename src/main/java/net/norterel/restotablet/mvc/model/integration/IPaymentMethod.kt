package net.norterel.restotablet.mvc.model.integration

import java.io.Serializable
import net.norterel.restotablet.mvc.model.InterfaceObj

/**
 * Contract for integrated payment methods.
 */
interface IPaymentMethod : Serializable, InterfaceObj
