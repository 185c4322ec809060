// Stand-in for Forge 47: posted around each GUI overlay drawn in a frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final Window window;
    private final GuiGraphics graphics;
    private final NamedGuiOverlay overlay;

    /**
     * Drops partialTick and has no getter for it, while Forge's event keeps it for getPartialTick.
     */
    protected RenderGuiOverlayEvent(Window window, GuiGraphics graphics, float partialTick, NamedGuiOverlay overlay) {
        this.window = window; this.graphics = graphics; this.overlay = overlay;
    }

    public Window getWindow() { return window; }

    public GuiGraphics getGuiGraphics() { return graphics; }

    public NamedGuiOverlay getOverlay() { return overlay; }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(Window window, GuiGraphics graphics, float partialTick, NamedGuiOverlay overlay) {
            super(window, graphics, partialTick, overlay);
        }
    }
}
