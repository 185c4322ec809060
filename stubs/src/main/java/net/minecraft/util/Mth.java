// Stand-in for Minecraft 1.20.1: math helpers (plain java.lang.Math).
package net.minecraft.util;

public class Mth {
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** Lerps an angle in degrees the short way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * ((((b - a) % 360f) + 540f) % 360f - 180f); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static float m_14154_(float v) { return Math.abs(v); }
}
