/*
 * Adds paged order retrieval through the remote order service, sending the manager's stored client
 * ID and access token with each request.
 */
package cielo.sdk.order.v3

import android.content.Context
import android.os.RemoteException

import cielo.orders.domain.Credentials
import cielo.orders.domain.ResultOrders
import cielo.sdk.order.v2.OrderManagerImplv2

open class OrderManagerImplv3(credentials: Credentials, context: Context) : OrderManagerImplv2(credentials, context) {

    @Throws(RemoteException::class)
    override fun retrieveOrders(pageSize: Int, page: Int): ResultOrders? {
        // This is null when remoteOrderService is null.
        val result = remoteOrderService?.retrieveOrders(
                pageSize,
                page,
                credentials.clientID,
                credentials.accessToken)

        // A null result stays null, and any other result is wrapped in ResultOrders.
        return when (result) {
            null -> null
            else -> ResultOrders(result)
        }

    }
}
