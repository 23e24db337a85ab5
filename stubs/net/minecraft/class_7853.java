// Stand-in of Minecraft's ProfileKeys (class_7853): no chat signing keys here; remembers whose they would be.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;
import java.nio.file.Path;

public class class_7853 {
    private final class_320 session;

    private class_7853(class_320 session) { this.session = session; }

    /** create */
    public static class_7853 method_46532(UserApiService service, class_320 session, Path runDir) { return new class_7853(session); }

    public class_320 session() { return session; }
}
