// Stand-in of Minecraft's Entity (class_1297): stored position, rotation and flags, no simulation.
package net.minecraft;

import java.util.UUID;

/**
 * Eye height is 1.62, or 1.27 while sneaking, for every entity here, whereas Minecraft takes it
 * from the entity's type and pose.
 */
public class class_1297 implements class_5568 {
    private final UUID uuid;
    public double x, y, z;
    public float yaw, pitch;
    public boolean sprinting, swimming, sneaking, spectator, invisible;
    public class_1297 vehicle;
    public int passengers;

    public class_1297(UUID uuid) { this.uuid = uuid; }

    @Override public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    /** setPosition */
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public boolean method_5624() { return sprinting; }
    public boolean method_5681() { return swimming; }
    public boolean method_5715() { return sneaking; }
    /** isSneaky */
    public boolean method_21751() { return sneaking; }
    public boolean method_7325() { return spectator; }
    public boolean method_5765() { return vehicle != null; }
    /** hasPassengers */
    public boolean method_5782() { return passengers > 0; }
    /** isInvisibleTo */
    public boolean method_5756(class_1657 viewer) { return invisible && !spectatorViewer(viewer); }
    /**
     * Only the viewer's spectator mode lifts invisibility here; Minecraft's isInvisibleTo also
     * lets teammates see invisible members when their team allows it.
     */
    private static boolean spectatorViewer(class_1657 viewer) { return viewer != null && viewer.method_7325(); }
    public class_2350 method_5735() { return class_2350.method_10150(yaw); }
    /** getStandingEyeHeight */
    public float method_5751() { return sneaking ? 1.27F : 1.62F; }
    /** squaredDistanceTo */
    public double method_5858(class_1297 other) { double dx = x - other.x, dy = y - other.y, dz = z - other.z; return dx * dx + dy * dy + dz * dz; }
    /** changeLookDirection: mouse deltas turn yaw and pitch (0.15 degrees a unit), pitch kept within ±90. */
    public void method_5872(double dx, double dy) { yaw += (float) dx * 0.15F; pitch = Math.clamp(pitch + (float) dy * 0.15F, -90F, 90F); }
}
