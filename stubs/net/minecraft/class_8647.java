// Stand-in of Minecraft's RealmsAvailability (class_8647): the cached availability check (null until asked).
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_8647 {
    public static CompletableFuture<class_8648> field_45183;

    public record class_8648(boolean available) {}
}
