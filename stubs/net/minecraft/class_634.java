// Stand-in of Minecraft's ClientPlayNetworkHandler (class_634): the tab list; sent chat and commands are printed.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> entries = new LinkedHashMap<>();

    public void add(class_640 entry) { entries.put(entry.method_2966().id(), entry); }

    /** getPlayerListEntry */
    public class_640 method_2871(UUID uuid) { return entries.get(uuid); }
    /** getPlayerList */
    public Collection<class_640> method_2880() { return Collections.unmodifiableCollection(entries.values()); }
    /** sendChatMessage */
    public void method_45729(String message) { standin.Log.out("[chat] " + message); }
    /** sendChatCommand (without the slash) */
    public void method_45730(String command) { standin.Log.out("[command] /" + command); }
}
