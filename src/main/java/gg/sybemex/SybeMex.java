/*
 * Sets up the client mod at startup. It loads the settings and falls back to defaults when the
 * file cannot be read, then builds services that share that config, one ClayApi and one RoleCache,
 * and registers renderer, screen, key-binding, tick, HUD and shutdown hooks. The heads, accounts
 * and Discord presence objects are created only once the client has started, so they stay null
 * until then and every later use checks for that. In a development environment, the clay.preview
 * property drives a tick-based state machine that opens screens, runs checks and saves screenshots
 * phase by phase.
 */
package gg.sybemex;

import gg.sybemex.accounts.AccountManager;
import gg.sybemex.accounts.MinecraftAccounts;
import gg.sybemex.accounts.session.MinecraftSessionSwitcher;
import gg.sybemex.accounts.ui.AccountSwitcherUi;
import gg.sybemex.api.ClayApi;
import gg.sybemex.api.PresenceService;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.core.DiscordRichPresence;
import gg.sybemex.core.RoleCache;
import gg.sybemex.cosmetics.AccessoryFeatureRenderer;
import gg.sybemex.cosmetics.CosmeticService;
import gg.sybemex.hud.HudRegistry;
import gg.sybemex.modules.ClientModules;
import gg.sybemex.render.CapeService;
import gg.sybemex.render.ClientBranding;
import gg.sybemex.ui.ClayScreen;
import gg.sybemex.ui.CosmeticPreviewScreen;
import gg.sybemex.ui.EmoteWheelScreen;
import gg.sybemex.ui.FeatureWorldPreview;
import gg.sybemex.ui.FriendNotifications;
import gg.sybemex.ui.HudEditorScreen;
import gg.sybemex.ui.ModuleWorldPreview;
import gg.sybemex.ui.PlayerHeads;
import gg.sybemex.ui.SaturationWorldPreview;
import gg.sybemex.ui.components.ClayTitleButton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3675;
import net.minecraft.class_3883;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SybeMex implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("SybeMex");
    /**
     * Set at the start of onInitializeClient; instance() returns null before that.
     */
    private static SybeMex instance;
    private ClayConfig config;
    private Path configPath;
    /**
     * Cleared when loading fails, so saveConfig never overwrites a file that could not be read.
     */
    private boolean configWritable = true;
    private final RoleCache roles = new RoleCache();
    private ClayApi api;
    private PresenceService presence;
    private HudRegistry hud;
    private CapeService capes;
    private CosmeticService cosmetics;
    private AccountManager accounts;
    private PlayerHeads heads;
    private final FriendNotifications friendNotifications = new FriendNotifications();
    private DiscordRichPresence discordPresence;
    private ClientModules modules;
    /**
     * previewOpened latches after the first preview screen opens, and previewCaptured blocks the
     * counter while a screenshot is pending.
     */
    private boolean previewOpened, previewCaptured;
    /**
     * previewTicks counts ticks within a phase and goes back to 0 on each advance; previewPhase
     * indexes the per-mode screen lists.
     */
    private int previewTicks, previewPhase;
    /**
     * The screen that was open when the preview started, reused as the parent for later phase
     * screens.
     */
    private class_437 previewTitle;
    /**
     * Indexed by previewPhase in wardrobeall mode; index 0 is also the first screen that mode
     * opens.
     */
    private static final String[] COSMETIC_PREVIEWS = {"lookcap", "lookcrown", "lookbucket", "lookglasses", "lookminime", "emotetpose", "emotewave", "emotecheer", "emotedance"};
    /**
     * Indexed by previewPhase in modulesall mode; the last entry pairs with the HudEditorScreen
     * opened in the final phase.
     */
    private static final String[] MODULE_PREVIEWS = {"modules", "modulesmore", "modulesitems", "modulesitemPicker", "moduleschat", "moduleszoom", "modulesfreelook", "modulesnoFog", "modulestimeChanger", "modulesweatherChanger", "modulesclearFluids", "moduleslowFire", "modulesnoHurtCam", "modulesparticles", "modulesparticlesflame", "modulesparticlesheart", "modulesparticlesblock", "modulesparticleselder_guardian", "modulesparticlesnote", "modulesblockHighlighter", "modulesblockPicker", "modulesfocusHighlighter", "modulescolorSaturation", "hud"};
    /**
     * An empty string means no error; it is set on a failed load or save and cleared by a
     * successful save.
     */
    public String configError = "";

    public static SybeMex instance() { return instance; }

    @Override public void onInitializeClient() {
        instance = this;
        configPath = FabricLoader.getInstance().getConfigDir().resolve("clay-client.json");
        // On an IOException the defaults are used in memory only: configWritable becomes false and
        // the file on disk is left untouched.
        try { config = ClayConfig.load(configPath); }
        catch (IOException exception) { config = new ClayConfig(); configWritable = false; configError = "Deine Einstellungen konnten nicht geladen werden."; LOGGER.warn("Clay configuration invalid; original file preserved, safe defaults active."); }
        // Construction order matters: PresenceService needs config, api, roles and the saveConfig
        // callback, and CosmeticService takes the presence instance, so presence has to exist
        // first.
        api = new ClayApi(); presence = new PresenceService(config, this::saveConfig, api, roles); hud = new HudRegistry(config); capes = new CapeService(api, config, roles); cosmetics = new CosmeticService(api, config, presence, roles);
        // Only renderers that are class_1007 get the accessory layer; every other entity renderer
        // is skipped.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> { if (renderer instanceof class_1007) registerAccessories(renderer, helper); });
        // This work needs the started client instance, so it runs here and not during
        // initialization.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            heads = new PlayerHeads(client);
            accounts = MinecraftAccounts.create(client, FabricLoader.getInstance().getConfigDir());
            ClientBranding.installWindowIcon(client);
            // The version string comes from the "sybemex" mod metadata; orElseThrow fails startup
            // if that container is absent.
            discordPresence = new DiscordRichPresence(() -> config.discordRichPresence, FabricLoader.getInstance().getModContainer("sybemex").orElseThrow().getMetadata().getVersion().getFriendlyString());
            // Any value of clay.preview, even an empty one, suppresses the Discord connection
            // during preview runs.
            if (System.getProperty("clay.preview") == null) discordPresence.start();
        });
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // A listener is attached to each screen as it initializes, so notifications draw above
            // any open screen.
            ScreenEvents.afterRender(screen).register((renderedScreen, context, mouseX, mouseY, tickDelta) -> friendNotifications.render(context));
            if (screen instanceof class_442) Screens.getButtons(screen).add(new ClayTitleButton(() -> client.method_1507(new ClayScreen(screen))));
            // accounts is null until CLIENT_STARTED has run, so the switcher UI is not installed
            // before then.
            if (screen instanceof class_500 && accounts != null) AccountSwitcherUi.install(client, screen, width, height, accounts);
        });
        // One category is shared by the module bindings and both key bindings below.
        var clayCategory = class_304.class_11900.method_74698(class_2960.method_60655("sybemex", "main")); modules = new ClientModules(config, clayCategory);
        // Both key bindings use the keyboard type with B and right Shift as their defaults.
        var wheel = KeyBindingHelper.registerKeyBinding(new class_304("key.sybemex.emotes", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, clayCategory)); var openMenu = KeyBindingHelper.registerKeyBinding(new class_304("key.sybemex.menu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT_SHIFT, clayCategory));
        // The while loops drain every queued press in one tick. The wheel opens only when
        // client.field_1687 is non-null and client.field_1755 is null, whereas the menu always
        // opens with client.field_1755 as its parent. After that, the services tick in a fixed
        // order.
        ClientTickEvents.END_CLIENT_TICK.register(client -> { while (wheel.method_1436()) if (client.field_1687 != null && client.field_1755 == null) client.method_1507(new EmoteWheelScreen()); while (openMenu.method_1436()) client.method_1507(new ClayScreen(client.field_1755)); presence.tick(client); capes.tick(client); cosmetics.tick(client); hud.tick(client); modules.tick(client); friendNotifications.tick(client); 
            // Development-only preview automation driven by the clay.preview system properties.
            if (FabricLoader.getInstance().isDevelopmentEnvironment()) {
                // An empty default makes every equals and startsWith test below false when the
                // property is unset.
                var preview = System.getProperty("clay.preview", "");
                // These three modes hand the whole tick to their own preview class and return,
                // skipping the screenshot state machine.
                if (preview.equals("worldsaturation")) { SaturationWorldPreview.tick(client); return; }
                if (preview.equals("worldmodules")) { ModuleWorldPreview.tick(client); return; }
                if (preview.equals("features018")) { FeatureWorldPreview.tick(client); return; }
                // This block opens the preview only once, and only with a non-blank mode, a null
                // method_18506() and a class_442 screen. The regex matches the whole string, so
                // only "1", "2" or "4" changes the GUI scale; for example, "3" or "12" is ignored.
                if (!previewOpened && !preview.isBlank() && client.method_18506() == null && client.field_1755 instanceof class_442) { previewOpened = true; previewTitle = client.field_1755; var scale = System.getProperty("clay.preview.guiScale", ""); if (scale.matches("[124]")) { client.field_1690.method_42474().method_41748(Integer.parseInt(scale)); client.method_15993(); }
                    // Branch order decides the screen. For example, "assetall" opens "assetmodel",
                    // "accountsX" verifies accessors before opening class_500, and any unmatched
                    // mode such as "friends" opens a ClayScreen with that mode as its tab.
                    if (preview.startsWith("asset")) client.method_1507(new CosmeticPreviewScreen(client.field_1755, preview.equals("assetall") ? "assetmodel" : preview)); else if (preview.equals("shopall")) client.method_1507(new ClayScreen(client.field_1755, "shop")); else if (preview.equals("modulesall")) client.method_1507(new ClayScreen(client.field_1755, "modules")); else if (preview.equals("update")) client.method_1507(new ClayScreen(client.field_1755, "settings")); else if (preview.startsWith("accounts")) { MinecraftSessionSwitcher.verifyAccessors(client); client.method_1507(new class_500(client.field_1755)); } else if (preview.equals("wardrobeall")) client.method_1507(new CosmeticPreviewScreen(client.field_1755, COSMETIC_PREVIEWS[0])); else if (preview.startsWith("look") || preview.startsWith("emote")) client.method_1507(new CosmeticPreviewScreen(client.field_1755, preview)); else if (preview.equals("wheel")) client.method_1507(new EmoteWheelScreen()); else client.method_1507(preview.equals("hud") ? new HudEditorScreen(client.field_1755) : preview.equals("cosmetics") ? new ClayScreen(client.field_1755, "cosmetics") : new ClayScreen(client.field_1755, preview)); }
                // The checks below run at most once per phase, when the counter is 20, because it
                // is incremented only after them and reset to 0 when a phase advances.
                if (previewOpened&&!previewCaptured&&previewTicks==20&&preview.equals("shopdropdown")&&client.field_1755 instanceof ClayScreen dropdown) dropdown.runDropdownPreviewChecks();
                // Only phase 0 runs the module picker checks, and later modulesall phases skip
                // them.
                if (previewOpened&&!previewCaptured&&previewTicks==20&&preview.equals("modulesall")&&previewPhase==0&&client.field_1755 instanceof ClayScreen modulePicker) modulePicker.runModulePreviewChecks();
                if (previewOpened&&!previewCaptured&&previewTicks==20&&Boolean.getBoolean("clay.preview.checks")&&client.field_1755 instanceof HudEditorScreen editor) editor.runPreviewInputChecks();
                // This matches the last modulesall phase, which opens a HudEditorScreen.
                if (previewOpened&&!previewCaptured&&previewTicks==20&&preview.equals("modulesall")&&client.field_1755 instanceof HudEditorScreen editor) editor.runSimplePreviewChecks();
                if (previewOpened&&!previewCaptured&&previewTicks==20&&preview.equals("hud")&&Boolean.getBoolean("clay.preview.checks")&&client.field_1755 instanceof HudEditorScreen editor) editor.runSimplePreviewChecks();
                if (previewOpened&&!previewCaptured&&previewTicks==20&&preview.startsWith("accounts")&&client.field_1755 instanceof class_500) AccountSwitcherUi.runPreviewChecks(client, client.field_1755, preview);
                // At 50 ticks the screenshot name is built from the mode and phase: shopall phase
                // 2 gives "rework-shopemotes.png", and "modulesparticleselder_guardian" drops the
                // underscore. The suffix keeps only letters, digits, underscores and hyphens.
                // previewCaptured is set at once so no second capture starts while one is pending.
                // The capture counts only if the file is newer than the recorded timestamp and
                // non-empty; otherwise method_1592 is called. A successful capture advances the
                // phase, resets the counter and opens the next screen on the client thread. HUD
                // notifications draw only when field_1755 is null, because open screens already
                // draw them after rendering.
                if (previewOpened&&!previewCaptured&&++previewTicks>=50) { var output = System.getProperty("clay.preview.output", ""); var screenId = preview.equals("assetall") ? (previewPhase==0 ? "assetmodel" : "assetemote") : preview.equals("shopall") ? new String[]{"shop", "shophats", "shopemotes", "emotemini"}[previewPhase] : preview.equals("update") ? new String[]{"settings", "friends", "wheel", "emotemini", "lookminime"}[previewPhase] : preview.equals("wardrobeall") ? COSMETIC_PREVIEWS[previewPhase] : preview.equals("all") ? new String[]{"menu", "hud", "cosmetics", "title"}[previewPhase] : preview; if(preview.equals("assetgallery")&&client.field_1755 instanceof CosmeticPreviewScreen currentAsset) screenId=currentAsset.fixtureCode().toLowerCase(Locale.ROOT); if(preview.equals("modulesall")) screenId=MODULE_PREVIEWS[previewPhase]; var suffix = System.getProperty("clay.preview.suffix", "").replaceAll("[^a-zA-Z0-9_-]", ""); var previewName = "rework-" + screenId.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") + (suffix.isBlank() ? "" : "-" + suffix) + ".png"; var previewPath = Path.of(output).resolve("screenshots").resolve(previewName); long previousModified = previewPath.toFile().lastModified(); if (!output.isBlank()) try { Files.createDirectories(previewPath.getParent()); } catch (IOException exception) { LOGGER.error("Clay development screenshot directory could not be created.", exception); previewCaptured = true; client.method_1592(); return; } if(!output.isBlank())class_318.method_22690(new File(output), previewName, client.method_1522(), 1, message -> { var captured = Files.isRegularFile(previewPath) && previewPath.toFile().lastModified() > previousModified && previewPath.toFile().length() > 0; if (captured) LOGGER.info("Clay development UI screenshot captured: {}", previewName); else LOGGER.error("Clay development UI screenshot was not written: {}", message.getString()); client.execute(() -> { if(!captured){client.method_1592();return;} if(preview.equals("assetgallery")&&client.field_1755 instanceof CosmeticPreviewScreen gallery&&gallery.nextFixture()){previewTicks=0;previewCaptured=false;return;} if (preview.equals("assetall") && previewPhase == 0) { previewPhase++; previewTicks = 0; previewCaptured = false; client.method_1507(new CosmeticPreviewScreen(previewTitle, "assetemote")); } else if (preview.equals("shopall") && previewPhase < 3) { previewPhase++; previewTicks = 0; previewCaptured = false; client.method_1507(previewPhase == 3 ? new CosmeticPreviewScreen(previewTitle, "emotemini") : new ClayScreen(previewTitle, previewPhase == 1 ? "shophats" : "shopemotes")); } else if (preview.equals("modulesall") && previewPhase < MODULE_PREVIEWS.length - 1) { previewPhase++; previewTicks = 0; previewCaptured = false; client.method_1507(previewPhase == MODULE_PREVIEWS.length - 1 ? new HudEditorScreen(previewTitle) : new ClayScreen(previewTitle, MODULE_PREVIEWS[previewPhase])); } else if (preview.equals("update") && previewPhase < 4) { previewPhase++; previewTicks = 0; previewCaptured = false; client.method_1507(switch(previewPhase){case 1->new ClayScreen(previewTitle,"friends");case 2->new EmoteWheelScreen();case 3->new CosmeticPreviewScreen(previewTitle,"emotemini");default->new CosmeticPreviewScreen(previewTitle,"lookminime");}); } else if (preview.equals("wardrobeall") && previewPhase < COSMETIC_PREVIEWS.length - 1) { previewPhase++; previewTicks = 0; previewCaptured = false; client.method_1507(new CosmeticPreviewScreen(previewTitle, COSMETIC_PREVIEWS[previewPhase])); } else if (preview.equals("all") && previewPhase < 3) { previewPhase++; previewTicks = 0; previewCaptured = false; client.method_1507(previewPhase == 1 ? new HudEditorScreen(client.field_1755) : previewPhase == 2 ? new ClayScreen(client.field_1755, "cosmetics") : previewTitle); } else if (Boolean.getBoolean("clay.preview.exit")) client.method_1592(); }); }); previewCaptured=true; } } }); HudElementRegistry.addLast(class_2960.method_60655("sybemex", "hud"), (context, tickCounter) -> hud.render(context, false)); HudElementRegistry.addLast(class_2960.method_60655("sybemex", "friend_notifications"), (context, tickCounter) -> { if (class_310.method_1551().field_1755 == null) friendNotifications.render(context); }); ClientLifecycleEvents.CLIENT_STOPPING.register(client -> { if (discordPresence != null) discordPresence.close(); if (accounts != null) accounts.close(); if (heads != null) heads.close(); presence.close(); capes.close(); cosmetics.close(); api.close(); });
        LOGGER.info("Clay Client initialized. Minecraft identity verification, account switching and vanilla Clay Ball sprites enabled.");
    }

    /**
     * Does nothing when loading failed. IllegalArgumentException from save is also caught, so a
     * bad value only sets configError and never escapes to the caller.
     */
    public void saveConfig() { if (!configWritable) return; try { config.save(configPath); configError = ""; } catch (IOException | IllegalArgumentException exception) { configError = "Clay-Einstellungen konnten nicht gespeichert werden."; LOGGER.warn("Could not save Clay configuration."); } }
    public ClayConfig config() { return config; }
    public RoleCache roles() { return roles; }
    public PresenceService presence() { return presence; }
    public HudRegistry hud() { return hud; }
    public CapeService capes() { return capes; }
    public CosmeticService cosmetics() { return cosmetics; }
    public ClayApi api() { return api; }
    /**
     * Returns null until the client has started, as does accounts().
     */
    public PlayerHeads heads() { return heads; }
    public AccountManager accounts() { return accounts; }
    public ClientModules modules() { return modules; }

    /**
     * The raw, unchecked cast is accepted here because the only caller passes renderers already
     * tested as class_1007.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerAccessories(Object renderer, LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper helper) {
        helper.register(new AccessoryFeatureRenderer((class_3883) renderer));
    }
}
