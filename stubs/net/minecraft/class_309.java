// Stand-in of Minecraft's Keyboard (class_309): the clipboard, printed as "[clipboard] ...".
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    /** setClipboard */
    public void method_1455(String text) { clipboard = text; standin.Log.out("[clipboard] " + text); }
    /** getClipboard */
    public String method_1460() { return clipboard; }
}
