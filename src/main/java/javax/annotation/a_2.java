package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * The annotated element could be null under some circumstances.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@g_2(a = When.MAYBE)
@javax.annotation.meta.e_2
public @interface a_2 {}
