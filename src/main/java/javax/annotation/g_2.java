/*
 * Declares a runtime nullness qualifier whose When defaults to ALWAYS; its checker looks only at
 * whether the value is null, ignoring the annotation's own When.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * Nullness qualifier: a null value never satisfies it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.c_2
public @interface g_2 {
  When a() default When.ALWAYS;

  public static class a_2 implements javax.annotation.meta.f_2<g_2> {
    @Override
    public When a(g_2 ann, Object t) {
      return (t == null)? When.NEVER : When.ALWAYS;
    }
  }
}
