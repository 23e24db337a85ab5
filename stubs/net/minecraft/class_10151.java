// Stand-in of Minecraft's ShaderLoader (class_10151): post effects read from assets/<namespace>/post_effect/<path>.json, with their passes' uniform buffers.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_10151 {
    private final class_3300 resources;
    private final Map<class_2960, class_279> loaded = new HashMap<>();

    public class_10151(class_3300 resources) { this.resources = resources; }

    /** loadPostEffect: loaded once per id until the next resource reload, as in the game. */
    public class_279 method_62941(class_2960 id, Set<class_2960> targets) { return loaded.computeIfAbsent(id, this::load); }

    /** A resource reload drops the loaded post effects. */
    void reload() { loaded.clear(); }

    /** Null when no definition exists; each pass gets a buffer per uniform block (std140 sizes, rounded to 16 bytes; usage USAGE_UNIFORM only, as in the game). */
    private class_279 load(class_2960 id) {
        var resource = resources.method_14486(class_2960.method_60655(id.method_12836(), "post_effect/" + id.method_12832() + ".json"));
        if (resource.isEmpty()) return null;
        JsonObject json;
        try (var reader = new InputStreamReader(resource.get().method_14482(), StandardCharsets.UTF_8)) { json = JsonParser.parseReader(reader).getAsJsonObject(); }
        catch (IOException | RuntimeException invalid) { return null; }
        List<class_283> passes = new ArrayList<>();
        if (json.has("passes")) for (var element : json.getAsJsonArray("passes")) {
            Map<String, GpuBuffer> buffers = new LinkedHashMap<>();
            var pass = element.getAsJsonObject();
            if (pass.has("uniforms")) for (var block : pass.getAsJsonObject("uniforms").entrySet()) {
                int size = 0;
                for (var uniform : block.getValue().getAsJsonArray()) size += switch (uniform.getAsJsonObject().get("type").getAsString()) {
                    case "vec2", "ivec2" -> 8; case "vec3", "ivec3", "vec4", "ivec4" -> 16; case "matrix4x4" -> 64; default -> 4;
                };
                buffers.put(block.getKey(), new GpuBuffer(GpuBuffer.USAGE_UNIFORM, (size + 15) / 16 * 16));
            }
            passes.add(new class_283(buffers));
        }
        return new class_279(passes);
    }
}
