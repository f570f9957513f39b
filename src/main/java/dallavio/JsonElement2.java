package dallavio;

/**
 * A JSON value. Each getter reads the value as that type; a type the element does not hold throws
 * UnsupportedOperationException.
 */
public abstract class JsonElement2 {

  public Number getAsNumber() {
    throw new UnsupportedOperationException(getClass().getSimpleName());
  }

  public String getAsString() {
    throw new UnsupportedOperationException(getClass().getSimpleName());
  }

  public boolean getAsBoolean() {
    throw new UnsupportedOperationException(getClass().getSimpleName());
  }
}
