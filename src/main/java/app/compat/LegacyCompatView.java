/*
 * Subclasses CompatViewBase without adding or overriding any members.
 */
package app.compat;

import app.compat.view.CompatViewBase;

public class LegacyCompatView extends CompatViewBase {
}
