// Stand-in of Minecraft's ChatHud (class_338): received messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    public final List<class_2561> messages = new ArrayList<>();

    /** addMessage */
    public void method_1812(class_2561 message) { messages.add(message); standin.Log.out("[chat hud] " + message.getString()); }
    /** clear */
    public void method_1808(boolean clearHistory) { messages.clear(); }
}
