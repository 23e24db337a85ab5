// Stand-in of Minecraft's SocialInteractionsManager (class_5520): belongs to one session's user API service.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_5520 {
    private final UserApiService service;

    public class_5520(class_310 client, UserApiService service) { this.service = service; }

    public UserApiService service() { return service; }
}
