/*
 * Converts a Variance to TypeVariance one to one: INVARIANT to INV, IN_VARIANCE to IN,
 * OUT_VARIANCE to OUT.
 */
package typesystem;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;

public final class VarianceConvertersKt {
   public static final TypeVariance toTypeVariance(Variance variance) {
      // A null argument is rejected here, under the name "<this>", before the switch can read it.
      Intrinsics.checkNotNullParameter(variance, "<this>");
      TypeVariance typeVariance;
      switch (variance) {
         case INVARIANT:
            typeVariance = TypeVariance.INV;
            break;
         case IN_VARIANCE:
            typeVariance = TypeVariance.IN;
            break;
         case OUT_VARIANCE:
            typeVariance = TypeVariance.OUT;
            break;
         // Reached only by an enum constant other than the three handled.
         default:
            throw new NoWhenBranchMatchedException();
      }

      return typeVariance;
   }
}
