/*
 * Holds an ordered list of JSON elements. Null adds are stored as JsonNull2.INSTANCE. Scalar
 * getters work only when exactly one element is present and delegate to it, while equality and
 * hashing follow the list contents.
 */
package dallavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArray2 extends JsonElement2 implements Iterable<JsonElement2> {
  private final List<JsonElement2> elements;

  /**
   * Creates an empty JsonArray.
   */
  public JsonArray2() {
    elements = new ArrayList<JsonElement2>();
  }

  @Override
  public Number getAsNumber() {
  	// Empty or multi-element arrays throw IllegalStateException; for example, an array holding
  	// only 5 yields 5.
  	if (elements.size() == 1) {
  		return elements.get(0).getAsNumber();
  	} else {
  		throw new IllegalStateException();
  	}
  }

  /**
   * Adds the specified element as the last element of this array.
   *
   * @param element the element that needs to be added to the array.
   *
   */
  public void add(JsonElement2 element) {
    // Because of this substitution, iteration yields the shared null instance instead of null.
    if (element == null) {
      element = JsonNull2.INSTANCE;
    }
    elements.add(element);
  }

  @Override
  public String getAsString() {
  	if (elements.size() == 1) {
  		return elements.get(0).getAsString();
  	} else {
  		throw new IllegalStateException();
  	}
  }

	@Override
	public boolean getAsBoolean() {
  	if (elements.size() == 1) {
  		return elements.get(0).getAsBoolean();
  	} else {
  		throw new IllegalStateException();
  	}
	}

  @Override
  public boolean equals(Object o) {
    // Compares element lists in order, so [1,2] differs from [2,1].
    return (o == this) || (o instanceof JsonArray2)
        && ((JsonArray2) o).elements.equals(elements);
  }

  @Override
  public int hashCode() {
    return elements.hashCode();
  }

  public Iterator<JsonElement2> iterator() {
    return elements.iterator();
  }
}
