// Stand-in of Minecraft's RealmsClient (class_4341): one per session, the current one in a static field.
package net.minecraft;

public class class_4341 {
    public static class_4341 field_57916;
    private class_4341() { }

    /** createRealmsClient: for the client's current session */
    public static class_4341 method_20989(class_310 client) { return new class_4341(); }
}
