/*
 * Declares the protobuf-lite extension fields that attach annotations, package flags and a
 * property's compile-time constant to Kotlin metadata messages, and adds them to an
 * ExtensionRegistryLite. The static block builds each extension once, from the default instances
 * of the extended and value types plus a field number and wire type. registerAllExtensions then
 * hands all twelve to a registry. A parser given that registry decodes these fields as typed
 * extensions; a parser without it does not see them as extensions.
 */
package app.metadata;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Annotation;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Class;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Constructor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$EnumEntry;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Function;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Package;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Type;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$TypeParameter;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$ValueParameter;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

public final class ProtoExtensionRegistry {
   /**
    * Singular message extension on Property, field 151; reading it from a message that lacks the
    * field yields the empty default Value.
    */
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, ProtoBuf$Annotation.Argument.Value> compileTimeValue;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Class, List<ProtoBuf$Annotation>> classAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Constructor, List<ProtoBuf$Annotation>> constructorAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$EnumEntry, List<ProtoBuf$Annotation>> enumEntryAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Function, List<ProtoBuf$Annotation>> functionAnnotations;
   /**
    * Singular INT32 extension on Package, field 151, which reads as 0 when absent.
    */
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Package, Integer> packageFlags;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$ValueParameter, List<ProtoBuf$Annotation>> parameterAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyAnnotations;
   /**
    * Field 152 on Property. Numbers on one extended type must differ, so Property uses 150 for its
    * annotations, 151 for compileTimeValue, and 152 and 153 for these two lists.
    */
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyBackingFieldAnnotations;
   /**
    * Field 153 on Property, the last of its four extension numbers.
    */
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyDelegateFieldAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Type, List<ProtoBuf$Annotation>> typeAnnotations;
   public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$TypeParameter, List<ProtoBuf$Annotation>> typeParameterAnnotations;

   static {
      ProtoBuf$Package packageDefault = ProtoBuf$Package.getDefaultInstance();
      Integer defaultFlags = 0;
      // No message default or enum map is passed because the value is a plain int.
      packageFlags = GeneratedMessageLite.newSingularGeneratedExtension(packageDefault, defaultFlags, null, null, 151, WireFormat.FieldType.INT32, Integer.class);
      ProtoBuf$Class classDefault = ProtoBuf$Class.getDefaultInstance();
      ProtoBuf$Annotation annotationDefault = ProtoBuf$Annotation.getDefaultInstance();
      WireFormat.FieldType messageType = WireFormat.FieldType.MESSAGE;
      // The false argument makes the list non-packed, which a repeated MESSAGE field must be, so
      // each annotation is written as its own length-delimited entry.
      classAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(classDefault, annotationDefault, null, 150, messageType, false, ProtoBuf$Annotation.class);
      constructorAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Constructor.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
      functionAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Function.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
      propertyAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
      propertyBackingFieldAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 152, messageType, false, ProtoBuf$Annotation.class);
      propertyDelegateFieldAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Property.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 153, messageType, false, ProtoBuf$Annotation.class);
      ProtoBuf$Property propertyDefault = ProtoBuf$Property.getDefaultInstance();
      ProtoBuf$Annotation.Argument.Value valueDefault = ProtoBuf$Annotation.Argument.Value.getDefaultInstance();
      ProtoBuf$Annotation.Argument.Value messageDefault = ProtoBuf$Annotation.Argument.Value.getDefaultInstance();
      // Value's default instance is passed twice: once as the field default and once as the
      // prototype used to parse the nested message.
      compileTimeValue = GeneratedMessageLite.newSingularGeneratedExtension(propertyDefault, valueDefault, messageDefault, null, 151, messageType, ProtoBuf$Annotation.Argument.Value.class);
      enumEntryAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$EnumEntry.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
      parameterAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$ValueParameter.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
      typeAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$Type.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
      typeParameterAnnotations = GeneratedMessageLite.newRepeatedGeneratedExtension(ProtoBuf$TypeParameter.getDefaultInstance(), ProtoBuf$Annotation.getDefaultInstance(), null, 150, messageType, false, ProtoBuf$Annotation.class);
   }

   /**
    * Must run on the registry before the extended messages are parsed. The order of the adds does
    * not matter, since each extension is looked up by extended type and field number.
    */
   public static void registerAllExtensions(ExtensionRegistryLite registry) {
      registry.add(packageFlags);
      registry.add(classAnnotations);
      registry.add(constructorAnnotations);
      registry.add(functionAnnotations);
      registry.add(propertyAnnotations);
      registry.add(propertyBackingFieldAnnotations);
      registry.add(propertyDelegateFieldAnnotations);
      registry.add(compileTimeValue);
      registry.add(enumEntryAnnotations);
      registry.add(parameterAnnotations);
      registry.add(typeAnnotations);
      registry.add(typeParameterAnnotations);
   }
}
