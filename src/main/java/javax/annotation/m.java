/*
 * Declares a runtime qualifier for strings that hold a regular expression. Its checker answers
 * NEVER for non-strings, null included, and for strings that Pattern.compile rejects, and ALWAYS
 * otherwise; the annotation's own When is not consulted.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.meta.When;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@o(a = "RegEx")
@javax.annotation.meta.e_2
public @interface m {
  When a() default When.ALWAYS;

  /**
   * Accepts only strings that compile as a regular expression.
   */
  public static class a_2 implements javax.annotation.meta.f_2<m> {
    @Override
    public When a(m pattern, Object t) {
      When result;
      if (!(t instanceof String)) {
        result = When.NEVER;
      } else {
        try {
          // The compiled Pattern is discarded; only whether compilation succeeds matters, and only
          // PatternSyntaxException is caught.
          Pattern.compile((String) t);
        } catch (PatternSyntaxException maybe) {
          return When.NEVER;
        }
        result = When.ALWAYS;
      }
      return result;
    }
  }
}
