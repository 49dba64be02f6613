/*
 * Holds a single integer constant, _all, set to zero.
 */
package wizz.taxi.wizzcustomer;

public class BR {
  public static final int _all = 0;
}
