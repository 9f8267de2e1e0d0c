/*
 * Shares a one-element attribute id array and a zero int constant.
 */
package resids;

/**
 * Attribute resource ids.
 */
public final class ResourceIds {

  public static final int DEFAULT = 0;

  public static final int[] ATTRS = new int[] {
          0x7f040377
  };
}
