// Stand-in of Mixin's static @Accessor generation: gives the mod's static accessor methods their field read/write bodies.
package standin;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class Accessors {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;", ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";

    private Accessors() {}

    /**
     * For each mixin of the config that is an interface with static @Accessor methods, defines the interface with bodies that read or
     * write the target's static field, before anything loads it. Instance accessors are left alone: the stand-in classes implement them.
     */
    static void install(String config) throws IOException {
        String pkg;
        List<String> names = new ArrayList<>();
        try (InputStream in = Accessors.class.getResourceAsStream("/" + config)) {
            if (in == null) return;
            var json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            pkg = json.get("package").getAsString();
            for (String side : new String[] {"mixins", "client"}) if (json.has(side)) json.getAsJsonArray(side).forEach(e -> names.add(e.getAsString()));
        }
        for (String name : names) {
            String resource = "/" + (pkg + "." + name).replace('.', '/') + ".class";
            byte[] original;
            try (InputStream in = Accessors.class.getResourceAsStream(resource)) { if (in == null) continue; original = in.readAllBytes(); }
            byte[] rewritten = rewrite(original);
            if (rewritten == null) continue;
            try {
                Class<?> neighbour = Class.forName(pkg + ".MinecraftClientSessionAccessor", false, Accessors.class.getClassLoader());
                MethodHandles.privateLookupIn(neighbour, MethodHandles.lookup()).defineClass(rewritten);
            } catch (ReflectiveOperationException | LinkageError failed) {
                Log.out("[standin] static accessors of " + name + " not installed: " + failed);
            }
        }
    }

    /** The class with its static @Accessor bodies generated, or null when it has none. */
    private static byte[] rewrite(byte[] original) {
        ClassReader reader = new ClassReader(original);
        String[] target = new String[1];
        Map<String, String> fields = new HashMap<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MIXIN)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            // Only the first @Mixin target is used. Mixin applies the interface to
                            // every target it lists.
                            @Override public void visit(String n, Object value) { if (value instanceof Type type && target[0] == null) target[0] = type.getInternalName(); }
                        };
                    }
                };
            }
            @Override public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                if ((access & Opcodes.ACC_STATIC) == 0) return null;
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        if (!annotation.equals(ACCESSOR)) return null;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            // Only an explicit value names the field. Mixin would infer the field
                            // from a getX, isX or setX method name, but an accessor without a
                            // value gets no body here.
                            @Override public void visit(String n, Object value) { if (n.equals("value")) fields.put(name + descriptor, (String) value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (target[0] == null || fields.isEmpty()) return null;
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                String field = fields.get(name + descriptor);
                MethodVisitor out = super.visitMethod(access, name, descriptor, signature, exceptions);
                if (field == null) return out;
                Type method = Type.getMethodType(descriptor);
                boolean setter = method.getReturnType() == Type.VOID_TYPE;
                Type fieldType = setter ? method.getArgumentTypes()[0] : method.getReturnType();
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String d, boolean v) { return out.visitAnnotation(d, v); }
                    @Override public void visitCode() {
                        out.visitCode();
                        if (setter) {
                            out.visitVarInsn(fieldType.getOpcode(Opcodes.ILOAD), 0);
                            out.visitFieldInsn(Opcodes.PUTSTATIC, target[0], field, fieldType.getDescriptor());
                            out.visitInsn(Opcodes.RETURN);
                        } else {
                            out.visitFieldInsn(Opcodes.GETSTATIC, target[0], field, fieldType.getDescriptor());
                            out.visitInsn(fieldType.getOpcode(Opcodes.IRETURN));
                        }
                        out.visitMaxs(fieldType.getSize(), fieldType.getSize());
                        out.visitEnd();
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }
}
