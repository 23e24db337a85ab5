package gg.sybemex.accounts.session;

import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;
import gg.sybemex.mixin.MinecraftClientSessionAccessor;
import gg.sybemex.mixin.RealmsAvailabilitySessionAccessor;
import gg.sybemex.mixin.RealmsClientSessionAccessor;
import gg.sybemex.mixin.SplashSessionAccessor;

import java.net.Proxy;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_4341;
import net.minecraft.class_5520;
import net.minecraft.class_6628;
import net.minecraft.class_7569;
import net.minecraft.class_7574;
import net.minecraft.class_7578;
import net.minecraft.class_7594;
import net.minecraft.class_7853;

/** Replaces the signed-in session of a running client, with everything that belongs to it. */
public final class MinecraftSessionSwitcher {
    private MinecraftSessionSwitcher() {
    }

    /** The new session and its parts, built off the client thread. */
    public static final class Prepared {
        private final class_320 session;
        private final UserApiService service;
        private final CompletableFuture<ProfileResult> profile;
        private final CompletableFuture<UserApiService.UserProperties> properties;
        private final class_5520 social;
        private final class_7594 messages;
        private final class_6628 telemetry;
        private final class_7853 keys;
        private final class_7574 reports;
        private final class_4341 realms;
        private final class_7578 checkers;
        private final boolean multiplayerAllowed;

        private Prepared(class_310 client, class_320 session) throws Exception {
            this.session = session;
            service = new YggdrasilAuthenticationService(Proxy.NO_PROXY).createUserApiService(session.method_1674());
            UserApiService.UserProperties fetched = service.fetchProperties();
            properties = CompletableFuture.completedFuture(fetched);
            profile = CompletableFuture.completedFuture(client.method_73361().comp_837().fetchProfile(session.method_44717(), true));
            social = new class_5520(client, service);
            messages = new class_7594(client);
            telemetry = new class_6628(client, service, session);
            keys = class_7853.method_46532(service, session, client.field_1697.toPath());
            reports = class_7574.method_44599(class_7569.method_44586(), service);
            realms = class_4341.method_20989(client);
            checkers = new class_7578(realms);
            // Multiplayer needs both the client's launch setting and the new account's permission.
            multiplayerAllowed = ((MinecraftClientSessionAccessor) client).clay$getMultiplayerEnabled()
                    && fetched.flag(UserApiService.UserFlag.SERVERS_ALLOWED);
        }

        public boolean multiplayerAllowed() {
            return multiplayerAllowed;
        }
    }

    /** True only while the client is neither connected to nor leaving a world or server. */
    public static boolean canApply(class_310 client) {
        return client.field_1687 == null && client.method_1562() == null && client.method_1576() == null
                && !((MinecraftClientSessionAccessor) client).clay$isDisconnecting();
    }

    /** Runs on a worker: fetching properties and the profile may block. */
    public static Prepared prepare(class_310 client, class_320 session) throws Exception {
        return new Prepared(client, session);
    }

    /**
     * Runs on the client thread. Every accessor is checked before the first write, so a missing one
     * leaves the old session whole instead of a mix of old and new parts.
     */
    public static void apply(class_310 client, Prepared prepared) {
        if (!canApply(client)) throw new IllegalStateException("The client is connected to a world or server");
        verifyAccessors(client);
        MinecraftClientSessionAccessor accessor = (MinecraftClientSessionAccessor) client;
        accessor.clay$setSession(prepared.session);
        accessor.clay$setGameProfileFuture(prepared.profile);
        accessor.clay$setUserApiService(prepared.service);
        accessor.clay$setUserPropertiesFuture(prepared.properties);
        accessor.clay$setSocialInteractionsManager(prepared.social);
        accessor.clay$setMessageHandler(prepared.messages);
        accessor.clay$setTelemetryManager(prepared.telemetry);
        accessor.clay$setProfileKeys(prepared.keys);
        accessor.clay$setAbuseReportContext(prepared.reports);
        accessor.clay$setRealmsPeriodicCheckers(prepared.checkers);
        ((SplashSessionAccessor) client.method_18095()).clay$setSession(prepared.session);
        RealmsClientSessionAccessor.clay$setInstance(prepared.realms);
        // Realms availability is checked again for the new account when next asked.
        RealmsAvailabilitySessionAccessor.clay$setCurrentFuture(null);
    }

    /** Fails unless every accessor the switch writes through is in place. */
    public static void verifyAccessors(class_310 client) {
        if (!(client instanceof MinecraftClientSessionAccessor) || !(client.method_18095() instanceof SplashSessionAccessor)) {
            throw new IllegalStateException("Session accessors are not in place");
        }
        // The static accessors throw when their mixin was not applied.
        RealmsClientSessionAccessor.clay$getInstance();
        RealmsAvailabilitySessionAccessor.clay$getCurrentFuture();
    }
}
