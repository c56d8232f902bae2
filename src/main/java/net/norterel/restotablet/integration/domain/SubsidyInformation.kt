package net.norterel.restotablet.integration.domain

import f1.c_2
import java.io.Serializable

/**
 * Both fields may be null; amounts are in cents, e.g. 150 means 1.50.
 */
data class SubsidyInformation(
    @c_2("subsidyType") val subsidyType: String?,
    @c_2("discountInCents") val discountInCents: Long?
): Serializable
