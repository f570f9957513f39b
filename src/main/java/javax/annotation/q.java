package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * Qualifier for values that are untainted; {@link d_2} and {@link p} are its nicknames.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.c_2
public @interface q {
  When a() default When.ALWAYS;
}
