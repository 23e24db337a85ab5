/*
 * Turns a parsed DynamicAsset into meshes and draws them attached to a player model. bake and
 * bakeAvatars build geometry once per asset. On each call, render samples the clip and places each
 * bone by walking its parent chain from a player part through the animated pivots. It then submits
 * each cube with the material's layer and colour, and finally poses and draws each miniature
 * avatar at its anchor. anchor and render share the sampled pose map, so a bone and everything
 * parented to it move together.
 */
package gg.sybemex.cosmetics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import org.joml.Quaternionf;

public final class DynamicAssetRenderer {
    public record BakedCube(class_630 part, int color, boolean textured, float uvScale) {
    }

    public record BakedBone(DynamicAsset.Bone bone, List<BakedCube> cubes) {
    }

    public record BakedAvatar(DynamicAsset.Avatar avatar, class_591 wide, class_591 slim) {
    }

    /**
     * Each cube becomes its own single-cube mesh, so it can carry its own colour and UV scale at
     * draw time.
     */
    public static List<BakedBone> bake(DynamicAsset asset) {
        List<BakedBone> result = new ArrayList<>();
        for (DynamicAsset.Bone bone : asset.bones()) {
            List<BakedCube> cubes = new ArrayList<>();
            for (DynamicAsset.Cube c : bone.cubes()) {
                // Geometry is built scale times larger so the box unwrap covers scale times as
                // many texels; render divides the scale back out, so a 4-unit cube with uvScale 2
                // is built at 8 units and drawn at 4.
                float scale = c.textured() ? c.uvScale() : 1;
                class_5609 data = new class_5609();
                data.method_32111().method_32117("cube", class_5606.method_32108()
                        .method_32101(c.u(), c.v())
                        .method_32097(c.from().x() * scale, c.from().y() * scale, c.from().z() * scale,
                                c.size().x() * scale, c.size().y() * scale, c.size().z() * scale), class_5603.field_27701);
                // Untextured cubes are built against a 1 by 1 texture size instead of the asset's
                // texture size.
                class_630 mesh = class_5607.method_32110(data, c.textured() ? asset.width() : 1, c.textured() ? asset.height() : 1).method_32109();
                cubes.add(new BakedCube(mesh, c.color(), c.textured(), scale));
            }
            result.add(new BakedBone(bone, List.copyOf(cubes)));
        }
        return List.copyOf(result);
    }

    /**
     * Builds a new model instance on each call, so each baked avatar gets parts of its own that
     * render can change.
     */
    private static class_591 miniature(boolean slim) {
        return new class_591(class_5607.method_32110(class_591.method_32028(class_5605.field_27715, slim), 64, 64).method_32109(), slim);
    }

    /**
     * Each avatar gets both a wide and a slim model up front, so render can pick one to match the
     * skin it is given without building geometry per frame.
     */
    public static List<BakedAvatar> bakeAvatars(DynamicAsset asset) {
        return asset.avatars().stream().map(avatar -> new BakedAvatar(avatar, miniature(false), miniature(true))).toList();
    }

    /**
     * Angles are in degrees; rotationZYX receives them as z, y, x radians.
     */
    private static void rotate(class_4587 matrices, DynamicAsset.Vec r) {
        matrices.method_22907(new Quaternionf().rotationZYX((float) Math.toRadians(r.z()), (float) Math.toRadians(r.y()), (float) Math.toRadians(r.x())));
    }

    /**
     * Collects the bone chain from the given parent up to its anchor and applies that anchor's
     * player part ("root" has none). It then applies the skin-fit offset and x-scale, then each
     * bone from the far end down: pivot plus animated position, followed by base plus animated
     * rotation. Relies on parse having checked that every bone: reference resolves without a
     * cycle.
     */
    private static void anchor(DynamicAsset asset, String parent, class_591 player, class_4587 matrices, Map<String, DynamicAsset.Pose> poses, boolean slim) {
        Map<String, DynamicAsset.Bone> byName = new HashMap<>();
        asset.bones().forEach(b -> byName.put(b.name(), b));
        List<DynamicAsset.Bone> chain = new ArrayList<>();
        while (parent.startsWith("bone:")) {
            DynamicAsset.Bone bone = byName.get(parent.substring(5));
            chain.add(bone);
            parent = bone.parent();
        }
        class_630 part = switch (parent) {
            case "head" -> player.field_3398;
            case "body" -> player.field_3391;
            case "leftArm" -> player.field_27433;
            case "rightArm" -> player.field_3401;
            case "leftLeg" -> player.field_3397;
            case "rightLeg" -> player.field_3392;
            default -> null;
        };
        if (part != null) {
            part.method_22703(matrices);
        }
        // The fit can only vary when the material asks for skinFit and the player uses the slim
        // model; otherwise DynamicSkinFit.arm receives false.
        DynamicSkinFit fit = DynamicSkinFit.arm(parent, asset.material().skinFit() && slim);
        matrices.method_22904(fit.offsetX() / 16.0, 0, 0);
        matrices.method_22905(fit.scaleX(), 1, 1);
        // Runs backwards because chain lists the starting bone first and its farthest ancestor
        // last.
        for (int i = chain.size() - 1; i >= 0; i--) {
            DynamicAsset.Bone link = chain.get(i);
            DynamicAsset.Pose pose = poses.getOrDefault("bone:" + link.name(), DynamicAsset.Pose.ZERO);
            DynamicAsset.Vec p = link.pivot().add(pose.position());
            // Positions are in sixteenths of a unit, so a pivot of 8 moves 0.5.
            matrices.method_22904(p.x() / 16, p.y() / 16, p.z() / 16);
            rotate(matrices, link.rotation().add(pose.rotation()));
        }
    }

