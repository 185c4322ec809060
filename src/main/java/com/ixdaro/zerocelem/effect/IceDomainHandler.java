/*
 * Intercepts server-side attack events whose direct source is a snowball thrown by a snow golem
 * that some living ElementCatEntity near it recognises through zcIsIceDomainGolem. For those hits
 * the event is cancelled and replaced by its own damage of ZcRules.capHit(21), plus snowflake
 * particles, slowness for 40 ticks and a hit sound. All other attacks pass through untouched.
 * Exceptions are swallowed, so a throw after cancellation leaves the event cancelled.
 */
package com.ixdaro.zerocelem.effect;

import com.ixdaro.zerocelem.ElementCatEntity;
import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.ZcRules;

import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 冰领域雪球命中拦截。
 *
 * 由元素猫登记的雪傀儡（{@link ElementCatEntity#zcIsIceDomainGolem}）掷出的雪球命中时：
 *   1. 取消原版命中
 *   2. 改为魔法伤害（经 {@link ZcRules#capHit} 限制）
 *   3. 雪花粒子 + 缓慢 40 ticks + 命中音效
 * 其他雪傀儡不受影响。
 */
@Mod.EventBusSubscriber(modid = "zerocelem", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class IceDomainHandler {
    private IceDomainHandler() {}

    private static final float SNOWBALL_DAMAGE = 21.0f;

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent ev) {
        try {
            LivingEntity victim = ev.getEntity();
            if (victim == null) return;
            Level level = victim.m_9236_();
            // Client-side events are ignored; all replacement work needs the server level.
            if (level.f_46443_) return;
            // source: direct = snowball；owner = SnowGolem
            Entity direct = ev.getSource().m_7640_();
            if (!(direct instanceof Snowball)) return;
            Entity owner = ((Snowball) direct).m_19749_();
            if (!(owner instanceof SnowGolem)) return;
            SnowGolem golem = (SnowGolem) owner;
            // The golem's level is bound as ServerLevel because the entity search, particles and
            // sound all need it.
            if (!(golem.m_9236_() instanceof ServerLevel sl)) return;
            // 只处理已登记的雪傀儡
            if (!isRegisteredGolem(sl, golem)) return;
            // 取消原版雪球命中
            ev.setCanceled(true);
            // Cancellation comes first, so a hit on a dead victim is still cancelled with no
            // replacement damage.
            if (!victim.m_6084_()) return;
            // The base 21 passes through ZcRules.capHit, and the damage source comes from the
            // golem's server level.
            victim.m_6469_(sl.m_269111_().m_269425_(), ZcRules.capHit(SNOWBALL_DAMAGE));
            // FX：粒子 + 缓慢 40 ticks
            ParticleSnow.burst(sl, victim);
            ZcRules.fx(victim, "slowness", 40, 0, false, true, true);
            // 雪球命中音效
            HajimiSounds.play(sl, HajimiSounds.PROJ_SNOW_HIT,
                    victim.m_20185_(), victim.m_20186_() + 0.8, victim.m_20189_(), 0.85f, 1.5f);
        } catch (Throwable ignored) {
            // 事件处理器内异常静默处理
        }
    }

    /** 是否是元素猫登记的冰领域雪傀儡。 */
    private static boolean isRegisteredGolem(ServerLevel sl, SnowGolem golem) {
        try {
            UUID uuid = golem.m_20148_();
            if (uuid == null) return false;
            // 在雪傀儡周围 64 格内的存活元素猫中查找登记者
            AABB box = golem.m_20191_().m_82400_(64);
            for (ElementCatEntity e : sl.m_6443_(ElementCatEntity.class, box,
                    c -> c != null && c.m_6084_())) {
                if (e.zcIsIceDomainGolem(uuid)) return true;
            }
            return false;
        } catch (Throwable ignored) {
            // Any failure counts as not registered, so the normal snowball hit goes ahead.
            return false;
        }
    }

    /**
     * 命中时喷出雪花粒子。
     */
    private static final class ParticleSnow {
        static void burst(ServerLevel sl, LivingEntity e) {
            try {
                ParticleOptions p = ZcRules.particle("snowflake");
                // A null particle lookup skips the burst instead of failing.
                if (p != null) {
                    sl.m_8767_(p, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(),
                            12, 0.3, 0.35, 0.3, 0.03);
                }
            } catch (Throwable ignored) {}
        }
    }
}
