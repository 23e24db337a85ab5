// Stand-in for Minecraft's TextFieldWidget (class_342): typing while focused, cursor and select-all (Ctrl+A), max length, change listener, placeholder.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32, cursor, selectionEnd;
    private boolean drawsBackground = true;
    private int editableColor = 0xFFE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1863(Consumer<String> listener) { changedListener = listener; }
    public void method_1858(boolean value) { drawsBackground = value; }
    public void method_1868(int color) { editableColor = color; }
    public void method_47404(class_2561 value) { placeholder = value; }
    public String method_1882() { return text; }

    /** Cuts the text to the maximum length, moves the cursor to its end and tells the listener. */
    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = selectionEnd = text.length();
        changed();
    }

    public void method_1880(int length) {
        maxLength = length;
        if (text.length() > length) {
            text = text.substring(0, length);
            cursor = selectionEnd = Math.min(cursor, length);
            changed();
        }
    }

    private void changed() { if (changedListener != null) changedListener.accept(text); }

    /** Takes input only while visible and focused. */
    public boolean isActive() { return field_22764 && method_25370(); }

    /** Replaces the selection with the text, keeping only allowed characters and what fits into the maximum length. */
    public void write(String value) {
        StringBuilder allowed = new StringBuilder();
        for (char c : value.toCharArray()) if (c >= ' ' && c != 127 && c != '§') allowed.append(c);
        int start = Math.min(cursor, selectionEnd), end = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (end - start);
        String insert = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        text = text.substring(0, start) + insert + text.substring(end);
        cursor = selectionEnd = start + insert.length();
        changed();
    }

    @Override public boolean charTyped(char chr) {
        // isActive has no editable flag in this stub, so the field takes typing whenever it is
        // visible and focused; Minecraft's field also requires it to be editable.
        if (!isActive()) return false;
        if (chr >= ' ' && chr != 127 && chr != '§') write(String.valueOf(chr));
        return true;
    }

    /**
     * Only these keys are handled in this stub: unlike Minecraft's text field, Shift does not
     * extend the selection, Ctrl does not move or delete by word, and Ctrl+C, Ctrl+V and Ctrl+X do
     * nothing.
     */
    @Override public boolean method_25404(class_11908 key) {
        if (!isActive()) return false;
        int start = Math.min(cursor, selectionEnd), end = Math.max(cursor, selectionEnd);
        switch (key.comp_4795()) {
            case 259, 261 -> {
                if (start == end) {
                    if (key.comp_4795() == 259 && start > 0) start--;
                    else if (key.comp_4795() == 261 && end < text.length()) end++;
                    else return true;
                }
                text = text.substring(0, start) + text.substring(end);
                cursor = selectionEnd = start;
                changed();
            }
            case 263 -> cursor = selectionEnd = start == end ? Math.max(0, cursor - 1) : start;
            case 262 -> cursor = selectionEnd = start == end ? Math.min(text.length(), cursor + 1) : end;
            case 268 -> cursor = selectionEnd = 0;
            case 269 -> cursor = selectionEnd = text.length();
            case 65 -> {
                if (!key.hasCtrl()) return false;
                cursor = text.length();
                selectionEnd = 0;
            }
            default -> { return false; }
        }
        return true;
    }

    /** Puts the cursor at the clicked character. */
    @Override public void method_25348(class_11909 click, boolean doubled) {
        // This always collapses the selection; Minecraft's field extends it when Shift is held
        // during the click.
        int offset = (int) click.comp_4798() - textX();
        cursor = selectionEnd = font.method_27523(text, Math.max(0, offset)).length();
    }

    private int textX() { return drawsBackground ? method_46426() + 4 : method_46426(); }

    @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        if (drawsBackground) {
            context.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
        }
        int textX = textX(), textY = drawsBackground ? y + (field_22759 - 8) / 2 : y;
        int inner = drawsBackground ? field_22758 - 8 : field_22758;
        int first = 0;
        while (first < cursor && font.method_1727(text.substring(first, cursor)) > inner) first++;
        String shown = font.method_27523(text.substring(first), inner);
        int color = editableColor;
        if (text.isEmpty() && placeholder != null) context.method_51439(font, placeholder, textX, textY, 0xFF707070, true);
        else if (!shown.isEmpty()) {
            int start = Math.max(first, Math.min(cursor, selectionEnd)), end = Math.min(first + shown.length(), Math.max(cursor, selectionEnd));
            if (start < end) context.method_25294(textX + font.method_1727(text.substring(first, start)), textY - 1,
                    textX + font.method_1727(text.substring(first, end)), textY + 10, 0xFF3050A0);
            context.method_51433(font, shown, textX, textY, color, true);
        }
        if (method_25370() && System.currentTimeMillis() / 300 % 2 == 0) {
            int caret = textX + font.method_1727(text.substring(first, Math.min(cursor, first + shown.length())));
            if (cursor >= text.length()) context.method_51433(font, "_", caret, textY, color, true);
            else context.method_25294(caret, textY - 1, caret + 1, textY + 10, 0xFFD0D0D0);
        }
    }

    /**
     * Appends no narration in this stub, whereas Minecraft's text field narrates its current text.
     */
    @Override protected void method_47399(class_6382 builder) {}
}
