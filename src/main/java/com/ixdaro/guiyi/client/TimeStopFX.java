/*
 * Client-side time-stop effect driven by a tick countdown. play() starts the countdown, sets the
 * fade length and plays two sounds. The client tick handler counts it down at the end of each tick
 * and also opens the AI console when the K mapping is pressed. The overlay handler then draws a
 * full-screen grey-blue tint whose opacity alpha() works out from the ticks left.
 */
package com.ixdaro.guiyi.client;

import com.ixdaro.guiyi.client.key.KeyBindings;
import com.ixdaro.guiyi.client.screen.NinjaAIScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端：停时视觉效果（全屏半透明叠加 + 音效）。*/
@Mod.EventBusSubscriber(modid = "guiyi_ninja", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class TimeStopFX {

    /**
     * Ticks left in the current effect; zero means inactive.
     */
    private static int remaining = 0;
    /**
     * Length of the current effect, kept at least 1; alpha() uses it to find the elapsed time.
     */
    private static int total = 1;

    public static void play(int durationTicks) {
        // A zero or negative duration is raised to 1 tick.
        remaining = Math.max(durationTicks, 1);
        total = remaining;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // 启动音
            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                    SoundEvents.f_11738_,
                    SoundSource.PLAYERS, 1.2f, 0.4f, false);
            // 停时音效
            mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                    SoundEvents.f_12049_,
                    SoundSource.PLAYERS, 1f, 0.5f, false);
        }
    }

    /**
     * True while the countdown is running, including its fade-out ticks.
     */
    public static boolean isActive() { return remaining > 0; }

    private static float alpha() {
        if (remaining <= 0) return 0f;
        // Example with total 100: elapsed 5 gives 0.275, remaining 10 gives 0.275, and the middle
        // ticks give 0.55. Fade-in is checked first, so on short effects it wins over fade-out.
        int elapsed = total - remaining;
        float a = 0.55f;
        if (elapsed < 10)     a = 0.55f * (elapsed / 10f);      // 淡入
        else if (remaining < 20) a = 0.55f * (remaining / 20f); // 淡出
        return Math.max(0f, Math.min(0.55f, a));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so each tick counts once rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91073_ is null the effect is cleared, so it cannot resume later.
        if (mc.f_91073_ == null) { remaining = 0; return; }
        // K 键呼出 AI 控制台
        if (KeyBindings.OPEN_AI != null && KeyBindings.OPEN_AI.m_90859_()) mc.m_91152_(new NinjaAIScreen());
        if (remaining > 0) remaining--;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;
        float a = alpha();
        if (a <= 0.001f) return;
        int w = event.getWindow().m_85445_();
        int h = event.getWindow().m_85446_();
        // Opacity 0.55 becomes 140, placed in the top byte of the ARGB value.
        int ai = (int) (a * 255);
        // 灰蓝色叠加 (ARGB)
        int color = (ai << 24) | 0x6b0000 | 0x7000 | 0x85;
        event.getGuiGraphics().m_280509_(0, 0, w, h, color);
    }
}
