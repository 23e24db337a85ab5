// Stand-in of Minecraft's SocialInteractionsManager (class_5520): one per session, made with its user API service.
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_5520 {
    public class_5520(class_310 client, UserApiService service) { }
}
