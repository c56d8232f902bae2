/*
 * Keeps the given resolver iterable and a value taken from the storage manager's b() call, both
 * set once in final fields during construction.
 */
package app.dialogs.sam;

import x2.h_2;

import x4.k_2;

import y4.e0_2;

public final class SamWithReceiverResolverSet implements SamWithReceiverSource {
    
    private final Iterable<Object> samWithReceiverResolvers;
    private final x4.b_2<l3.b_2, e0_2> memoizedResolvers;

    public SamWithReceiverResolverSet(k_2 storageManager, Iterable<? extends Object> samWithReceiverResolvers) {
        h_2.f(storageManager, "storageManager");
        h_2.f(samWithReceiverResolvers, "samWithReceiverResolvers");

        // The raw cast lets the wildcard-typed argument be stored as Iterable<Object>; the same
        // reference is kept.
        this.samWithReceiverResolvers = (Iterable) samWithReceiverResolvers;
        this.memoizedResolvers = storageManager.b();
    }
    
}
