// Stand-in for Fabric's Event: listeners registered in order; invoker() calls them all as one.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() { return invoker; }

    public abstract void register(T listener);
}
