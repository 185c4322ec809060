/*
 * Lets a GuiyiNinjaEntity's AIController drive the mob. The goal may start only while the config
 * flag reads true and the controller has queued actions or is busy, and it keeps running while
 * either still holds. Each tick goes to the controller, and the ninja's navigation stops when the
 * goal ends. The continue check skips the config flag, so turning it off does not cut a running
 * goal short.
 */
package com.ixdaro.guiyi.entity.ai;

import com.ixdaro.guiyi.ai.AIController;
import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * 最小独有 Goal：
 * - canUse：仅当 AI 开启且有动作队列/行为中时启用
 * - canContinueToUse：直到队列空且无行为
 * - tick：驱动 AIController
 */
public class AIControlGoal extends Goal {
    private final GuiyiNinjaEntity ninja;

    public AIControlGoal(GuiyiNinjaEntity ninja) {
        this.ninja = ninja;
        // These flags block other goals that use movement, looking, jumping or targeting while
        // this one runs.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
    }

    private AIController ai() {
        return ninja.getAI();
    }

    @Override
    public boolean m_8036_() {
        if (!NinjaCfg.enabled()) return false;
        AIController ai = ai();
        return ai != null && (ai.hasActions() || ai.isBusy());
    }

    @Override
    public boolean m_8045_() {
        AIController ai = ai();
        return ai != null && (ai.hasActions() || ai.isBusy());
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    @Override
    public void m_8037_() {
        AIController ai = ai();
        if (ai != null) ai.tick();
    }

    @Override
    public void m_8041_() {
        // 停止寻路
        ninja.m_21573_().m_26573_();
    }

    // 读取配置失败时视为关闭
    static class NinjaCfg {
        static boolean enabled() {
            try {
                return NinjaConfig.AI_ENABLED.get();
            } catch (Exception e) {
                return false;
            }
        }
    }
}
