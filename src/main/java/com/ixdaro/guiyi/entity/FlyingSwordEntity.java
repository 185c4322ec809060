/*
 * A thrown projectile that trails particles each tick on a ServerLevel and is removed once
 * f_19797_ exceeds maxLife. Each living entity other than the owner is handled at most once per
 * sword, tracked by id in hitIds. The entity takes configured damage, gains a time-rift stack
 * through RiftLogic when that damage succeeds, gets two effects, optional extra damage and a
 * visual bolt, and nearby entities within FLYING_SWORD_RADIUS get an effect too. A block hit tries
 * to break earth-type blocks in a 3×3×3 cube; neither hit handler removes the sword, only the
 * maxLife check does.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.config.NinjaConfig;
import com.ixdaro.guiyi.effect.RiftLogic;
import com.ixdaro.guiyi.registry.ModParticles;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** 飞剑投射物：持续留星尘粒子，命中造成伤害+减速并叠加时间裂隙，附带毁土能力 */
public class FlyingSwordEntity extends ThrowableProjectile {
    /**
     * Ids of entities already hit; add returns false for a repeat, so a sword passing through an
     * entity over several ticks affects it once. The set is not saved, so a reloaded sword can hit
     * the same entity again.
     */
    private final Set<Integer> hitIds = new HashSet<>();
    /**
     * Expiry limit compared against f_19797_; 140 is also the fallback when a loaded value is 0 or
     * negative.
     */
    private int maxLife = 140;

