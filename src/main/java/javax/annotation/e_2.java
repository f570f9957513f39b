package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

import javax.annotation.meta.When;

/**
 * The annotated element must match the regular expression given by a(),
 * using {@link java.util.regex.Matcher#matches()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.c_2(a = String.class)
public @interface e_2 {
  @m
  String a();

  int b() default 0;

  /**
   * Checks the value against the pattern, compiled with the flags from b().
   */
  public static class a_2 implements javax.annotation.meta.f_2<e_2> {
    @Override
    public When a(e_2 ann, Object t) {
      // b() is passed as Pattern flags, and the default 0 means none; the pattern is compiled
      // again on every call.
      Pattern p = Pattern.compile(ann.a(), ann.b());
      // A non-String value throws ClassCastException; matches() requires the whole string to
      // match.
      return p.matcher((String) t).matches() ? When.ALWAYS : When.NEVER;
    }
  }
}
