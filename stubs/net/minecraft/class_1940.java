// Stand-in of Minecraft's LevelInfo (class_1940): a new world's settings.
package net.minecraft;

public record class_1940(String name, class_1934 gameMode, boolean hardcore, class_1267 difficulty, boolean allowCommands, class_1928 gameRules, class_7712 dataConfiguration) {}
