// Stand-in of Minecraft's RealmsClient (class_4341): one per session, the current one in a static field.
package net.minecraft;

public class class_4341 {
    public static class_4341 field_57916;
    private final class_320 session;

    private class_4341(class_320 session) { this.session = session; }

    /** createRealmsClient: for the client's current session */
    public static class_4341 method_44616(class_310 client) { return new class_4341(client.method_1548()); }

    public class_320 session() { return session; }
}
