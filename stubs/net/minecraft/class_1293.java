// Stand-in of Minecraft's StatusEffectInstance (class_1293): an effect with a duration in ticks (-1 = infinite).
package net.minecraft;

public class class_1293 implements Comparable<class_1293> {
    private final class_6880<class_1291> type;
    private final int duration, amplifier;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) { this.type = type; this.duration = duration; this.amplifier = amplifier; }

    public class_6880<class_1291> method_5579() { return type; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_48559() { return duration == -1; }

    /** Longer-lasting effects first, infinite ones before all. */
    @Override public int compareTo(class_1293 other) { return Long.compare(other.rank(), rank()); }
    private long rank() { return duration == -1 ? Long.MAX_VALUE : duration; }
}
