package dallavio;

/**
 * The JSON null value; {@link #INSTANCE} is its only instance.
 */
public final class JsonNull2 extends JsonElement2 {

  public static final JsonNull2 INSTANCE = new JsonNull2();

  private JsonNull2() {
  }
}
