// Stand-in for Fabric's Screens: getButtons is a live list of the screen's widgets; what is added becomes a drawable child.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {}

    public static List<class_339> getButtons(class_437 screen) {
        return new AbstractList<>() {
            private List<class_339> widgets() { return screen.method_25396().stream().filter(e -> e instanceof class_339).map(e -> (class_339) e).toList(); }
            @Override public class_339 get(int index) { return widgets().get(index); }
            @Override public int size() { return widgets().size(); }
            @Override public void add(int index, class_339 widget) { screen.method_37063(widget); }
            @Override public class_339 remove(int index) { class_339 widget = get(index); screen.removeChild(widget); return widget; }
        };
    }
}
