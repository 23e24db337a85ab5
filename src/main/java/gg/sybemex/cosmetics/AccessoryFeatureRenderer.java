/*
 * Draws a player's cosmetics over the player model: loaded dynamic assets, an active emote, fixed
 * hat and glasses meshes, and a small second player model. Every mesh is baked once per renderer
 * instance from hard-coded boxes and given its colour at draw time. method_4199 reads the data
 * through CosmeticRenderState and draws inside nested method_22903/method_22909 scopes, one opened
 * after method_63512's transform, one after field_3398's and one after field_27433's.
 */
package gg.sybemex.cosmetics;

import gg.sybemex.SybeMex;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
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

public final class AccessoryFeatureRenderer extends class_3887<class_10055, class_591> {
    private static final class_2960 FABRIC = class_2960.method_60655("sybemex", "textures/cosmetics/fabric.png");
    private static final class_2960 METAL = class_2960.method_60655("sybemex", "textures/cosmetics/metal.png");
    private final class_630 cap = part(class_5606.method_32108().method_32101(0, 0)
            .method_32097(-4.7F,-10.6F,-4.7F,9.4F,2.8F,9.4F).method_32097(-4.25F,-11.15F,-4.2F,8.5F,0.7F,8.4F)
            .method_32097(-5.0F,-8.65F,-8.0F,10.0F,0.7F,4.5F));
    private final class_630 capBand = part(class_5606.method_32108().method_32101(0, 0)
            .method_32097(-4.78F,-8.9F,-4.8F,9.56F,0.6F,9.6F));
    private final class_630 bucket = part(class_5606.method_32108().method_32101(0, 0)
            .method_32097(-4.7F,-11.5F,-4.7F,9.4F,3.3F,9.4F).method_32097(-4.35F,-12.0F,-4.35F,8.7F,0.65F,8.7F)
            .method_32097(-5.6F,-8.5F,-5.6F,11.2F,0.7F,11.2F));
    private final class_630 bucketBand = part(class_5606.method_32108().method_32101(0, 0)
            .method_32097(-4.78F,-9.0F,-4.78F,9.56F,0.65F,9.56F));
    private final class_630 crown = crown();
    private final class_630 jewel = part(class_5606.method_32108().method_32101(0, 0)
            .method_32097(-0.8F,-9.45F,-5.1F,1.6F,1.6F,0.5F));
    private final class_630 glasses = glasses();
    private final class_630 lenses = part(class_5606.method_32108().method_32101(0, 0)
            .method_32097(-3.85F,-5.0F,-4.79F,3.1F,2.1F,0.08F)
            .method_32097(0.75F,-5.0F,-4.79F,3.1F,2.1F,0.08F));
    /**
     * Two baked copies, so the skin type picks one per frame without rebuilding a model.
     */
    private final class_591 miniWide = mini(false), miniSlim = mini(true);

    public AccessoryFeatureRenderer(class_3883<class_10055, class_591> context) { super(context); }

    /**
     * Wraps the boxes as a single child named "mesh" under a fresh root and bakes it with 64, 64,
     * so each accessory field is an independent part.
     */
    private static class_630 part(class_5606 builder) {
        class_5609 data = new class_5609();
        data.method_32111().method_32117("mesh", builder, class_5603.field_27701);
        return class_5607.method_32110(data, 64, 64).method_32109();
    }

    /**
     * Four 0.6-thick walls form a ring at y -9.7. The loop adds ten spikes: i=0 gives x -4.6 and
     * height 2.8, and i=4 gives x 3.2, so the last spike ends at 4.55, inside the ring's 4.8 edge.
     */
    private static class_630 crown() {
        class_5606 b = class_5606.method_32108().method_32101(0, 0).method_32097(-4.8F,-9.7F,-4.8F,9.6F,2.1F,0.6F)
                .method_32097(-4.8F,-9.7F,4.2F,9.6F,2.1F,0.6F).method_32097(-4.8F,-9.7F,-4.2F,0.6F,2.1F,8.4F)
                .method_32097(4.2F,-9.7F,-4.2F,0.6F,2.1F,8.4F);
        // Alternating tall and short spikes on the front and back of the band
        for (int i=0;i<5;i++) { float h=i%2==0?2.8F:1.8F; b.method_32097(-4.6F+i*1.95F,-9.7F-h,-4.75F,1.35F,h,0.65F).method_32097(-4.6F+i*1.95F,-9.7F-h,4.1F,1.35F,h,0.65F);}
        return part(b);
    }

    /**
     * For each x, the side bars sit at x and at x+3.4 and are 0.4 wide, so the right one ends at
     * x+3.8, where the top and bottom bars end. A bridge and two 7.0-deep side pieces follow.
     */
    private static class_630 glasses() {
        class_5606 b = class_5606.method_32108().method_32101(0, 0);
        for (float x : new float[]{-4.2F,0.4F}) b.method_32097(x,-5.35F,-4.95F,3.8F,0.4F,0.4F).method_32097(x,-2.95F,-4.95F,3.8F,0.4F,0.4F).method_32097(x,-5.1F,-4.95F,0.4F,2.5F,0.4F).method_32097(x+3.4F,-5.1F,-4.95F,0.4F,2.5F,0.4F);
        b.method_32097(-0.6F,-4.8F,-4.95F,1.2F,0.35F,0.4F).method_32097(-4.5F,-4.8F,-4.7F,0.4F,0.4F,7.0F).method_32097(4.1F,-4.8F,-4.7F,0.4F,0.4F,7.0F);
        return part(b);
    }

