/*
 * Declares a generic parser that builds a MessageType value from an InputStream (through parseFrom
 * or parseDelimitedFrom), a CodedInputStream or a ByteString, each paired with an
 * ExtensionRegistryLite. No method has a throws clause, so implementations cannot let checked
 * exceptions such as IOException escape.
 */
package app.dorletec;

import java.io.InputStream;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;

public interface Parser<MessageType> {
    public MessageType parseFrom(InputStream input,
                                 ExtensionRegistryLite extensionRegistry);
    public MessageType parseDelimitedFrom(InputStream input,
                                          ExtensionRegistryLite extensionRegistry);
    public MessageType parseFromCodedInput(CodedInputStream input,
                                           ExtensionRegistryLite extensionRegistry);

    public MessageType parseFromByteString(ByteString data,
                                           ExtensionRegistryLite registry);
}
