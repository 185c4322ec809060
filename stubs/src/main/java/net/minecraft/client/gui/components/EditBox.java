// Stand-in for Minecraft 1.20.1: a text field holding a value up to its max length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int w, int h, Component message) { super(x, y, w, h, message); }

    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) value = value.substring(0, max);
    }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94144_(String v) { value = v.length() > maxLength ? v.substring(0, maxLength) : v; }

    public String m_94155_() { return value; }

    /**
     * The hint shows whenever the value is empty; Minecraft also hides it while the box is
     * focused.
     */
    @Override
    protected String hostText() { return value.isEmpty() && hint != null ? hint.getString() : value; }

    @Override
    public String toString() { return super.toString() + " value='" + value + "' max=" + maxLength; }
}
