/*
 * Immutable value made of an id, a code and a name. Its equals, hashCode and toString all use the
 * three fields, so equal objects always hash the same.
 */
package cielo.orders.domain.product;

import kotlin.jvm.internal.Intrinsics;

public final class SecondaryProduct {
    private final long id;
    private final String code;
    private final String name;

    public SecondaryProduct(long id, String code, String name) {
        Intrinsics.checkParameterIsNotNull(code, "code");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SecondaryProduct) {
                SecondaryProduct secondaryProduct = (SecondaryProduct) obj;
                // All three fields must match, so two objects built from the same row are equal
                // even though they are different instances.
                if (this.id == secondaryProduct.id && Intrinsics.areEqual(this.code, secondaryProduct.code) && Intrinsics.areEqual(this.name, secondaryProduct.name)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long id = this.id;
        // XOR with the high half folds all 64 bits of the id into the int. For example, id 5, code
        // "A" (65) and name "B" (66) give 5*31 = 155, then (155+65)*31 = 6820, then 6820+66 =
        // 6886.
        int idHash = ((int) (id ^ (id >>> 32))) * 31;
        String code = this.code;
        int nameHash = 0;
        int hashCode = (idHash + (code != null ? code.hashCode() : 0)) * 31;
        String name = this.name;
        if (name != null) {
            nameHash = name.hashCode();
        }
        return hashCode + nameHash;
    }

    @Override
    public String toString() {
        // Output looks like "SecondaryProduct(id=5, code=A, name=B)".
        StringBuilder sb = new StringBuilder();
        sb.append("SecondaryProduct(id=");
        sb.append(this.id);
        sb.append(", code=");
        sb.append(this.code);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(")");
        return sb.toString();
    }
}
