// Stand-in for Minecraft 1.20.1: a clickable button that runs its press callback.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void hostPress() { onPress.m_93750_(this); }

    /**
     * The base render draws this label left-aligned at x + 4, whereas Minecraft centres a button's
     * label.
     */
    @Override
    protected String hostText() { return hostMessage().getString(); }

    public interface OnPress {
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;

        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }

        public Builder m_252987_(int x, int y, int w, int h) { this.x = x; this.y = y; this.w = w; this.h = h; return this; }

        public Button m_253136_() { return new Button(x, y, w, h, message, onPress); }
    }
}
