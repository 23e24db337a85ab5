// Stand-in of Minecraft's ProfileKeys (class_7853): one per session; no chat signing keys here.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;
import java.nio.file.Path;

public class class_7853 {
    private class_7853() { }

    /** create */
    public static class_7853 method_46532(UserApiService service, class_320 session, Path runDir) { return new class_7853(); }
}
