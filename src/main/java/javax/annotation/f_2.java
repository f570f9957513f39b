/*
 * Declares a runtime qualifier for non-negative numbers, with a checker that maps a value to
 * ALWAYS or NEVER. Values that are not Numbers, null included, and negative values give NEVER.
 * Long, Double and Float are compared at their own width, and any other Number goes through
 * intValue.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * The annotated element must be a non-negative (&gt;= 0) numeric value.
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.c_2(a = Number.class)
public @interface f_2 {
  When a() default When.ALWAYS;

  class a_2 implements javax.annotation.meta.f_2<f_2> {
    @Override
    public When a(f_2 ann, Object t) {
      When result;
      if (!(t instanceof Number)) {
        result = When.NEVER;
      } else {
        Number n = (Number) t;
        boolean isNegative;
        if (n instanceof Long) {
          isNegative = n.longValue() < 0;
        } else if (n instanceof Double) {
          // NaN compares false against 0, as does -0.0, so both count as non-negative and give
          // ALWAYS.
          isNegative = n.doubleValue() < 0;
        } else if (n instanceof Float) {
          isNegative = n.floatValue() < 0;
        } else {
          isNegative = n.intValue() < 0;
        }
        result = (isNegative)? When.NEVER : When.ALWAYS;
      }
      return result;
    }
  }
}