    private static class_591 mini(boolean slim) { return new class_591(class_5607.method_32110(class_591.method_32028(class_5605.field_27715, slim), 64, 64).method_32109(), slim); }
    /**
     * The translucent flag picks method_76000 over method_75994; every draw passes the same
     * class_4608.field_21444 and null extras.
     */
    private static void draw(class_11659 queue, class_4587 matrices, class_630 mesh, class_2960 texture, int light, int color, boolean translucent) {
        queue.method_73492(mesh, matrices, translucent ? class_12249.method_76000(texture) : class_12249.method_75994(texture), light, class_4608.field_21444, null, color, null);
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 queue, int light, class_10055 state, float yaw, float pitch) {
        // If any of these flags is set, nothing is drawn, not even the emote.
        if (state.field_53333 || state.field_53461 || state.field_53542) return;
        // The state must implement CosmeticRenderState, or this cast throws ClassCastException.
        CosmeticRenderData data = ((CosmeticRenderState) state).clay$getCosmetics();
        // Dynamic assets get now/1000 seconds, so they all run on one wall clock instead of each
        // starting at zero.
        long now = System.currentTimeMillis();
        boolean emote = data.emote() != null && data.emote().asset() != null && data.emote().active(now);
        // This returns before any method_22903, so there is nothing to balance.
        if (data.accessories().isEmpty() && data.dynamicAssets().isEmpty() && !emote) return;
        matrices.method_22903();
        method_17165().method_63512().method_22703(matrices);
        DynamicAssetService assets = SybeMex.instance().cosmetics().assets();
        for (AssetRef ref : data.dynamicAssets()) {
            // A null from loaded skips that asset for this frame.
            DynamicAssetService.Loaded loaded = assets.loaded(ref);
            // The last argument uses the same comp_1629 test that picks miniSlim below.
            if (loaded != null) DynamicAssetRenderer.render(loaded, method_17165(), matrices, queue, light, now / 1000.0,
                    SybeMex.instance().cosmetics().miniSkin(data, state.field_53520), state.field_53520.comp_1629() == class_7920.field_41122);
        }
        if (emote) {
            // The emote is timed by its own seconds(now), not by the shared clock.
            DynamicAssetService.Loaded loaded = assets.loaded(data.emote().asset());
            if (loaded != null) DynamicAssetRenderer.render(loaded, method_17165(), matrices, queue, light, data.emote().seconds(now),
                    SybeMex.instance().cosmetics().miniSkin(data, state.field_53520), state.field_53520.comp_1629() == class_7920.field_41122);
        }
        // The inner scope is closed before the mini figure, so its transform starts again from
        // method_63512's.
        matrices.method_22903();
        method_17165().field_3398.method_22703(matrices);
        // Each accessory draws a body, then a trim in a second colour. Set membership alone
        // decides, so two hats can be drawn together.
        if (data.accessories().contains(AccessoryModel.CAP)) { draw(queue,matrices,cap,FABRIC,light,0xff34475f,false); draw(queue,matrices,capBand,FABRIC,light,0xff202938,false); }
        if (data.accessories().contains(AccessoryModel.BUCKET)) { draw(queue,matrices,bucket,FABRIC,light,0xffe3d9bd,false); draw(queue,matrices,bucketBand,FABRIC,light,0xff526579,false); }
        if (data.accessories().contains(AccessoryModel.CROWN)) { draw(queue,matrices,crown,METAL,light,0xffffd16a,false); draw(queue,matrices,jewel,METAL,light,0xffb44e73,false); }
        // The lenses alone take the translucent path; their colour's top byte is 0x89 rather than
        // 0xff.
        if (data.accessories().contains(AccessoryModel.GLASSES)) { draw(queue,matrices,glasses,METAL,light,0xff242b39,false); draw(queue,matrices,lenses,METAL,light,0x895a8fb4,true); }
        matrices.method_22909();
        if (data.accessories().contains(AccessoryModel.MINI_ME)) {
            // The figure is shifted, turned 0.65 radians about Y and scaled to 0.29.
            matrices.method_22903(); method_17165().field_27433.method_22703(matrices); matrices.method_22904(0.21875,0.15625,-0.025);
            matrices.method_22907(new Quaternionf().rotationY(0.65F)); matrices.method_22905(0.29F,0.29F,0.29F); class_8685 miniSkin = SybeMex.instance().cosmetics().miniSkin(data, state.field_53520); class_591 model = miniSkin.comp_1629() == class_7920.field_41122 ? miniSlim : miniWide;
            // The shared model is reposed every frame: method_63514 runs before the fixed angles
            // are written, and the two arms get mirrored values.
            model.method_63514(); model.field_3401.field_3654=-1.3F; model.field_3401.field_3675=-.35F; model.field_3401.field_3674=.18F;
            model.field_27433.field_3654=-1.3F; model.field_27433.field_3675=.35F; model.field_27433.field_3674=-.18F; model.field_3398.field_3675=-.4F;
            draw(queue,matrices,model.method_63512(),miniSkin.comp_1626().comp_3627(),light,0xffffffff,false); matrices.method_22909();
        }
        matrices.method_22909();
    }
}
