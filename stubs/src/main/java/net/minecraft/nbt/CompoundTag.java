// Stand-in for Minecraft 1.20.1: an NBT compound held as a map of typed values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order; the game's hash map does not.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    @Override public byte m_7060_() { return 10; }

    private static int typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof String) return 8;
        if (v instanceof int[]) return 11;
        return v instanceof Tag t ? t.m_7060_() : 0;
    }

    private double num(String k) { return map.get(k) instanceof Number n ? n.doubleValue() : 0; }

    public void m_128405_(String k, int v) { map.put(k, v); }
    public void m_128350_(String k, float v) { map.put(k, v); }
    public void m_128347_(String k, double v) { map.put(k, v); }
    public void m_128379_(String k, boolean v) { map.put(k, (byte) (v ? 1 : 0)); }
    public void m_128359_(String k, String v) { map.put(k, v); }
    public Tag m_128365_(String k, Tag v) { map.put(k, v); return v; }

    public void m_128362_(String k, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        map.put(k, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    /**
     * The game floors a float or double read as an int (-1.5 gives -2); this cast truncates it
     * (-1).
     */
    public int m_128451_(String k) { return (int) num(k); }
    public float m_128457_(String k) { return (float) num(k); }
    public double m_128459_(String k) { return num(k); }
    public boolean m_128471_(String k) { return num(k) != 0; }
    public String m_128461_(String k) { return map.get(k) instanceof String s ? s : ""; }
    public CompoundTag m_128469_(String k) { return map.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }

    public boolean m_128403_(String k) { return map.get(k) instanceof int[] a && a.length == 4; }

    public UUID m_128342_(String k) {
        int[] a = (int[]) map.get(k);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean m_128441_(String k) { return map.containsKey(k); }

    public void m_128473_(String k) { map.remove(k); }

    public Set<String> m_128431_() { return map.keySet(); }

    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> c.map.put(k, v instanceof CompoundTag t ? t.m_6426_() : v instanceof int[] a ? a.clone() : v));
        return c;
    }

    /**
     * The game prints SNBT with type suffixes such as 1b, 2.5f and 3L; this stub prints bare
     * values.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (b.length() > 1) b.append(',');
            Object v = e.getValue();
            String s = v instanceof int[] a ? java.util.Arrays.toString(a) : v instanceof String str ? '"' + str + '"' : String.valueOf(v);
            b.append(e.getKey()).append(':').append(s);
        }
        return b.append('}').toString();
    }
}
