/*
 * Groups four int mode constants, 0 through 3, in a nested interface.
 */
package app.flags.alpha;

public interface AlphaFlags {

  public interface AlphaMode {
    final int MODE_0 = 0x0;
    final int MODE_1 = 0x1;
    final int MODE_2 = 0x2;
    final int MODE_3 = 0x3;
  }
}
