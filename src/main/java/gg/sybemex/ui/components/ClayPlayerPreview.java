/*
 * Widget that renders the local player model with a given skin and cosmetic outfit, fitted into
 * its bounds and rotatable by dragging. Each frame it builds a fresh render state from the
 * suppliers, sizes an envelope around the figure from the outfit, and scales the model to fit. The
 * rotation angles are kept across frames and changed by drag and initialAngle.
 */
package gg.sybemex.ui.components;

import gg.sybemex.SybeMex;
import gg.sybemex.cosmetics.CosmeticRenderData;
import gg.sybemex.cosmetics.CosmeticRenderState;
import gg.sybemex.cosmetics.EmoteType;

import java.util.function.Supplier;

import net.minecraft.class_10055;
import net.minecraft.class_1144;
import net.minecraft.class_11909;
import net.minecraft.class_1299;
import net.minecraft.class_1306;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public final class ClayPlayerPreview extends class_339 {
    private final Supplier<class_8685> skin;
    private final Supplier<CosmeticRenderData> cosmetics;
    /**
     * Starting view angles in degrees; pitch is kept within -35..35 by both initialAngle and
     * dragging.
     */
    private float yaw = 25;
    private float pitch = -5;
    private float frameWidth;
    private float frameHeight;
    public ClayPlayerPreview initialAngle(float yaw, float pitch) { this.yaw = yaw; this.pitch = Math.clamp(pitch, -35, 35); return this; }
    /**
     * A fixed framing box replaces the outfit-based envelope; zero or negative sizes are ignored
     * and leave any earlier framing in place.
     */
    public ClayPlayerPreview framing(float width, float height) { if (width > 0 && height > 0) { frameWidth = width; frameHeight = height; } return this; }

    public ClayPlayerPreview(int x, int y, int w, int h, Supplier<class_8685> skin) {
        this(
                x,
                y,
                w,
                h,
                skin,
                () -> SybeMex.instance().cosmetics().forPlayer(class_310.method_1551().method_1548().method_44717())
        );
    }

    public ClayPlayerPreview(int x, int y, int w, int h, Supplier<class_8685> skin, Supplier<CosmeticRenderData> cosmetics) {
        super(x, y, w, h, class_2561.method_43470("Dein Minecraft-Skin. Ziehen zum Drehen."));
        this.skin = skin;
        this.cosmetics = cosmetics;
    }

    @Override protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        // The corners are mapped through the current matrix, so the preview fits correctly inside
        // a scaled canvas; the rounded screen box is handed to the renderer.
        Vector2f first = g.method_51448().transformPosition(method_46426(), method_46427(), new Vector2f());
        Vector2f last = g.method_51448().transformPosition(method_55442(), method_55443(), new Vector2f());
        int left = Math.round(first.x);
        int top = Math.round(first.y);
        int right = Math.round(last.x);
        int bottom = Math.round(last.y);
        // A box that collapses to zero or is inverted by the transform draws nothing.
        if (right <= left || bottom <= top) return;

        class_10055 state = new class_10055();
        state.field_58171 = class_1299.field_6097;
        state.field_53520 = skin.get();
        state.field_61820 = 0xF000F0;
        state.field_53329 = 0.6f;
        state.field_53330 = 1.8f;
        state.field_53331 = 1.62f;
        state.field_53446 = 180 + yaw;
        state.field_55303 = class_1306.field_6183;
        // Advances 20 units per second from the clock and wraps at 100000, so the model animates
        // without a world tick.
        state.field_53328 = System.nanoTime() / 50_000_000L % 100_000L;
        state.field_53337 = null;
        CosmeticRenderData outfit = cosmetics.get();
        // An active MINI emote shrinks field_53453 to five-ninths.
        if (outfit.emote() != null && outfit.emote().type() == EmoteType.MINI && outfit.emote().active(System.currentTimeMillis()))
            state.field_53453 *= 5F / 9F;
        ((CosmeticRenderState) state).clay$setCosmetics(outfit);

        Quaternionf camera = new Quaternionf().rotateX((float) Math.toRadians(pitch));
        // A half turn about Z combined with the pitch tilt; yaw is applied through the body angle
        // above instead.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
        // Any emote or a HAT accessory counts as extended, which makes the envelope taller and
        // raises the model's origin.
        boolean extended = outfit.emote() != null || outfit.accessories().stream().anyMatch(accessory -> accessory.slot.equals("HAT"));
        float envelopeHeight = extended ? 2.5f : 2.2f;
        float envelopeWidth = 1.35f;
        if (outfit.emote() != null) envelopeWidth = switch (outfit.emote().type()) {
            case TPOSE -> 2.45f;
            case DANCE -> 2f;
            default -> 1.75f;
        };
        // Dynamic assets, or an emote with an asset, use a 3.4 square envelope, overriding the
        // emote widths.
        if (!outfit.dynamicAssets().isEmpty() || outfit.emote() != null && outfit.emote().asset() != null) envelopeWidth = envelopeHeight = 3.4f;
        if (frameWidth > 0 && frameHeight > 0) { envelopeWidth = frameWidth; envelopeHeight = frameHeight; }
        // For a 100x200 box and the plain 1.35x2.2 envelope, scale is 0.94 times min(90.9, 74.1),
        // about 69.6.
        float scale = 0.94f * Math.min((bottom - top) / envelopeHeight, (right - left) / envelopeWidth);
        g.method_70856(state, scale, new Vector3f(0, extended ? 1.1f : 1, 0), rotation, camera, left, top, right, bottom);
    }

    @Override protected void method_25349(class_11909 click, double dx, double dy) {
        // Horizontal drag turns freely with no limit; vertical drag tilts within the pitch range.
        yaw += (float) dx * 1.25f;
        pitch = Math.clamp(pitch + (float) dy * 0.6f, -35, 35);
    }

    /**
     * Overridden as empty, so clicking the preview plays no sound.
     */
    @Override public void method_25354(class_1144 soundManager) {}
    @Override protected void method_47399(class_6382 builder) { method_37021(builder); }
}
