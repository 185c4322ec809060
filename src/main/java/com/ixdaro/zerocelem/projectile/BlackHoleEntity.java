/*
 * Runs only on a ServerLevel and only while some player is within BH_CULL_DISTANCE; it then pulls
 * nearby living entities toward its centre, damages them on a schedule whose multiplier grows with
 * age, breaks blocks inside its radius, and grows slowly from what it has eaten. m_8119_ drives
 * each step in this order: proximity check, age step, collapse check, pull and damage, eatBlocks,
 * then particles and sound. age, radius and eaten are shared by these steps and persisted by
 * m_7380_ and m_7378_. collapse sets collapsed before acting, so its burst and removal run at most
 * once.
 */
package com.ixdaro.zerocelem.projectile;

import com.ixdaro.zerocelem.HajimiSounds;
import com.ixdaro.zerocelem.ZcRules;
import com.ixdaro.zerocelem.ZeroCElemMod;
import com.ixdaro.zerocelem.config.HajimiConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 黑洞实体.
 *
 * <p>启动时读取配置初始半径, 每 tick 吸引周围生物并吞噬方块, 按固定间隔造成伤害.
 * 超过持续时间后触发坍缩(范围伤害+向外击飞)并移除自身.
 */
public class BlackHoleEntity extends Entity {
    /**
     * Incremented only after the player-proximity check passes, so the lifetime toward BH_DURATION
     * pauses while no player is near.
     */
    private int age = 0;
    /**
     * Feeds the pull range (×2.5), the eating sphere, the ring particle count and the collapse
     * range (+1); it grows by 0.1 per 12 eaten blocks, up to BH_MAX_RADIUS.
     */
    private double radius;
    /**
     * Lifetime count of broken blocks; its multiples of 12 trigger growth, and the final value is
     * logged on collapse.
     */
    private int eaten = 0;
    private boolean collapsed = false;

    public BlackHoleEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Starting radius from config; m_7378_ overwrites it only when the tag holds bhRadius.
        this.radius = HajimiConfig.BH_INIT_RADIUS.get();
        this.m_20334_(0, 0, 0);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level lvBase = this.m_9236_();
        // Together with the ServerLevel check below, this ensures the rest of the method runs only
        // with a ServerLevel when f_46443_ is false.
        if (lvBase.f_46443_) return;
        if (!(lvBase instanceof ServerLevel level)) return;

        double x = this.m_20185_();
        double y = this.m_20186_();
        double z = this.m_20189_();

        // 无玩家在剔除距离内则直接跳过全部逻辑.
        double cullDist = HajimiConfig.BH_CULL_DISTANCE.get();
        boolean anyNear = false;
        // Stops scanning at the first player within cullDist; with no players at all, anyNear
        // stays false and the entity does nothing this call, not even ageing.
        for (Player player : level.m_6907_()) {
            if (player.m_20182_().m_82554_(this.m_20182_()) <= cullDist) { anyNear = true; break; }
        }
        if (!anyNear) return;

        age++;
        // The spawn sound plays on the first counted call; an entity reloaded with a saved age of
        // 1 or more does not replay it.
        if (age == 1) {
            level.m_6263_(null, x, y, z, HajimiSounds.BLACK_HOLE_SPAWN.get(),
                    SoundSource.NEUTRAL, 2.0f, 0.5f);
        }

        int duration = HajimiConfig.BH_DURATION.get();
        // The return keeps a removed black hole from pulling or eating after its collapse in the
        // same call.
        if (age >= duration) {
            collapse(level);
            return;
        }

        // Example with cap 200, interval 40 and step 1.5: at age 130, accAge is 130, tier is 3 and
        // the multiplier is 1.5³ = 3.375, before the BH_MAX_MULT limit. Past the cap, the tier
        // stops rising. Math.max keeps an interval of 0 from dividing by zero.
        int accAge = Math.min(age, HajimiConfig.BH_ACCUM_CAP.get());
        int tier = accAge / Math.max(1, HajimiConfig.BH_MULT_INTERVAL.get());
        double damageMult = Math.pow(HajimiConfig.BH_MULT_STEP.get(), tier);
        damageMult = Math.min(damageMult, HajimiConfig.BH_MAX_MULT.get());

