/*
 * Groups three int mode constants, 0 through 2, in a nested interface.
 */
package app.flags.gamma;

public interface GammaFlags {

  public interface GammaMode {
    final int MODE_0 = 0x0;
    final int MODE_1 = 0x1;
    final int MODE_2 = 0x2;
  }
}
