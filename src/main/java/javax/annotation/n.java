package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * Whether the annotated element is non-negative is unknown.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@f_2(a = When.UNKNOWN)
@javax.annotation.meta.e_2
public @interface n {
}
