// Stand-in of Minecraft's IntegratedServer (class_1132): a world, players and commands; tasks run on the client's queue.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_1132 implements Executor {
    private final class_310 client;
    private final class_3218 overworld = new class_3218();
    private final class_3324 players = new class_3324();
    private final class_2170 commands = new class_2170();
    private final class_2168 source = new class_2168();

    public class_1132(class_310 client, class_3222 host) { this.client = client; players.players.add(host); }

    /**
     * Tasks run on the client's queue, not on a server thread as in Minecraft.
     */
    @Override public void execute(Runnable task) { client.execute(task); }
    /** getOverworld */
    public class_3218 method_30002() { return overworld; }
    /** getCommandManager */
    public class_2170 method_3734() { return commands; }
    /** getCommandSource */
    public class_2168 method_3739() { return source; }
    /** getPlayerManager */
    public class_3324 method_3760() { return players; }
}
