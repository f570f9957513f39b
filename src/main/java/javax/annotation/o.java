package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * The annotated string holds text in the syntax named by a() (e.g. "RegEx").
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.c_2(a = CharSequence.class)
public @interface o {
  String a();

  When b() default When.ALWAYS;
}
