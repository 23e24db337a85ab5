/*
 * Builds a small brand sprite tinted with a role's colour, either as a text component or drawn at
 * a given position and size. `decorate` puts that sprite before a player's display name when the
 * role cache has a role for the UUID.
 */
package gg.sybemex.render;

import gg.sybemex.SybeMex;
import gg.sybemex.core.ClayRole;

import java.util.UUID;

import net.minecraft.class_10725;
import net.minecraft.class_11723;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

public final class ClayBall {
    public static final class_2960 SPRITE = class_2960.method_60655("sybemex", "brand/clay");
    private static final class_11723 CONTENT = new class_11723(class_10725.field_56385, SPRITE);
    private ClayBall() {}

    public static class_5250 icon(ClayRole role) {
        // The style takes the role colour and sets both style flags to false, so the icon does not
        // copy those settings from the text around it.
        return class_2561.method_74062(CONTENT).method_10862(class_2583.field_24360.method_36139(role.color).method_10978(false).method_10982(false));
    }

    public static class_2561 decorate(UUID uuid, class_2561 original) {
        SybeMex clay = SybeMex.instance();
        if (original == null || clay == null) return original;
        // Builds an icon, a space, then a copy of the original text; with no instance, a null
        // name, or no role, the original is returned unchanged.
        return clay.roles().get(uuid).<class_2561> map(role -> class_2561.method_43473().method_10852(icon(role)).method_10852(class_2561.method_43470(" ")).method_10852(original.method_27661())).orElse(original);
    }

    public static void draw(class_332 c, int x, int y, int size, ClayRole role) {
        c.method_51448().pushMatrix();
        c.method_51448().translate(x, y);
        // The icon is scaled against an 8-pixel base, so size 16 draws it at twice its normal
        // scale; popMatrix undoes the translate and scale afterwards.
        c.method_51448().scale(size / 8f, size / 8f);
        c.method_51439(class_310.method_1551().field_1772, icon(role), 0, 0, -1, false);
        c.method_51448().popMatrix();
    }
}
