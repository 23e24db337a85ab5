// Stand-in of Minecraft's ParticleManager (class_702): counts what it is asked to add.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particles = new ArrayList<>();

    /** addParticle(effect, position, velocity) */
    public class_703 method_3056(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        // Effect and motion are ignored here, unlike Minecraft, which builds the particle from
        // them.
        class_703 particle = new class_703(); method_3058(particle); return particle;
    }
    /** addParticle(particle) */
    public void method_3058(class_703 particle) { particles.add(particle); }
}
