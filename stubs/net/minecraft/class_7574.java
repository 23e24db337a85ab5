// Stand-in of Minecraft's AbuseReportContext (class_7574).
package net.minecraft;

import com.mojang.authlib.minecraft.UserApiService;

public class class_7574 {
    private class_7574() { }

    /** create */
    public static class_7574 method_44599(class_7569 environment, UserApiService service) { return new class_7574(); }
}
