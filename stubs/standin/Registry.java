// Stand-in of Minecraft's registry storage: filled on first use by the class that declares the entries.
package standin;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.class_2960;
import net.minecraft.class_7922;

public final class Registry<T> implements class_7922<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;
    private Supplier<?> bootstrap;

    /** defaultId may be null (no default); bootstrap touches the class whose static fields register the entries. */
    public Registry(class_2960 defaultId, Supplier<?> bootstrap) { this.defaultId = defaultId; this.bootstrap = bootstrap; }

    /**
     * Registration never closes in this stub, so entries can be added even after the first lookup;
     * Minecraft's registries refuse new entries once they are frozen.
     */
    public synchronized <V extends T> V register(class_2960 id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registry id " + id);
        byId.put(id, value); ids.put(value, id); return value;
    }

    private void boot() { Supplier<?> b; synchronized (this) { b = bootstrap; bootstrap = null; } if (b != null) b.get(); }

    @Override public class_2960 method_10221(T value) { boot(); class_2960 id = ids.get(value); return id != null ? id : defaultId; }
    @Override public Set<class_2960> method_10235() { boot(); return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Stream<T> method_10220() { boot(); return byId.values().stream(); }
    @Override public boolean method_10250(class_2960 id) { boot(); return byId.containsKey(id); }
    @Override public T method_63535(class_2960 id) { boot(); T value = byId.get(id); return value != null || defaultId == null ? value : byId.get(defaultId); }
    @Override public Iterator<T> iterator() { boot(); return byId.values().iterator(); }
}
