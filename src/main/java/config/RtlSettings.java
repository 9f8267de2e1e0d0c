/*
 * A process-wide flag; the test turns it on so that applyRtlLocale switches to right-to-left.
 */
package config;

public class RtlSettings {
    public static Boolean enabled = false;
}
