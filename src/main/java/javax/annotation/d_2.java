package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * Nickname for the q qualifier with When.ALWAYS.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@q(a = When.ALWAYS)
@javax.annotation.meta.e_2
public @interface d_2 {}
