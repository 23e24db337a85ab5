// Stand-in of the game's keyboard/mouse routing to key bindings (used while no screen is open).
package standin;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public final class Keys {
    private static final List<class_304> PENDING = new ArrayList<>();
    private static final java.util.Set<Integer> HELD = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private Keys() {}

    /** Fabric's KeyBindingHelper: the binding joins options.allKeys (now, or when the client's options exist). */
    public static synchronized class_304 register(class_304 binding) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1690 != null) client.field_1690.add(binding); else PENDING.add(binding);
        return binding;
    }

    static synchronized void flush(class_310 client) { for (class_304 binding : PENDING) client.field_1690.add(binding); PENDING.clear(); }

    /** The raw held state of keyboard keys (keydown..keyup), whether or not a screen is open. */
    static void held(int key, boolean down) { if (down) HELD.add(key); else HELD.remove(key); }
    public static boolean isHeld(int key) { return HELD.contains(key); }

    /** A key or mouse button goes down or up while no screen is open. */
    public static void input(class_3675.class_307 type, int code, boolean press) {
        var key = type.method_1447(code);
        if (press) { class_304.method_1416(key, true); class_304.method_1420(key); }
        else class_304.method_1416(key, false);
    }
}
