/*
 * Caches one skin supplier per UUID for drawing player heads. Profiles are fetched on a two-thread
 * pool and the cache is updated through client.execute. draw always calls request first, then
 * draws the local player's own skin, a cached skin, or a fallback glyph. The access-ordered map is
 * capped at 128 entries. retry throttles fetches to 30 seconds after a start and 15 minutes after
 * a success, and close stops the workers and empties the map.
 */
package gg.sybemex.ui;

import com.mojang.authlib.GameProfile;

import gg.sybemex.ui.components.ClayTheme;

import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

public final class PlayerHeads implements AutoCloseable {
  /**
   * skin stays null until a profile loads, loading blocks duplicate fetches, and retry holds the
   * earliest millis for the next fetch.
   */
  private static final class Entry {
    Supplier<class_8685> skin;
    long retry;
    boolean loading;
  }

  private final class_310 client;
  /**
   * Access order makes get and computeIfAbsent move a key to the end, so the first key is the
   * least recently used.
   */
  private final LinkedHashMap<UUID, Entry> entries = new LinkedHashMap<>(32, .75F, true);
  /**
   * With a queue of 64 and AbortPolicy, a full pool makes execute throw
   * RejectedExecutionException, which request catches.
   */
  private final ExecutorService workers =
      new ThreadPoolExecutor(
          2,
          2,
          30,
          TimeUnit.SECONDS,
          new ArrayBlockingQueue<>(64),
          r -> {
            Thread t = new Thread(r, "Clay player heads");
            t.setDaemon(true);
            return t;
          },
          new ThreadPoolExecutor.AbortPolicy());
  private boolean closed;

  public PlayerHeads(class_310 client) {
    this.client = client;
  }

  public void request(UUID uuid, String name) {
    if (closed || uuid == null) return;
    var entry = entries.computeIfAbsent(uuid, id -> new Entry());
    long now = System.currentTimeMillis();
    // Access-ordered map: drop the least recently used entries.
    while (entries.size() > 128)
      entries.remove(entries.keySet().iterator().next());
    // A fetch in progress, or one started within the retry window, returns without work.
    if (entry.loading || now < entry.retry) return;
    entry.loading = true;
    // retry is set before submitting, so a failed or empty fetch can be tried again after 30
    // seconds.
    entry.retry = now + 30_000;
    try {
      workers.execute(
          () -> {
            GameProfile profile = null;
            try {
              var result =
                  client.method_73361().comp_837().fetchProfile(uuid, true);
              // A profile is kept only if its id equals the requested UUID; exceptions count as no
              // profile.
              if (result != null && result.profile().id().equals(uuid))
                profile = result.profile();
            } catch (RuntimeException ignored) {
            }
            var loaded = profile;
            client.execute(
                () -> {
                  // Comparing by identity drops the result if the handler is closed or the entry
                  // was evicted or replaced meanwhile.
                  if (closed || entries.get(uuid) != entry) return;
                  entry.loading = false;
                  if (loaded == null) return;
                  try {
                    entry.skin = client.method_1582().method_73544(loaded, true);
                    entry.retry = System.currentTimeMillis() + 15 * 60_000L;
                  } catch (RuntimeException ignored) {
                  }
                });
          });
    } catch (RejectedExecutionException busy) {
      // loading is cleared, but retry stays 30 seconds ahead, so the next attempt waits.
      entry.loading = false;
    }
  }

  public void draw(class_332 context, UUID uuid, String name, int x, int y, int size) {
    request(uuid, name);
    if (uuid != null
        && client.field_1724 != null
        && uuid.equals(client.field_1724.method_5667())) {
      class_7532.method_52722(context, client.field_1724.method_52814(), x, y, size);
      return;
    }
    var entry = uuid == null ? null : entries.get(uuid);
    try {
      if (entry != null && entry.skin != null) {
        class_7532.method_52722(context, entry.skin.get(), x, y, size);
        return;
      }
    } catch (RuntimeException ignored) {
    }
    ClayTheme.icon(context, ClayTheme.Glyph.USER, x, y, size, ClayTheme.MUTED);
  }

  @Override
  public void close() {
    closed = true;
    // Callbacks already queued on the client see closed and return without touching the cleared
    // map.
    workers.shutdownNow();
    entries.clear();
  }
}
