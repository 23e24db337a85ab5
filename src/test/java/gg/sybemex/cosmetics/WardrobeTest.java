package gg.sybemex.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import gg.sybemex.SybeMex;
import gg.sybemex.Widgets;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.ui.EmoteWheelScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1043;
import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** Wardrobe, emotes and capes as the program runs them: boot on the stand-in, another linked player, typed input. */
class WardrobeTest {
    static Main host;
    static Path run;
    static final UUID bea = UUID.randomUUID();
    static String beaToken;

    @BeforeAll static void boot() throws Exception {
        run = Files.createTempDirectory("wardrobe");
        host = Main.boot(run, "Alex", UUID.randomUUID());
        until(() -> clay().presence().authenticated());
        // Bea is another linked player who wears a cap, a dynamic halo and a cape.
        beaToken = api("/test/users", Map.of("uuid", bea.toString(), "name", "Bea", "role", "PARTNER"), "").get("token").getAsString();
        buy(bea, beaToken, Set.of("CAP", "CUSTOM_HALO", "CLAY_CAPE"));
        host.command("join Bea:" + bea);
    }

    static SybeMex clay() { return SybeMex.instance(); }
    static ClayConfig config() { return clay().config(); }
    static class_310 client() { return host.client(); }
    static UUID own() { return client().method_1548().method_44717(); }
    static JsonObject api(String path, Object body, String token) { return clay().api().post(config().apiUrl, path, body, token).join(); }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) { host.command("tick"); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    /** Another client's purchase and equip, paid with Clays the test grants. */
    static void buy(UUID uuid, String token, Set<String> codes) {
        // 2000 Clays are granted before buying so every purchase can be paid.
        api("/test/grant", Map.of("uuid", uuid.toString(), "clays", 2000), "");
        for (JsonElement e : clay().api().get(config().apiUrl, "/api/client/shop/catalog", token).join().getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (!codes.contains(item.get("code").getAsString())) continue;
            // The price the catalog shows is sent as expectedPrice; each purchase gets a new
            // requestId.
            api("/api/client/shop/purchase", Map.of("itemId", item.get("id").getAsString(), "expectedPrice", item.get("price").getAsInt(), "requestId", UUID.randomUUID().toString()), token);
            api("/api/client/shop/equip", Map.of("itemId", item.get("id").getAsString(), "equip", true), token);
        }
    }

    /** The emote the backend holds for Alex, as another player's lookup sees it. */
    static String backendEmote() {
        // Looks up Alex with Bea's token, as another client would.
        JsonElement emote = api("/api/client/cosmetics/lookup", Map.of("uuids", new String[] {own().toString()}), beaToken).getAsJsonArray("players").get(0).getAsJsonObject().get("emote");
        return emote.isJsonNull() ? null : emote.getAsJsonObject().get("code").getAsString();
    }

    /** A click on the emote wheel's canvas point, scaled into the window as the Clay screens draw it. */
    static void clickCanvas(int x, int y, int button) {
        double[] p = Widgets.window(host, x, y);
        host.command("click " + p[0] + " " + p[1] + " " + button);
    }

    @Test void theWheelFillsAndPlaysEmotesWhichEndOnMoveAttackOrHurt_otherPlayersAndAssetsAreLookedUp() throws Exception {
        // The wheel can only be filled once WAVE is in the catalog and available.
        until(() -> clay().cosmetics().catalog().stream().anyMatch(item -> item.code().equals("WAVE") && item.available()));
        host.command("key 66"); host.command("tick");
        assertInstanceOf(EmoteWheelScreen.class, client().field_1755);
        host.command("key 54");
        assertTrue(host.command("dump").contains("text: Rechtsklick: Slot belegen"));
        // A right click (button 1) on this canvas point fills slot index 5, shown as "6 · Winken".
        clickCanvas(301, 420, 1);
        assertEquals("WAVE", config().emoteWheel[5]);
        assertTrue(host.command("dump").contains("text: 6 · Winken"));
        // Each way of ending: walking forward, holding attack, being hurt.
        Runnable[] ends = {() -> host.command("keydown 87"), () -> host.command("press 10 10 0"), () -> client().field_1724.field_6235 = 10};
        for (Runnable end : ends) {
            // The first time a left click on the slot plays it, then its number key.
            if (end == ends[0]) clickCanvas(301, 420, 0); else { host.command("key 66"); host.command("tick"); host.command("key 54"); }
            // Playing an emote closes the wheel.
            assertNull(client().field_1755);
            until(() -> clay().cosmetics().forPlayer(own()).emote() != null && "WAVE".equals(backendEmote()));
            end.run();
            host.command("tick");
            // Releases all three inputs after every round so the next one starts clean.
            host.command("keyup 87"); host.command("release 10 10 0"); client().field_1724.field_6235 = 0;
            assertNull(clay().cosmetics().forPlayer(own()).emote());
            // Ending an emote locally also clears it on the backend.
            until(() -> backendEmote() == null);
        }
        // A Mini emote lets the player walk; attacking still ends it.
        buy(own(), config().clientToken, Set.of("MINI"));
        // The bought item must be reported before the catalog shows it as available.
        clay().cosmetics().inventoryChanged(client());
        until(() -> clay().cosmetics().catalog().stream().anyMatch(item -> item.code().equals("MINI") && item.available()));
        host.command("key 66"); host.command("tick"); host.command("key 53");
        until(() -> clay().cosmetics().forPlayer(own()).emote() != null);
        host.command("keydown 87"); host.command("tick"); host.command("keyup 87");
        // A Mini emote survives walking.
        assertNotNull(clay().cosmetics().forPlayer(own()).emote());
        host.command("press 10 10 0"); host.command("tick"); host.command("release 10 10 0");
        assertNull(clay().cosmetics().forPlayer(own()).emote());
        // The MiniMe skin is another linked player's, named on the Cosmetics page and fetched through the session service.
        // After an equip there, a name the backend does not know shows as refused, not as saved.
        buy(own(), config().clientToken, Set.of("MINI_ME"));
        host.command("key 344"); host.command("tick");
        Widgets.click(host, "Cosmetics");
        Widgets.click(host, "Cosmetics suchen"); host.command("type MiniMe"); Widgets.click(host, "Suchen");
        until(() -> host.command("dump").contains("text: Angezogen"));
        Widgets.click(host, 289, 320);
        Widgets.click(host, "Ablegen");
        until(() -> host.command("dump").contains("text: Dein Look wurde gespeichert."));
        Widgets.click(host, "MiniMe Minecraft-Name"); host.command("type Nobody"); Widgets.click(host, "OK");
        until(() -> clay().cosmetics().notice().equals("Die Auswahl konnte nicht gespeichert werden."));
        assertTrue(host.command("dump").contains("text: Die Auswahl konnte nicht gespeichert werden."));
        // Six presses, one per letter of "Nobody", clear the field before the new name is typed.
        Widgets.click(host, "MiniMe Minecraft-Name"); for (int i = 0; i < 6; i++) host.command("key 259");
        host.command("type Bea"); Widgets.click(host, "OK");
        until(() -> clay().cosmetics().miniMeName().equals("Bea"));
        host.command("key 256");
        class_8685 own = class_1068.method_52854(new GameProfile(own(), "Alex")), beas = class_1068.method_52854(new GameProfile(bea, "Bea"));
        // The MiniMe skin is Bea's default skin, not Alex's.
        assertEquals(beas, clay().cosmetics().miniSkin(clay().cosmetics().forPlayer(own()), own));
        // Bea's look comes from the lookup; her halo's asset is downloaded, checked and cached by its hash.
        until(() -> clay().cosmetics().forPlayer(bea).accessories().contains(AccessoryModel.CAP) && !clay().cosmetics().forPlayer(bea).dynamicAssets().isEmpty());
        AssetRef halo = clay().cosmetics().forPlayer(bea).dynamicAssets().getFirst();
        until(() -> clay().cosmetics().assets().loaded(halo) != null);
        // Assets are cached under their hash; the file's SHA-256 in hex must equal that hash.
        Path cached = run.resolve(".clay/assets-v1/" + halo.hash() + ".json");
        assertEquals(halo.hash(), HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(cached))));
        // A cached file that no longer matches its hash is passed over and the asset downloaded again.
        Files.writeString(cached, "{}");
        host.command("leave"); host.command("join Bea:" + bea);
        until(() -> clay().cosmetics().assets().loaded(halo) != null);
    }

    @Test void capesAreLookedUpDownloadedAndWornOnTheSkin() throws Exception {
        class_742 player = client().field_1687.method_18456().stream().filter(p -> p.method_5667().equals(bea)).findFirst().orElseThrow();
        // The skin mixin hands the game's skin record to decorate; only the cape is swapped in.
        until(() -> clay().capes().decorate(bea, player.method_52814()).comp_1627() != null);
        class_8685 skin = player.method_52814(), caped = clay().capes().decorate(bea, skin);
        assertEquals(skin.comp_1626(), caped.comp_1626());
        var cape = ((class_1043) client().method_1531().texture(caped.comp_1627().comp_3627())).image();
        // A cape image is 64x32.
        assertEquals(64, cape.method_4307()); assertEquals(32, cape.method_4323());
        // With other players' capes turned off Bea keeps the game's skin; turned on again her cape returns, and Alex's own new one with it.
        buy(own(), config().clientToken, Set.of("EMBER_CAPE"));
        config().otherCapesEnabled = false;
        host.command("tick");
        // With other capes off, decorate returns the very record it was given.
        assertSame(skin, clay().capes().decorate(bea, skin));
        config().otherCapesEnabled = true;
        until(() -> clay().capes().decorate(bea, player.method_52814()).comp_1627() != null && clay().capes().decorate(own(), client().field_1724.method_52814()).comp_1627() != null);
        // Alex's new cape is not Bea's.
        assertNotEquals(caped.comp_1627(), clay().capes().decorate(own(), client().field_1724.method_52814()).comp_1627());
    }
}
