package app.dorletec;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.Internal;

public class LazyStringArrayList extends AbstractList<String> implements
    RandomAccess, LazyStringList {
  // A list whose elements may each be a String, a ByteString or a UTF-8
  // byte[]. Elements are converted on access and the converted form is
  // cached back into the list when it is valid UTF-8.
  private final List<Object> list;

  /** Constructs an empty list. */
  public LazyStringArrayList() {
    list = new ArrayList<Object>();
  }

  /**
   * Constructs a new list containing the elements of the specified collection.
   * If the given collection is a {@link LazyStringList}, lazily converted
   * elements are shared rather than copied.
   * 
   * @param c the collection whose elements are to be placed into this list
   */
  public LazyStringArrayList(final LazyStringList c) {
    list = new ArrayList<Object>(c.size());
    addAll(c);
  }

  public static final LazyStringList EMPTY = new LazyStringArrayList()
      .getUnmodifiableView();

  /**
   * Returns a ByteString representation of the given element. A ByteString is
   * returned as is, a byte[] is wrapped and a String is encoded as UTF-8.
   */
  private static ByteString toByteString(final Object o) {
    if (o instanceof ByteString) {
      return (ByteString) o;
    } else if (o instanceof String) {
      return ByteString.copyFromUtf8((String) o);
    } else {
      return ByteString
          .copyFrom((byte[]) o);
    }
  }

  /**
   * Returns a String representation of the given element. A String is
   * returned as is, a ByteString or byte[] is decoded as UTF-8.
   */
  private static String toStringValue(final Object o) {
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof ByteString) {
      return ((ByteString) o)
          .toStringUtf8();
    } else {
      return Internal.toStringUtf8((byte[]) o);
    }
  }

  public ByteString getByteString(int index) {
    final Object o = list.get(index);
    final ByteString b =
        LazyStringArrayList.toByteString(o);
    if (b != o) {
      list.set(index, b);
    }
    return b;
  }

  public boolean addAll(int index, final Collection<? extends String> c) {
    // When copying from another LazyStringList, leave the copied elements
    // in whatever form they are in.
    final Collection<?> solidCollection =
        (c instanceof LazyStringList)
            ? ((LazyStringList) c).asUnmodifiableList()
            : c;
    final boolean ret = list.addAll(index, solidCollection);
    modCount++;
    return ret;
  }

  public boolean addAll(final Collection<? extends String> c) {
    return addAll(size(), c);
  }

  public void add(final int index, final String element) {
    list.add(index, element);
    modCount++;
  }

  public LazyStringList getUnmodifiableView() {
    return new UnmodifiableLazyStringList(this);
  }

  public void clear() {
    list.clear();
    modCount++;
  }

  public List<?> asUnmodifiableList() {
    return Collections.unmodifiableList(list);
  }

  public void addByteString(final ByteString element) {
    list.add(element);
    modCount++;
  }

  public String get(final int index) {
    final Object o = list.get(index);
    if (o instanceof String) {
      return (String) o;
    }
    if (o instanceof ByteString) {
      ByteString bs = (ByteString) o;
      final String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        list.set(index, s);
      }
      return s;
    } else {
      final byte[] ba = (byte[]) o;

      final String s = Internal.toStringUtf8(ba);
      if (Internal.isValidUtf8(ba)) {
        list.set(index, s);
      }
      return s;
    }
  }

  public int size() {
    return list.size();
  }

  public String remove(final int index) {
    final Object o = list.remove(index);
    modCount++;
    return LazyStringArrayList.toStringValue(o);
  }

  public String set(final int index, final String s) {
    final Object o = list.set(index, s);
    return LazyStringArrayList.toStringValue(o);
  }
}
