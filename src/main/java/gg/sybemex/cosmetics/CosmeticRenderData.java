/*
 * Holds what the renderer needs for one player. The shorter constructors default the mini-me
 * fields to null and "" and leave no dynamic assets.
 */
package gg.sybemex.cosmetics;

import java.util.List;
import java.util.Set;
import java.util.UUID;

public record CosmeticRenderData(UUID uuid, Set<AccessoryModel> accessories, EmotePlayback emote, boolean preview,
                                 UUID miniMeUuid, String miniMeName, List<AssetRef> dynamicAssets) {
    public CosmeticRenderData(UUID uuid, Set<AccessoryModel> accessories, EmotePlayback emote, boolean preview, UUID miniMeUuid, String miniMeName) {
        this(uuid, accessories, emote, preview, miniMeUuid, miniMeName, List.of());
    }

    public CosmeticRenderData(UUID uuid, Set<AccessoryModel> accessories, EmotePlayback emote, boolean preview) {
        this(uuid, accessories, emote, preview, null, "");
    }

    /**
     * Shared value that the cache returns for players it does not hold.
     */
    public static final CosmeticRenderData EMPTY = new CosmeticRenderData(null, Set.of(), null, false);

    /**
     * Copies both collections into unmodifiable ones. Set.copyOf and List.copyOf throw
     * NullPointerException on a null collection or a null element.
     */
    public CosmeticRenderData { accessories = Set.copyOf(accessories); dynamicAssets = List.copyOf(dynamicAssets); }
}
