// Stand-in of Minecraft's InGameOverlayRenderer (class_4603); the stand-in draws no in-game overlays.
package net.minecraft;

public final class class_4603 {
    private class_4603() {}
}