    public FlyingSwordEntity(EntityType<? extends FlyingSwordEntity> type, Level level) { super(type, level); }
    public FlyingSwordEntity(EntityType<? extends FlyingSwordEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    /**
     * No synced data is registered for this projectile.
     */
    @Override protected void m_8097_() {}
    @Override protected float m_7139_() { return 0F; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When f_46443_ is true the method returns before the expiry check, so removal happens
        // only when it is false.
        if (this.m_9236_().f_46443_) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.STAR.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.2, 0.2, 0.2, 0.02);
            sl.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 6, 0.25, 0.25, 0.25, 0.05);
            sl.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.15, 0.15, 0.15, 0);
        }
        // The comparison is strict: with maxLife 140, removal happens when f_19797_ reaches 141.
        if (f_19797_ > maxLife) this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.m_9236_().f_46443_) return;
        Entity hit = result.m_82443_();
        if (!(hit instanceof LivingEntity target)) return;
        if (hit == this.m_19749_()) return;
        // The checks run in this order so that ignored hits on non-living entities or the owner
        // are never recorded in hitIds.
        if (!hitIds.add(hit.m_19879_())) return;

        ServerLevel sl = (ServerLevel) this.m_9236_();
        Entity owner = this.m_19749_();
        float dmg = NinjaConfig.FLYING_SWORD_DAMAGE.get().floatValue();
        // The source carries the sword itself, plus the owner only when it is living, otherwise
        // null.
        DamageSource src = sl.m_269111_().m_269390_(this, owner instanceof LivingEntity lo ? lo : null);
        // The rift stack is applied only when m_6469_ returns true; the 220 is the stack's
        // duration in ticks, and reaching the configured stack count can kill or remove the target
        // inside that call.
        if (target.m_6469_(src, dmg)) {
            // 命中叠加一层时间裂隙（长持续），达到阈值即原地爆发击破
            RiftLogic.applyAndMaybeShatter(target, owner instanceof LivingEntity lo ? lo : null, 220);
        }
        // 缓慢 + 挖掘疲劳
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 4, false, true));
        // These effects are applied whether or not the first damage call succeeded.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 160, 2, false, true));

        // 命中额外雷电伤害（清除无敌帧）
        float thunderDmg = NinjaConfig.FLYING_SWORD_THUNDER_DAMAGE.get().floatValue();
        // A zero or negative config value skips the extra hit; f_19802_ is reset first so this
        // second damage call in the same tick is not absorbed.
        if (thunderDmg > 0) {
            target.f_19802_ = 0;
            target.m_6469_(sl.m_269111_().m_269548_(), thunderDmg);
        }

        // 命中视觉雷击（闪电特效）
        LightningBolt bolt =
                EntityType.f_20465_.m_20615_(sl);
        // When m_20615_ returns null, no bolt is added, but the sound and particles still play.
        if (bolt != null) {
            bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            bolt.m_20874_(true);
            sl.m_7967_(bolt);
        }
        sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12090_, SoundSource.PLAYERS, 1.0f, 0.9f);
        sl.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                20, 0.4, 0.6, 0.4, 0.1);

        // 击中范围减速
        double R = NinjaConfig.FLYING_SWORD_RADIUS.get();
        // The area is the target's box from m_20191_ passed through m_82400_(R); the target and
        // the owner are excluded, and every other entity passing m_6084_ gets a 100-tick effect at
        // amplifier 3.
        AABB aoe = target.m_20191_().m_82400_(R);
        for (LivingEntity near : sl.m_6443_(LivingEntity.class, aoe,
                e -> e.m_6084_() && e != target && e != owner)) {
            near.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3, false, true));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (this.m_9236_().f_46443_) return;
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // Only block breaking happens here; this handler does not remove the sword.
        breakEarthBlocks(sl, result.m_82425_());
    }

    /**
     * Visits the 27 positions of the 3×3×3 cube centred on pos. A block breaks only if its
     * hardness is at least 0 and below 8, it matches one of the listed tags or blocks, and its
     * hardness is at most atk/6. For example, atk 18 allows hardness up to 3.0, and from atk 48
     * upward the limit of 8 decides instead.
     */
    private void breakEarthBlocks(ServerLevel sl, BlockPos pos) {
        float atk = NinjaConfig.FLYING_SWORD_ATTACK_DAMAGE.get().floatValue();
        // 中心 + 周围小范围
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = pos.m_7918_(dx, dy, dz);
                    BlockState st = sl.m_8055_(p);
                    float hardness = st.m_60800_(sl, p);
                    if (hardness < 0) continue; // 不可破坏的方块
                    if (hardness >= 8) continue; // 过硬方块不可破
                    // 土石类方块，且硬度 ≤ 剑攻击/6 时可破坏
                    boolean isEarth = st.m_204336_(BlockTags.f_13061_)
                            || st.m_204336_(BlockTags.f_144274_)
                            || st.m_204336_(BlockTags.f_13029_)
                            || st.m_60713_(Blocks.f_49994_)
                            || st.m_60713_(Blocks.f_50069_)
                            || st.m_60713_(Blocks.f_50652_)
                            || st.m_60713_(Blocks.f_152550_)
                            || st.m_60713_(Blocks.f_50334_)
                            || st.m_60713_(Blocks.f_50228_)
                            || st.m_60713_(Blocks.f_50122_)
                            || st.m_60713_(Blocks.f_152496_)
                            || st.m_204336_(BlockTags.f_144262_)
                            || st.m_204336_(BlockTags.f_144258_)
                            || st.m_204336_(BlockTags.f_144264_)
                            || st.m_204336_(BlockTags.f_13043_)
                            || st.m_204336_(BlockTags.f_144261_)
                            || st.m_204336_(BlockTags.f_144260_)
                            || st.m_204336_(BlockTags.f_144263_)
                            || st.m_204336_(BlockTags.f_144259_);
                    // With atk 0 only hardness exactly 0 qualifies, and with a negative atk
                    // nothing breaks.
                    if (isEarth && hardness <= atk / 6.0f) {
                        // Called with true and the entity from m_19749_; particles follow only
                        // where this returns true.
                        boolean ok = sl.m_46953_(p, true, this.m_19749_());
                        if (ok) {
                            sl.m_8767_(ModParticles.STAR.get(), p.m_123341_()+0.5, p.m_123342_()+0.5, p.m_123343_()+0.5,
                                    5, 0.2, 0.2, 0.2, 0.05);
                        }
                    }
                }
        // One sound plays at the centre for each block hit, even when nothing broke.
        sl.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 0.6f, 1.4f);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only maxLife is written here; hitIds is not, so a restored sword starts with an empty
        // set.
        tag.m_128405_("MaxLife", maxLife);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key reads as 0 and falls back to 140 on the next line.
        maxLife = tag.m_128451_("MaxLife");
        if (maxLife <= 0) maxLife = 140;
    }
}
