package dallavio;

import java.lang.reflect.Type;

/**
 * Produces a value for a given type.
 */
public interface TypeResolver<T> {

  /**
   * Produces a value for the given type.
   *
   * @param valueType the type to produce a value for
   *
   * @return the value for the given type
   */
  public T resolve(Type valueType);
}
