/*
 * Subclasses CompatHolderBase without adding or overriding any members.
 */
package app.compat;

import app.compat.holder.CompatHolderBase;

public class LegacyCompatHolder extends CompatHolderBase {
}
