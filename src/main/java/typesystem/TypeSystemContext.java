/*
 * Extends TypeSystemBaseContext and adds ContextDelegates, static helpers that take the context as
 * an explicit argument. Each helper validates its object arguments and passes the call unchanged
 * to DefaultDelegates. The context argument is passed on without a null check. Every result comes
 * straight from DefaultDelegates, so behaviour changes belong there.
 */
package typesystem;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public interface TypeSystemContext extends TypeSystemBaseContext {
   // Checks the receiver and forwards to the base context's default implementations.
   public static final class ContextDelegates {
      /**
       * Both receiver and constructor are checked. A null in either fails in
       * Intrinsics.checkNotNullParameter, naming that parameter, before any delegation happens.
       */
      public static List<KotlinTypeMarker> getSupertypes(TypeSystemContext context, KotlinTypeMarker receiver, TypeConstructorMarker constructor) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         Intrinsics.checkNotNullParameter(constructor, "constructor");
         return DefaultDelegates.getSupertypes(context, receiver, constructor);
      }

      /**
       * The index is forwarded unchecked, so range handling is left to DefaultDelegates.
       */
      public static TypeArgumentMarker getArgument(TypeSystemContext context, TypeArgumentListMarker receiver, int index) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.getArgument(context, receiver, index);
      }

      /**
       * Differs from getArgument in taking a KotlinTypeMarker rather than a
       * TypeArgumentListMarker. How out-of-range indices behave is up to
       * DefaultDelegates.getArgumentSafe.
       */
      public static TypeArgumentMarker getArgumentSafe(TypeSystemContext context, KotlinTypeMarker receiver, int index) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.getArgumentSafe(context, receiver, index);
      }

      /**
       * The predicates from here through isPrimitive share one shape: a null receiver is rejected,
       * and the boolean comes from the matching DefaultDelegates method.
       */
      public static boolean isDenotable(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isDenotable(context, receiver);
      }

      public static boolean isError(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isError(context, receiver);
      }

      /**
       * isClassType and isIntersection accept any KotlinTypeMarker, while the other predicates
       * require a SimpleTypeMarker.
       */
      public static boolean isClassType(TypeSystemContext context, KotlinTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isClassType(context, receiver);
      }

      public static boolean isNothing(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isNothing(context, receiver);
      }

      public static boolean isStubType(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isStubType(context, receiver);
      }

      public static boolean isIntersection(TypeSystemContext context, KotlinTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isIntersection(context, receiver);
      }

      public static boolean isMarkedNullable(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isMarkedNullable(context, receiver);
      }

      public static boolean isPrimitive(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.isPrimitive(context, receiver);
      }

      /**
       * Takes a SimpleTypeMarker but returns the wider KotlinTypeMarker, as upperBound does.
       */
      public static KotlinTypeMarker lowerBound(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.lowerBound(context, receiver);
      }

      /**
       * Works on the same TypeArgumentListMarker receiver that getArgument indexes.
       */
      public static int argumentsCount(TypeSystemContext context, TypeArgumentListMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.argumentsCount(context, receiver);
      }

      /**
       * Returns the TypeConstructorMarker type that getSupertypes expects as its constructor
       * argument.
       */
      public static TypeConstructorMarker typeConstructor(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.typeConstructor(context, receiver);
      }

      public static KotlinTypeMarker upperBound(TypeSystemContext context, SimpleTypeMarker receiver) {
         Intrinsics.checkNotNullParameter(receiver, "receiver");
         return DefaultDelegates.upperBound(context, receiver);
      }
   }
}
