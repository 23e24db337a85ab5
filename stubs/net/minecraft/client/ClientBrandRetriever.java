// Stand-in of Minecraft's ClientBrandRetriever.
package net.minecraft.client;

public final class ClientBrandRetriever {
    private ClientBrandRetriever() {}

    public static String getClientModName() { return "vanilla"; }
}
