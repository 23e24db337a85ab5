// Stand-in of Minecraft's SimpleParticleType (class_2400): a type that is its own effect.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    @Override public class_2400 method_10295() { return this; }
}
