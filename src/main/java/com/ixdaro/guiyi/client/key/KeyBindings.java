/*
 * Holds the mod's single key mapping, created by register() during client setup; OPEN_AI is null
 * until then.
 */
package com.ixdaro.guiyi.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class KeyBindings {
    public static final String CATEGORY = "key.categories.guiyi_ninja";
    // 默认 K 键，用于呼出 AI
    public static KeyMapping OPEN_AI;

    public static void register() {
        // IN_GAME context, so the key only acts when no screen is open; the default key is K,
        // filed under CATEGORY.
        OPEN_AI = new KeyMapping(
                "key.guiyi_ninja.open_ai",
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_K,
                CATEGORY
        );
    }

    /**
     * Private constructor, so the class only holds statics and is never instantiated.
     */
    private KeyBindings() {}
}
