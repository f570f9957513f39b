package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Applies the {@link g_2} qualifier to parameters.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@g_2
@javax.annotation.meta.d_2(a = ElementType.PARAMETER)
public @interface j_2 {}
