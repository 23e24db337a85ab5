// Stand-in of Minecraft's NameableExecutor (class_10207): the executor Util's I/O workers run on.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class class_10207 implements Executor {
    private final ExecutorService service;

    class_10207(ExecutorService service) { this.service = service; }

    @Override public void execute(Runnable task) { service.execute(task); }
}
