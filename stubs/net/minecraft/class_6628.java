// Stand-in of Minecraft's TelemetryManager (class_6628): one per session; sends nothing.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_6628 {
    public class_6628(class_310 client, UserApiService service, class_320 session) { }
}
