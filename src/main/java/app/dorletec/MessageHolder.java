/*
 * Gives access to a held MessageLite and whether it reports itself initialized.
 */
package app.dorletec;

import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;

public interface MessageHolder {

    public MessageLite getMessageLite();

    public boolean isInitialized();
}
