/*
 * Generates getters and setters on class_310 for a set of its private fields: class_320, profile
 * and user-property futures, the UserApiService and several managers. @Mutable is what lets a
 * setter write a field the target declares final. Callers can thus read and replace these fields
 * on the live instance without reflection.
 */
package gg.sybemex.mixin;

import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_5520;
import net.minecraft.class_6628;
import net.minecraft.class_7574;
import net.minecraft.class_7578;
import net.minecraft.class_7594;
import net.minecraft.class_7853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientSessionAccessor {
    @Accessor("field_1726") @Mutable
    void clay$setSession(class_320 session);

    /**
     * Each future field has a paired getter and setter, so a caller can read the current value
     * before storing a replacement.
     */
    @Accessor("field_45899")
    CompletableFuture<ProfileResult> clay$getGameProfileFuture();

    @Accessor("field_45899") @Mutable
    void clay$setGameProfileFuture(CompletableFuture<ProfileResult> future);

    @Accessor("field_26902")
    UserApiService clay$getUserApiService();

    @Accessor("field_26902") @Mutable
    void clay$setUserApiService(UserApiService service);

    @Accessor("field_47680")
    CompletableFuture<UserApiService.UserProperties> clay$getUserPropertiesFuture();

    @Accessor("field_47680") @Mutable
    void clay$setUserPropertiesFuture(CompletableFuture<UserApiService.UserProperties> future);

    @Accessor("field_26842") @Mutable
    void clay$setSocialInteractionsManager(class_5520 manager);

    @Accessor("field_39770") @Mutable
    void clay$setMessageHandler(class_7594 handler);

    @Accessor("field_41331") @Mutable
    void clay$setTelemetryManager(class_6628 manager);

    @Accessor("field_39068") @Mutable
    void clay$setProfileKeys(class_7853 keys);

    @Accessor("field_39492")
    void clay$setAbuseReportContext(class_7574 context);

    @Accessor("field_39718") @Mutable
    void clay$setRealmsPeriodicCheckers(class_7578 checkers);

    /**
     * Read-only: no setter is generated for field_25033 or field_46551.
     */
    @Accessor("field_25033")
    boolean clay$getMultiplayerEnabled();

    @Accessor("field_46551")
    boolean clay$isDisconnecting();
}
