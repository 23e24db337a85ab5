// Stand-in of Minecraft's IntegratedServerLoader (class_7196): starts a singleplayer world through standin.Main's join.
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) { this.client = client; }

    /** createAndStart */
    public void method_41895(String levelName, class_1940 info, class_5285 options, Function<class_7225.class_7874, class_7723> dimensions, class_437 parent) {
        class_7225.class_7874 lookup = new class_7225.class_7874() {
            @Override @SuppressWarnings("unchecked") public <T> class_7871<T> method_46762(class_5321<? extends class_2378<T>> registry) {
                return key -> class_6880.of(key, (T) new class_7145(key.method_29177().method_12832()));
            }
        };
        // The dimensions built here are discarded and no world save is made, unlike Minecraft,
        // which creates the save and starts its server from them.
        dimensions.apply(lookup);
        standin.Log.out("[world] " + levelName + " (" + info.name() + ")");
        client.startIntegratedServer();
    }
}
