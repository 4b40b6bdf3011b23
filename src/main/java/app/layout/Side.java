/*
 * Two sides, each with a fixed integer code: LEFT 0, RIGHT 2.
 */
package app.layout;

public enum Side {
  LEFT(0), RIGHT(2);
  public final int code;
  private Side(int code) {
    this.code = code;
  }
}
