/*
 * Wraps another LazyStringList as a read-only view. Reads, size and ByteString access go straight
 * to the wrapped list, and every mutating path throws UnsupportedOperationException. Only a
 * reference is held, so later changes made through the wrapped list show through the view. The
 * iterators wrap the delegate's own iterators, so traversal follows its order and bounds, but
 * their remove, set and add are blocked.
 */
package app.dorletec;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;

/**
 * An implementation of {@link LazyStringList} that wraps another
 * {@link LazyStringList} such that it cannot be modified via the wrapper.
 * 
 */
public class UnmodifiableLazyStringList extends AbstractList<String> implements
    RandomAccess, LazyStringList {

  /**
   * A LazyStringArrayList delegate can still replace an element with its converted String or
   * ByteString when get or getByteString is called through this view, so reads here may change the
   * delegate's internal form.
   */
  private final LazyStringList delegate;

  public UnmodifiableLazyStringList(LazyStringList delegate) {
    this.delegate = delegate;
  }

  @Override
  public ByteString getByteString(int index) {
    return delegate.getByteString(index);
  }

  @Override
  public String get(int index) {
    return delegate.get(index);
  }

  @Override
  public int size() {
    return delegate.size();
  }


    /**
     * The view is already read-only, so it returns itself rather than adding another wrapping
     * layer.
     */
    @Override
    public LazyStringList getUnmodifiableView() {
        return this;
    }
    /**
     * The add, set and remove methods inherited from AbstractList already throw; this blocks the
     * one extra mutator that LazyStringList adds.
     */
    public void addByteString(ByteString element) {
        throw new UnsupportedOperationException();
    }
    public List<?> asUnmodifiableList() {
        return delegate.asUnmodifiableList();
      }


  @Override
  public Iterator<String> iterator() {
    return new Iterator<String>() {
      Iterator<String> delegateIterator = delegate.iterator();

      @Override
      public boolean hasNext() {
        return delegateIterator.hasNext();
      }

      @Override
      public String next() {
        return delegateIterator.next();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

    };
  }

  /**
   * The index is checked by the delegate's listIterator, so an out-of-range start fails there.
   */
  @Override
  public ListIterator<String> listIterator(final int index) {
    return new ListIterator<String>() {
      ListIterator<String> delegateIterator = delegate.listIterator(index);

      @Override
      public boolean hasNext() {
        return delegateIterator.hasNext();
      }

      @Override
      public String next() {
        return delegateIterator.next();
      }

      @Override
      public boolean hasPrevious() {
        return delegateIterator.hasPrevious();
      }

      @Override
      public String previous() {
        return delegateIterator.previous();
      }

      @Override
      public int nextIndex() {
        return delegateIterator.nextIndex();
      }

      @Override
      public int previousIndex() {
        return delegateIterator.previousIndex();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }

      @Override
      public void set(String o) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void add(String o) {
        throw new UnsupportedOperationException();
      }
    };
  }
}
