/*
 * Holds three named integer constants, fixed at compile time, for shared use.
 */
package app.resources;

public final class LayoutIds {
    public static final int firstLayoutId = 2130968627;

    public static final int secondLayoutId = 2130969094;

    public static final int thirdLayoutId = 2130969285;
}
