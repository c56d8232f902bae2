package app.dorletec;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;

/**
 * An interface extending {@code List<String>} which also
 * provides some methods for working with ByteStrings. This is used to
 * implement a lazily converting List for Protocol
 * Buffers.
 * <p>
 * The ByteString accessors always return UTF-8 encoded form.
 */
public interface LazyStringList extends StringList {

	/**
	 * Returns the element at the specified position in this list as a
	 * ByteString.
	 *
	 * @param index index of the element to return
	 * @return the ByteString eleemnt at the specified position in this list
	 * @throws IndexOutOfBoundsException if the index is out of range
	 *         ({@code index < 0 || index >= size()})
	 */
	ByteString getByteString(int index);


	LazyStringList getUnmodifiableView();
	List<?> asUnmodifiableList();
	void addByteString(ByteString element);
}
