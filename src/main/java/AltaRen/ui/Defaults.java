/*
 * Supplies the constant zero, which Utils.showChoice uses to reset dialogResult.
 */
package AltaRen.ui;

final class Defaults
{
  private static int counter = 0;
  
  static int zero()
  {
    return 0;
  }
}
