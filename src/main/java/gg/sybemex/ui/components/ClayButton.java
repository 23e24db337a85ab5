/*
 * Rounded, themed clickable widget that animates a 0..1 hover amount and uses it to blend
 * background and outline colours. The tone, glyph, subtitle and selected state are set through
 * chained setters after construction. Drawing picks one of three layouts: glyph only, short
 * centred text, or glyph plus label and optional subtitle. Mouse clicks and Enter or Space both
 * run the stored action, and only while field_22763 is true.
 */
package gg.sybemex.ui.components;

import gg.sybemex.SybeMex;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

import org.lwjgl.glfw.GLFW;

public class ClayButton extends class_339 {
    public enum Tone { PRIMARY, QUIET, DANGER }
    protected final Runnable action;
    /**
     * Each new button starts QUIET, so its colours come from the surface and hover palette unless
     * another tone is chosen.
     */
    protected Tone tone = Tone.QUIET;
    protected ClayTheme.Glyph glyph;
    protected String subtitle = "";
    /**
     * Kept highlighted as if hovered and outlined even without focus, which lets a button mark the
     * current choice in a group.
     */
    protected boolean selected;
    private final ClayAnimation hover = new ClayAnimation();

    public ClayButton(String label, int x, int y, int w, int h, Runnable action) {
        super(x, y, w, h, class_2561.method_43470(label));
        this.action = action;
    }
    public ClayButton glyph(ClayTheme.Glyph value) { glyph = value; return this; }
    public ClayButton tone(Tone value) { tone = value; return this; }
    public ClayButton subtitle(String value) { subtitle = value; return this; }
    public ClayButton selected(boolean value) { selected = value; return this; }

    @Override
    protected void method_48579(class_332 g, int mx, int my, float delta) {
        // The animation preference is read on every frame, so a config change takes effect without
        // rebuilding the button.
        boolean reduced = SybeMex.instance() != null && SybeMex.instance().config().reduceAnimations;
        // Target 1 while any of field_22762, method_25370() or selected is true and field_22763
        // holds; a false field_22763 always targets 0, so it never looks hovered.
        float hoverAmount = hover.to((!field_22762 && !method_25370() && !selected) || !field_22763 ? 0 : 1, reduced);
        int bg = tone == Tone.PRIMARY ? ClayTheme.blend(0xFFB2BCC9, 0xFFE0E6F0, hoverAmount)
            : ClayTheme.blend(selected ? 0xFF303644 : ClayTheme.SURFACE, ClayTheme.HOVER, hoverAmount);
        // DANGER overrides the colour chosen just above, so its red palette wins regardless of
        // selected.
        if (tone == Tone.DANGER) bg = ClayTheme.blend(0xFF36232C, 0xFF52313D, hoverAmount);
        ClayTheme.panel(g, method_46426(), method_46427(), field_22758, field_22759, 6, bg);
        if (selected || method_25370()) ClayTheme.outline(g, method_46426(), method_46427(), field_22758, field_22759, ClayTheme.blend(ClayTheme.BORDER, 0xFF66758B, hoverAmount));
        int fg = !field_22763 ? ClayTheme.SUBTLE : tone == Tone.PRIMARY ? ClayTheme.BG : tone == Tone.DANGER ? ClayTheme.DANGER : ClayTheme.TEXT;
        String label = method_25369().getString();
        // A glyph with a blank label becomes a centred 14-pixel icon.
        if (glyph != null && label.isBlank()) ClayTheme.icon(g, glyph, method_46426() + (field_22758 - 14) / 2, method_46427() + (field_22759 - 14) / 2, 14, fg);
        else if (glyph == null && field_22758 <= 36) {
            int available = Math.max(0, field_22758 - 4);
            String fitted = class_310.method_1551().field_1772.method_27523(label, available);
            ClayTheme.text(g, fitted, method_46426() + (field_22758 - class_310.method_1551().field_1772.method_1727(fitted)) / 2, method_46427() + (field_22759 - 8) / 2, fg);
        } else {
            int tx = method_46426() + 12;
            if (glyph != null) {
                ClayTheme.icon(g, glyph, tx, method_46427() + (field_22759 - 14) / 2, 14, fg);
                tx += 23;
            }
            // A subtitle moves the label up 6 pixels and is drawn 14 below it; both are trimmed to
            // the width left after the text offset and a 10-pixel right margin, e.g. 200 wide with
            // a glyph leaves 155.
            int ty = method_46427() + (field_22759 - 8) / 2 - (subtitle.isBlank() ? 0 : 6);
            ClayTheme.trim(g, label, tx, ty, field_22758 - (tx - method_46426()) - 10, fg);
            if (!subtitle.isBlank()) ClayTheme.trim(g, subtitle, tx, ty + 14, field_22758 - (tx - method_46426()) - 10, ClayTheme.MUTED);
        }
    }
    @Override public void method_25348(class_11909 click, boolean doubled) { if (field_22763) action.run(); }
    /**
     * Enter or Space runs the action only while field_22763 holds and method_25370() is true;
     * other keys go to the base widget.
     */
    @Override public boolean method_25404(class_11908 input) { if (field_22763 && method_25370() && (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_SPACE)) { action.run(); return true; } return super.method_25404(input); }
    @Override protected void method_47399(class_6382 b) { method_37021(b); }
}
