// Stand-in of Minecraft's ResourceManager (class_3300): assets/<namespace>/<path> on the classpath.
package net.minecraft;

import java.util.Optional;

public class class_3300 {
    /** getResource */
    public Optional<class_3298> method_14486(class_2960 id) {
        var url = class_3300.class.getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }
}
