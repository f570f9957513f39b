package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * The annotated element could be non-negative under some circumstances.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@f_2(a = When.MAYBE)
@javax.annotation.meta.e_2
public @interface b_2 {
}
