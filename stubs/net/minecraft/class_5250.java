// Stand-in for Minecraft's MutableText (class_5250): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) { this.content = content; }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    public class_5250 method_10862(class_2583 value) { style = value; return this; }

    @Override public class_7417 method_10851() { return content; }
    @Override public class_2583 style() { return style; }
    @Override public List<class_2561> siblings() { return siblings; }
    @Override public String toString() { return getString(); }
}
