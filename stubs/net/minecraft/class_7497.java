// Stand-in of Minecraft's ApiServices (class_7497): the session service the client uses.
package net.minecraft;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public record class_7497(MinecraftSessionService comp_837) {}
