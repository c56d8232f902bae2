package app.compat.holder;

/**
 * Base of app.compat.LegacyCompatHolder. Nothing in the app calls a member of either class, so
 * the base declares none.
 */
public class CompatHolderBase {
}
