package app.dorletec;

import java.io.IOException;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;

public class LazyField {
  protected volatile MessageLite value;
  private volatile boolean valueSet;

  private ExtensionRegistryLite extensionRegistry;
  private ByteString bytes;

  protected void ensureValue(MessageLite defaultInstance) {
    if (value != null) {
      return;
    }
    synchronized (this) {
      if (value != null) {
        return;
      }

      try {
        if (bytes != null) {
          value = (MessageLite) defaultInstance.getParserForType().parseFrom(bytes, extensionRegistry);
        } else {
          value = defaultInstance;
        }
      } catch (IOException e) {
        // Ignore corrupted data
      }
    }
  }

  public int getSerializedSize() {
    if (valueSet) {
      return value.getSerializedSize();
    }
    return bytes.size();
  }

  /**
   * Get the value, ensuring that it is parsed. The given instance is used
   * for parsing and as the value when there are no bytes to parse.
   * 
   * @return Returns the value.
   */
  public MessageLite getValue(MessageLite defaultInstance) {
    ensureValue(defaultInstance);
    return value;
  }

  /**
   * Set the value of this field, discarding the stored bytes, and return
   * the previous value.
   */
  public MessageLite swapValue(MessageLite value) {
    MessageLite result = this.value;
    this.value = value;
    bytes = null;
    valueSet = true;
    return result;
  }
}
