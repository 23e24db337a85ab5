// Stand-in for Minecraft's Text (class_2561): content, style and siblings, only what the mod calls.
package net.minecraft;

import java.util.List;
import java.util.function.BiConsumer;

public interface class_2561 extends class_5348 {
    class_7417 method_10851();
    class_2583 style();
    List<class_2561> siblings();

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((content, style) -> out.append(content.string()), class_2583.field_24360);
        return out.toString();
    }

    /** Walks the content and then the siblings depth-first, each with its style merged over its parent's. */
    default void visit(BiConsumer<class_7417, class_2583> visitor, class_2583 parent) {
        class_2583 style = style().withParent(parent);
        visitor.accept(method_10851(), style);
        for (class_2561 sibling : siblings()) sibling.visit(visitor, style);
    }

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851());
        copy.method_10862(style());
        for (class_2561 sibling : siblings()) copy.method_10852(sibling);
        return copy;
    }

    static class_5250 method_43470(String text) { return new class_5250(new Literal(text)); }
    static class_5250 method_43473() { return method_43470(""); }
    static class_5250 method_74062(class_11723 object) { return new class_5250(object); }
    static class_5250 translatable(String key, String fallback) { return new class_5250(new class_2588(key, fallback)); }

    record Literal(String string) implements class_7417 {}
}
