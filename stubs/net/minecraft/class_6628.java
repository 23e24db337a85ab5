// Stand-in of Minecraft's TelemetryManager (class_6628): belongs to one session.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_6628 {
    private final class_320 session;

    public class_6628(class_310 client, UserApiService service, class_320 session) { this.session = session; }

    public class_320 session() { return session; }
}
