/*
 * Immutable pair of a client ID and an access token, with value-based equality, hashing and a
 * toString that prints both fields.
 */
package cielo.orders.domain;

import kotlin.jvm.internal.Intrinsics;

final public class Credentials {
    private final String clientID;
    private final String accessToken;
    public Credentials(String clientID, String accessToken) {
        this.clientID = clientID;
        this.accessToken = accessToken;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getClientID() {
        return this.clientID;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Credentials) {
                Credentials credentials = (Credentials) other;
                // Intrinsics.areEqual compares null-safely, so two instances whose fields are both
                // null are equal.
                if (Intrinsics.areEqual(this.clientID, credentials.clientID) && Intrinsics.areEqual(this.accessToken, credentials.accessToken)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.clientID;
        // Combines as 31 * hash(clientID) + hash(accessToken), with null counting as 0; e.g. both
        // null gives 0, and swapping the two strings usually changes the result.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.accessToken;
        result = result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Credentials(clientID=" + this.clientID + ", accessToken=" + this.accessToken + ")";
    }
}
