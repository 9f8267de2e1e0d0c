/*
 * Holds two named integer constants, fixed at compile time, for shared use.
 */
package app.resources;

public final class DimenIds {
    public static final int firstDimenId = 2131165285;

    public static final int secondDimenId = 2131165286;
}
