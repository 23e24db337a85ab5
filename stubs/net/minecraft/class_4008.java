// Stand-in of Minecraft's SplashTextResourceSupplier (class_4008): holds the session; implements the mod's accessor as its mixin would.
package net.minecraft;

import gg.sybemex.mixin.SplashSessionAccessor;

public class class_4008 implements SplashSessionAccessor {
    private class_320 field_18934;

    public class_4008(class_320 session) { field_18934 = session; }

    @Override public class_320 clay$getSession() { return field_18934; }
    @Override public void clay$setSession(class_320 session) { field_18934 = session; }
}
