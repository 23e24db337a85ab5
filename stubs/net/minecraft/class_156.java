// Stand-in of Minecraft's Util (class_156): the I/O executor, a millisecond clock and the OS opener.
package net.minecraft;

import java.net.URI;
import java.util.concurrent.Executors;

public final class class_156 {
    private static final class_10207 IO = new class_10207(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "IO-Worker"); t.setDaemon(true); return t; }));
    private static final class_158 OS = new class_158();

    private class_156() {}

    /** getIoWorkerExecutor */
    public static class_10207 method_27958() { return IO; }
    /** getMeasuringTimeMs */
    public static long method_658() { return System.nanoTime() / 1_000_000L; }
    /** getOperatingSystem */
    public static class_158 method_668() { return OS; }

    public static class class_158 {
        /** open: prints "[open] URL" instead of starting a browser. */
        public void method_673(URI uri) { standin.Log.out("[open] " + uri); }
    }
}
