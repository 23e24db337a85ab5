// Stand-in of Minecraft's RealmsPeriodicCheckers (class_7578): bound to one Realms client.
package net.minecraft;

public class class_7578 {
    private final class_4341 realms;

    public class_7578(class_4341 realms) { this.realms = realms; }

    public class_4341 realms() { return realms; }
}