    private static int cycle(int color, double seconds) {
        // Hue runs through six sectors every 4.5 seconds and scales each channel while alpha is
        // kept; the double modulo keeps negative times in range. At 1.125 s hue is 1.5, giving
        // factors 0.5, 1 and 0, so 0xFFFFFFFF becomes 0xFF80FF00.
        double hue = ((seconds / 4.5) % 1 + 1) % 1 * 6;
        int sector = (int) hue;
        float fraction = (float) (hue - sector);
        float[] rgb = switch (sector) {
            case 0 -> new float[]{1, fraction, 0};
            case 1 -> new float[]{1 - fraction, 1, 0};
            case 2 -> new float[]{0, 1, fraction};
            case 3 -> new float[]{0, 1 - fraction, 1};
            case 4 -> new float[]{fraction, 0, 1};
            default -> new float[]{1, 0, 1 - fraction};
        };
        return color & 0xff000000 | (Math.round(((color >> 16) & 255) * rgb[0]) << 16) | (Math.round(((color >> 8) & 255) * rgb[1]) << 8) | Math.round((color & 255) * rgb[2]);
    }

    public static void render(DynamicAssetService.Loaded loaded, class_591 player, class_4587 matrices, class_11659 queue, int light, double seconds, class_8685 miniSkin, boolean slim) {
        DynamicAsset asset = loaded.asset();
        // Poses are sampled once per call and shared by all bones and avatars.
        Map<String, DynamicAsset.Pose> poses = asset.sample(seconds * 1000);
        DynamicAsset.Material material = asset.material();
        // Emissive materials replace the supplied light with a fixed constant for cubes; avatars
        // below always use the supplied light.
        int lighting = material.emissive() ? 15728880 : light;
        for (BakedBone baked : loaded.bones()) {
            // The paired calls around each bone and each cube keep their transforms from carrying
            // into the next one.
            matrices.method_22903();
            anchor(asset, "bone:" + baked.bone().name(), player, matrices, poses, slim);
            for (BakedCube cube : baked.cubes()) {
                matrices.method_22903();
                float scale = cube.uvScale();
                // Undoes the enlargement applied in bake.
                matrices.method_22905(1 / scale, 1 / scale, 1 / scale);
                class_2960 texture = cube.textured() ? loaded.texture() : class_2960.method_60655("sybemex", "textures/cosmetics/dynamic-white.png");
                // Energy layers take UV offsets that advance by uSpeed and vSpeed per second,
                // wrapped with % 1; other layers depend only on emissive.
                class_1921 layer = material.energy()
                        ? class_12249.method_75974(texture, (float) ((seconds * material.uSpeed()) % 1), (float) ((seconds * material.vSpeed()) % 1))
                        : material.emissive() ? class_12249.method_76002(texture) : class_12249.method_76000(texture);
                int color = material.rainbow() ? cycle(cube.color(), seconds) : cube.color();
                if (material.energy()) {
                    // Energy colours go through DynamicMaterialAlpha.premultiply after any rainbow
                    // shift.
                    color = DynamicMaterialAlpha.premultiply(color);
                }
                queue.method_73492(cube.part(), matrices, layer, lighting, class_4608.field_21444, null, color, null);
                matrices.method_22909();
            }
            matrices.method_22909();
        }
        for (BakedAvatar baked : loaded.avatars()) {
            DynamicAsset.Avatar avatar = baked.avatar();
            // Picks the slim or wide miniature according to the mini skin's model value.
            class_591 model = miniSkin.comp_1629() == class_7920.field_41122 ? baked.slim() : baked.wide();
            // Each baked model is reused on every frame and the pose edits below set only some
            // fields, so this call runs first each time.
            model.method_63514();
            // SIT uses an offset of -12, and every other pose uses -24.
            model.method_63512().field_3656 = avatar.pose().equals("SIT") ? -12 : -24;
            if (avatar.pose().equals("SIT")) {
                model.field_3392.field_3654 = model.field_3397.field_3654 = -1.5707964f;
                model.field_27433.field_3654 = model.field_3401.field_3654 = -0.2f;
            }
            if (avatar.pose().equals("HUG")) {
                model.field_27433.field_3654 = model.field_3401.field_3654 = -1.3f;
                model.field_27433.field_3675 = 0.35f;
                model.field_3401.field_3675 = -0.35f;
                model.field_27433.field_3674 = -0.18f;
                model.field_3401.field_3674 = 0.18f;
            }
            if (avatar.pose().equals("WAVE")) {
                model.field_3401.field_3654 = -2.75f;
                // The wave swings with a sine at eight radians per second, between -0.07 and 0.57.
                model.field_3401.field_3674 = 0.25f - (float) Math.sin(seconds * 8) * 0.32f;
            }
            matrices.method_22903();
            anchor(asset, avatar.parent(), player, matrices, poses, slim);
            // After anchoring, the avatar adds its own pivot in sixteenths, then its rotation,
            // then a uniform scale that parse keeps within 0.05 to 0.8.
            matrices.method_22904(avatar.pivot().x() / 16, avatar.pivot().y() / 16, avatar.pivot().z() / 16);
            rotate(matrices, avatar.rotation());
            matrices.method_22905(avatar.scale(), avatar.scale(), avatar.scale());
            queue.method_73492(model.method_63512(), matrices, class_12249.method_75994(miniSkin.comp_1626().comp_3627()), light, class_4608.field_21444, null, -1, null);
            matrices.method_22909();
        }
    }

}
