package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * Nullness of the annotated element is unknown.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@g_2(a = When.UNKNOWN)
@javax.annotation.meta.e_2
public @interface h_2 {}
