/*
 * Represents a metadata version as an array of ints, with a stream reader that decodes one from a
 * leading count and the ints that follow it. The constructor copies its input before the base
 * class sees it, and isCompatible compares against the fixed CURRENT value.
 */
package app.metadata;

import app.iteration.PrimitiveIntIterator;
import app.ranges.RandomRange;
import app.runtime.ConstructorMarker;
import app.runtime.NullChecks;
import app.versions.VersionBase;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class MetadataVersion extends VersionBase {
   /**
    * Shared reader with no state; the marker argument only selects the public constructor.
    */
   public static final MetadataVersion.Reader READER = new MetadataVersion.Reader((ConstructorMarker)null);
   public static final MetadataVersion CURRENT = new MetadataVersion(new int[]{1, 0, 7});
   public static final MetadataVersion EMPTY = new MetadataVersion(new int[0]);

   public MetadataVersion(int... numbers) {
      super(copyNumbers(numbers));
   }

   // Checks the numbers before they reach the base constructor and hands over a copy.
   private static int[] copyNumbers(int[] numbers) {
      NullChecks.checkParameter(numbers, "numbers");
      numbers = Arrays.copyOf(numbers, numbers.length);
      return numbers;
   }

   /**
    * Delegates to the base comparison with CURRENT, so its result changes only when CURRENT does.
    */
   public boolean isCompatible() {
      return this.isCompatibleWith(CURRENT);
   }

   public static final class Reader {
      private Reader() {
      }

      public Reader(ConstructorMarker marker) {
         this();
      }

      public final MetadataVersion read(InputStream stream) {
         try {
            NullChecks.checkParameter(stream, "stream");
            DataInputStream input = new DataInputStream(stream);
            // The first int read is the count; the loop below reads one more int for each element
            // the range yields.
            Iterable<Integer> range = new RandomRange(1, input.readInt());
            Collection numbers = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator<Integer> iterator = range.iterator();

            while(iterator.hasNext()) {
               ((PrimitiveIntIterator)iterator).nextInt();
               numbers.add(input.readInt());
            }

            int[] values = CollectionsKt.toIntArray(numbers);
            int[] copy = Arrays.copyOf(values, values.length);
            return new MetadataVersion(copy);
         } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
         }
      }

      // Lets checked exceptions such as IOException pass without a throws clause.
      private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
