/*
 * Serializable holder for an integration payment's transaction date, transaction time and optional
 * subsidy information list.
 */
package net.norterel.restotablet.mvc.model

import java.io.Serializable
import net.norterel.restotablet.integration.domain.SubsidyInformation

data class IntegrationPaymentDetails(var transactionDate: String?, var transactionTime: String?,
                                     var subsidyInformation: List<SubsidyInformation>?) : Serializable
