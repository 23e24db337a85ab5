// Stand-in of Minecraft's AbuseReportContext (class_7574).
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_7574 {
    private final class_7569 environment;
    private final UserApiService service;

    private class_7574(class_7569 environment, UserApiService service) { this.environment = environment; this.service = service; }

    /** create */
    public static class_7574 method_44599(class_7569 environment, UserApiService service) { return new class_7574(environment, service); }

    public UserApiService service() { return service; }
}