        // 吸引+伤害范围: 吞噬半径 ×2.5
        double suckRadius = radius * 2.5;
        // The box is a cube, not a sphere, so its corners reach farther than 2.5 radii; for
        // example, radius 2 gives 5 blocks along each axis.
        AABB box = new AABB(x - suckRadius, y - suckRadius, z - suckRadius,
                x + suckRadius, y + suckRadius, z + suckRadius);
        Vec3 center = this.m_20182_();
        // Skips entities for which m_6084_ is false and players for which m_7500_ is true;
        // collapse uses the same filter.
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, box,
                e -> e != null && e.m_6084_() && (!(e instanceof Player p) || !p.m_7500_()));
        for (LivingEntity v : victims) {
            // A unit vector toward the centre is added to the current velocity on every call, so
            // inward speed builds up across calls rather than being set.
            Vec3 pull = center.m_82546_(v.m_20182_()).m_82541_();
            Vec3 cur = v.m_20184_();
            // 吸引: 水平系数 0.1, 垂直系数 0.05
            v.m_20334_(cur.f_82479_ + pull.f_82479_ * 0.1,
                    cur.f_82480_ + pull.f_82480_ * 0.05,
                    cur.f_82481_ + pull.f_82481_ * 0.1);
            // 每 20 tick 造成一次魔法伤害.
            if (age % 20 == 0) {
                // Damage lands only on counted ages divisible by 20, so BH_BASE_DPS × damageMult
                // is the amount per 20 counted calls.
                v.m_6469_(level.m_269111_().m_269425_(),
                        (float) (HajimiConfig.BH_BASE_DPS.get() * damageMult));
            }
        }

        // 吞噬方块, 并随吞噬数量缓慢增长半径.
        boolean eatOnThisTick = eatBlocks(level, x, y, z);
        if (eatOnThisTick) {
            // 吞噬音效, 节流: 每 5 tick 至多一次.
            if (gulpThrottle <= 0) {
                // After the sound plays, the throttle is set to 5 and decremented at the end of
                // the same call. It reaches 0 four calls later, so the next gulp can play on the
                // fifth call after. Pitch example: radius 5 gives 0.7 + 0.3 = 1.0; the pitch stops
                // rising at 1.2 from a radius of about 8.33.
                gulpThrottle = 5;
                level.m_6263_(null, x, y, z, HajimiSounds.BLACK_HOLE_GULP.get(),
                        SoundSource.NEUTRAL, 0.8f, (float) (0.7 + Math.min(0.5, radius * 0.06)));
            }
        }
        if (gulpThrottle > 0) gulpThrottle--;

        // 粒子
        spawnAccretionParticles(level, x, y, z);

        // 每秒 1 次环境低鸣 (倍率越高音调越高)
        if (age % 20 == 0) {
            // Pitch example: a multiplier of 10 gives 0.6 + 0.2 = 0.8.
            level.m_6263_(null, x, y, z, HajimiSounds.BLACK_HOLE_AMBIENT.get(),
                    SoundSource.NEUTRAL, 1.0f, (float) (0.6 + damageMult * 0.02));
        }
    }

    /**
     * Not written to the tag, so it starts at 0 again after loading.
     */
    private int gulpThrottle = 0;

    /** 小范围吞噬方块 (每 tick 至多 {@code BH_MAX_BLOCKS_TICK} 个).
     * @return 本 tick 是否实际吞了方块 (用于触发 GULP 音效) */
    private boolean eatBlocks(ServerLevel level, double cx, double cy, double cz) {
        int maxPerTick = HajimiConfig.BH_MAX_BLOCKS_TICK.get();
        // A non-positive BH_MAX_BLOCKS_TICK disables both eating and growth.
        if (maxPerTick <= 0) return false;
        int before = eaten;
        // The scan cube is capped at 8 blocks per side of the centre, so a radius above 8 still
        // only reaches 8 along each axis, even though r2 keeps growing.
        int radUse = Math.min((int) Math.ceil(radius), 8);
        int done = 0;
        double r2 = radius * radius;
        BlockPos centerBlock = BlockPos.m_274561_(cx, cy, cz);
        int cxb = centerBlock.m_123341_();
        int cyb = centerBlock.m_123342_();
        int czb = centerBlock.m_123343_();
        // Each loop also stops once done reaches maxPerTick. The scan starts from the most
        // negative corner, so low offsets are eaten first.
        for (int dx = -radUse; dx <= radUse && done < maxPerTick; dx++) {
            for (int dy = -radUse; dy <= radUse && done < maxPerTick; dy++) {
                for (int dz = -radUse; dz <= radUse && done < maxPerTick; dz++) {
                    // Keeps offsets inside the sphere; for example, radius 1.5 gives r2 = 2.25,
                    // which admits face and edge neighbours (sum 1 or 2) but not corners (sum 3).
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    BlockPos p = BlockPos.m_274561_(cxb + dx, cyb + dy, czb + dz);
                    BlockState st = level.m_8055_(p);
                    // Skips null states and states for which m_60795_ is true.
                    if (st == null || st.m_60795_()) continue;
                    // Blacklisted blocks are passed over without using up the per-call budget.
                    if (isBlacklisted(st)) continue;
                    // 破坏方块并掉落
                    level.m_7740_(p, true, this, 51);
                    done++;
                    eaten++;
                }
            }
        }
        // 每吞噬 12 方块 +0.1 半径, 上限生效.
        if (eaten / 12 > before / 12) {
            radius = Math.min(radius + 0.1, HajimiConfig.BH_MAX_RADIUS.get());
        }
        return eaten > before;
    }

    /**
     * Matches the block's registry id string exactly against BLOCK_BLACKLIST. A missing id, or any
     * exception while looking it up, counts as blacklisted, so the block is left in place.
     */
    private boolean isBlacklisted(BlockState st) {
        try {
            Block b = st.m_60734_();
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            if (id == null) return true;
            String s = id.toString();
            for (String black : HajimiConfig.BLOCK_BLACKLIST.get()) {
                if (s.equals(black)) return true;
            }
        } catch (Throwable ignored) { return true; }
        return false;
    }

    /** 吸积盘粒子 (PORTAL 环绕 + END_ROD 中心). */
    private void spawnAccretionParticles(ServerLevel level, double x, double y, double z) {
        // Any of these lookups may give null; each emission below checks for it separately.
        ParticleOptions portal = ZcRules.particle("portal");
        ParticleOptions endRod = ZcRules.particle("end_rod");
        ParticleOptions reverseP = ZcRules.particle("reverse_portal");

        // 外围环绕 ring
        int n = Math.min(12, 4 + (int) radius * 2);
        for (int i = 0; i < n; i++) {
            double ang = f_19796_.m_188501_() * Math.PI * 2;
            // Each ring particle is placed at a random angle, at 40–100% of the radius
            // horizontally and within ±radius/2 vertically.
            double dist = radius * (0.4 + f_19796_.m_188501_() * 0.6);
            double px = x + Math.cos(ang) * dist;
            double pz = z + Math.sin(ang) * dist;
            double py = y + (f_19796_.m_188501_() - 0.5) * radius;
            if (portal != null) level.m_8767_(portal, px, py, pz, 1, 0, 0, 0, 0.0);
            // Adds a reverse-portal particle on every third ring particle (i = 0, 3, 6, 9).
            if (reverseP != null && i % 3 == 0) {
                level.m_8767_(reverseP, px, py, pz, 1, 0, 0, 0, 0.0);
            }
        }
        // 中心亮点
        if (endRod != null && age % 4 == 0) {
            level.m_8767_(endRod, x, y, z, 3, radius * 0.3, radius * 0.3, radius * 0.3, 0.0);
        }
    }

    /** 坍缩: 对范围内生物造成伤害并向外击飞, 播放粒子与音效后移除自身. */
    private void collapse(ServerLevel level) {
        // Guards against a second burst if collapse is reached again before removal takes effect.
        if (collapsed) return;
        collapsed = true;
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        // The collapse box reaches one block past the current radius.
        double r = radius + 1.0;
        AABB box = new AABB(x - r, y - r, z - r, x + r, y + r, z + r);
        DamageSource src = level.m_269111_().m_269036_(this, this);
        float damage = HajimiConfig.BH_COLLAPSE_DMG.get().floatValue();
        List<LivingEntity> victims = level.m_6443_(LivingEntity.class, box,
                e -> e != null && e.m_6084_() && (!(e instanceof Player p) || !p.m_7500_()));
        for (LivingEntity v : victims) {
            v.m_6469_(src, damage);
            // 向外击飞
            Vec3 push = v.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            // Replaces the velocity rather than adding to it: 1.2 outward horizontally and a fixed
            // 0.6 upward.
            v.m_20334_(push.f_82479_ * 1.2, 0.6, push.f_82481_ * 1.2);
        }
        // POOF + 灵魂火余烬
        ParticleOptions poof = ZcRules.particle("poof");
        ParticleOptions soul = ZcRules.particle("soul_fire_flame");
        if (poof != null) level.m_8767_(poof, x, y, z, 60, r * 0.5, r * 0.5, r * 0.5, 0.3);
        if (soul != null) level.m_8767_(soul, x, y, z, 30, r * 0.4, r * 0.4, r * 0.4, 0.1);
        // 坍缩音效
        level.m_6263_(null, x, y, z, HajimiSounds.BLACK_HOLE_COLLAPSE.get(),
                SoundSource.NEUTRAL, 2.0f, 0.7f);
        level.m_6263_(null, x, y, z, HajimiSounds.PROJ_COSMIC_HIT.get(),
                SoundSource.NEUTRAL, 1.4f, 0.55f);
        ZeroCElemMod.logInfo(
                "黑洞坍缩：pos=({},{},{}) 吞噬方块={} 最终半径={}",
                x, y, z, eaten, radius);
        // Called last, after damage, effects and logging have used the entity's position and
        // state.
        this.m_146870_();
    }

    @Override protected void m_8097_() {}
    /**
     * gulpThrottle is not saved here.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("bhAge", age);
        tag.m_128347_("bhRadius", radius);
        tag.m_128405_("bhEaten", eaten);
        tag.m_128379_("bhCollapsed", collapsed);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("bhAge");
        if (tag.m_128441_("bhRadius")) radius = tag.m_128459_("bhRadius");
        eaten = tag.m_128451_("bhEaten");
        collapsed = tag.m_128471_("bhCollapsed");
    }
}
