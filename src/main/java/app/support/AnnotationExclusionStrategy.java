/*
 * Gson exclusion strategy that drops any field carrying the Exclude annotation from Gson's
 * processing; it never skips a whole class.
 */
package app.support;

import app.annotation.Exclude;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class AnnotationExclusionStrategy implements ExclusionStrategy {
  public static AnnotationExclusionStrategy create() {
    return new AnnotationExclusionStrategy();
  }

  @Override public boolean shouldSkipClass(Class<?> clazz) {
    return false;
  }

  @Override public boolean shouldSkipField(FieldAttributes f) {
    return f.getAnnotation(Exclude.class) != null;
  }
}
