// Stand-in of Minecraft's RealmsClient (class_4341): the shared instance field the mod's static accessor names.
package net.minecraft;

public class class_4341 {
    static class_4341 field_57916;
}
