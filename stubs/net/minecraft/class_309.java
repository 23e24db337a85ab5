// Stand-in of Minecraft's Keyboard (class_309): the clipboard, printed as "[clipboard] ...".
package net.minecraft;

public class class_309 {
    /** setClipboard */
    public void method_1455(String text) { standin.Log.out("[clipboard] " + text); }
}
