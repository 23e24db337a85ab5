// Stand-in for Minecraft's TranslatableTextContent (class_2588): a key, shown through its fallback or the key itself.
package net.minecraft;

public record class_2588(String key, String fallback) implements class_7417 {
    public String method_11022() { return key; }
    /**
     * Never looks up a translation in this stub, unlike Minecraft.
     */
    @Override public String string() { return fallback != null ? fallback : key; }
}
