/*
 * Holds a nullable subsidy type and nullable discount in cents, mapped by Gson and Serializable.
 */
package net.norterel.restotablet.integration.domain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SubsidyInformation(
    @SerializedName("subsidyType") val subsidyType: String?,
    @SerializedName("discountInCents") val discountInCents: Long?
): Serializable
