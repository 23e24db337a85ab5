// Stand-in of Minecraft's AbstractBlock (class_4970) and its state (class_4970$class_4971).
package net.minecraft;

public abstract class class_4970 {
    public abstract static class class_4971 {
        private final class_2248 block;

        protected class_4971(class_2248 block) { this.block = block; }

        /** getBlock */
        public class_2248 method_26204() { return block; }
        /** isAir */
        public boolean method_26215() { return block == class_2246.field_10124; }
    }
}
