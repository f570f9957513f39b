package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.meta.When;

/**
 * Nickname for the q qualifier with When.MAYBE.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@q(a = When.MAYBE)
@javax.annotation.meta.e_2
public @interface p { }
