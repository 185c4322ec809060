package com.ixdaro.guiyi.effect;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.entity.GuiyiNinjaEntity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** 累加时间裂隙层数，达到 kill 阈值时触发爆发击破。 */
public final class RiftLogic {
    /**
     * Static helpers only; the private constructor stops instantiation.
     */
    private RiftLogic() {}

    /** 给 target 叠一层时间裂隙；若层数达到阈值则触发死亡。返回叠加后层数。 */
    public static int applyAndMaybeShatter(LivingEntity target, LivingEntity owner, int durationTicks) {
        // A null target or a level with f_46443_ set gets no slow and no stack, and returns 0.
        if (target == null || target.m_9236_().f_46443_) return 0;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2, false, true));
        int stacks = TimeRiftEffect.stackOn(target, durationTicks);
        int need = NinjaConfig.RIFT_STACKS_TO_KILL.get();
        // The check uses >=, so a threshold of 1 shatters on the first hit. Stacks stop at 100, so
        // a threshold above 100 never fires.
        if (stacks >= need) {
            GuiyiNinjaEntity.timeBurst(target.m_9236_(), target.m_20182_(), owner);
            DamageSource src = owner != null
                    ? target.m_269291_().m_269333_(owner)
                    : target.m_269291_().m_269425_();
            // 无视无敌帧 —— 裂隙爆发击破必杀
            // Health is set to 0 before the death call; removal after it catches any non-player entity that
            // is still present. A target the burst already killed is not killed a second time.
            if (target.m_6084_()) {
                target.f_19802_ = 0;
                target.m_21153_(0.0F);
                target.m_6667_(src);
            }
            // 保险：若未死透则直接移除
            if (!target.m_213877_() && !(target instanceof Player)) target.m_146870_();
        }
        return stacks;
    }
}
