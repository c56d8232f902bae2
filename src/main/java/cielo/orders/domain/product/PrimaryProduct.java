/*
 * Mutable product record filled from cursor rows. It holds an id, a name, a code and a growing
 * list of secondary products, and the string fields never hold null because their setters reject
 * it.
 */
package cielo.orders.domain.product;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class PrimaryProduct {
    private String code = "";
    /**
     * The id stays -1 until setId is called, for example by fillPrimaryProduct on a nonempty
     * cursor.
     */
    private long id = -1;
    private String name = "";
    private ArrayList<SecondaryProduct> secondaryProducts = new ArrayList<>();

    public final String getCode() {
        return this.code;
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns the list itself and has no matching setter, so callers add entries to it directly.
     */
    public final ArrayList<SecondaryProduct> getSecondaryProducts() {
        return this.secondaryProducts;
    }

    public final void setCode(String code) {
        Intrinsics.checkParameterIsNotNull(code, "<set-?>");
        this.code = code;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }
}
