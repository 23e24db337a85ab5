// Stand-in of Minecraft's RealmsPeriodicCheckers (class_7578): one per Realms client; checks nothing.
package net.minecraft;

public class class_7578 {
    public class_7578(class_4341 realms) { }
}
