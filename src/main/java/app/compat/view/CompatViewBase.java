package app.compat.view;

/**
 * Base of app.compat.LegacyCompatView. Nothing in the app calls a member of either class, so
 * the base declares none.
 */
public class CompatViewBase {
}
