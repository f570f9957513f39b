/*
 * Groups two int mode constants, 0 and 1, in a nested interface.
 */
package app.flags.beta;

public interface BetaFlags {

  public interface BetaMode {
    final int MODE_0 = 0x0;
    final int MODE_1 = 0x1;
  }
}
