package javax.annotation.meta;

import java.lang.annotation.Annotation;

/**
 * Checks a constant value against a type qualifier.
 */
public interface f_2<A extends Annotation> {
  /**
   * @return whether value satisfies the qualifier ann
   */
  When a(A ann, Object value);
}
