/*
 * Keeps a fallen body in the world that drops under its own simple gravity, gives off star
 * particles on a timer and counts its ticks in a synced value. Right-clicking it with the crystal
 * item makes the server spawn a named, persistent GuiyiNinjaEntity at its spot. Non-creative
 * players lose one crystal, effects play, nearby players get a message and the body is removed.
 * Any other held item only shows a hint. spawnAt is the server-side way to place and add a new
 * body.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** 闪电哈基米的尸体——周身不时冒出星星粒子；手持【维新水晶】右键复活（消耗水晶，原地生成闪电哈基米） */
public class LingxingCorpseEntity extends Entity {

    /**
     * Tick counter shared with clients. It starts at 0 in the data definition and is not written
     * to the save tag, so a reloaded body counts from 0 again.
     */
    private static final EntityDataAccessor<Integer> DOWN_TIME =
            SynchedEntityData.m_135353_(LingxingCorpseEntity.class, EntityDataSerializers.f_135028_);

    public LingxingCorpseEntity(EntityType<? extends LingxingCorpseEntity> type, Level level) {
        super(type, level);
        // Made invulnerable and set not to block building, so players can still place blocks where
        // the body lies.
        this.m_20331_(true);
        this.f_19850_ = false;
    }

    public int zcGetDownTime() { return this.f_19804_.m_135370_(DOWN_TIME); }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DOWN_TIME, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This runs before the client-side return, so both sides advance their own copy every
        // tick.
        this.f_19804_.m_135381_(DOWN_TIME, this.f_19804_.m_135370_(DOWN_TIME) + 1);
        // Movement and particles run only on the server; clients follow the synced position.
        if (this.m_9236_().f_46443_) return;
        Vec3 v = this.m_20184_();
        // In the air, horizontal speed keeps 90% each tick and vertical speed drops by 0.06 per
        // tick down to a floor of -0.8. From rest that gives -0.06, -0.12 and so on, reaching the
        // -0.8 cap on the 14th tick.
        if (!isGrounded()) {
            this.m_20334_(v.f_82479_ * 0.9, Math.max(v.f_82480_ - 0.06, -0.8), v.f_82481_ * 0.9);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        } else {
            // Velocity is zeroed on landing because no friction is applied otherwise, so the body
            // would keep sliding.
            this.m_20334_(0, 0, 0);
        }
        // Every 30 ticks, which is 1.5 seconds at 20 ticks per second, two star particles spread
        // over a 0.35 by 0.12 by 0.35 area just above the base.
        if (this.m_9236_() instanceof ServerLevel sl && this.f_19797_ % 30 == 0) {
            sl.m_8767_(ModParticles.STAR.get(), this.m_20185_(), this.m_20186_() + 0.35, this.m_20189_(),
                    2, 0.35, 0.12, 0.35, 0);
        }
    }

    /**
     * Counts as grounded when the bounding box, stretched 0.08 downward, would collide with
     * something, so a body within 0.08 of a surface is treated as landed.
     */
    private boolean isGrounded() {
        var box = this.m_20191_().m_82363_(0, -0.08, 0);
        return !this.m_9236_().m_45756_(this, box);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Reads the hand used for the click, so a crystal in the off hand also works.
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(ModItems.WEIXIN_CRYSTAL.get())) {
            if (!this.m_9236_().f_46443_) {
                // Overlay flag true puts the hint on the action bar. It is sent only from the
                // server, so the player does not see it twice, and PASS lets other handling try.
                player.m_5661_(Component.m_237113_("闪电哈基米已倒下……手持【维新水晶】右键这具身体即可复活他").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.PASS;
        }
        // The client only answers SUCCESS so the hand swings; the revive itself happens on the
        // server.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        revive(player, stack);
        return InteractionResult.SUCCESS;
    }

    private void revive(Player player, ItemStack stack) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        GuiyiNinjaEntity newGuiyi = new GuiyiNinjaEntity(ModEntities.GUIYI_NINJA.get(), sl);
        // The new ninja takes the body's position and yaw with pitch 0, and is marked persistent
        // so it is not despawned.
        newGuiyi.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0f);
        newGuiyi.m_21530_();
        newGuiyi.m_6593_(Component.m_237113_("闪电哈基米"));
        sl.m_7967_(newGuiyi);
        // Creative players keep their crystal.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        sl.m_8767_(ModParticles.STAR.get(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 50, 0.6, 1.0, 0.6, 0.2);
        sl.m_8767_(ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.5, 0.9, 0.5, 0.4);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.2f, 0.8f);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8f, 1.4f);
        // Every player in this level within 64 blocks gets the message, checked as squared
        // distance below 64 * 64 = 4096.
        for (ServerPlayer p : sl.m_6907_()) {
            if (p.m_20280_(this) < 64 * 64) {
                p.m_5661_(Component.m_237113_("维新水晶的力量——闪电哈基米复活了！").m_130940_(ChatFormatting.AQUA), false);
            }
        }
        // The body is discarded last, after the new entity is added and the effects are placed at
        // the body's coordinates.
        this.m_146870_();
    }

    /**
     * Pickable so a right-click can target it, and not pushable so mobs and players cannot shove
     * it.
     */
    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6128_() { return true; }
    @Override public boolean m_6072_() { return false; }
    /**
     * Nothing extra is saved or loaded, including the tick counter.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    // 只有无视无敌的伤害才会生效
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Any source outside the tag returns false, so ordinary attacks, fire or falls cannot
        // remove the body.
        if (src.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(src, amount);
        }
        return false;
    }

    public static LingxingCorpseEntity spawnAt(ServerLevel sl, double x, double y, double z, float yRot) {
        LingxingCorpseEntity e = new LingxingCorpseEntity(ModEntities.LINGXING_CORPSE.get(), sl);
        e.m_6034_(x, y, z);
        e.m_146922_(yRot);
        // Previous yaw is set to match, so the first rendered frame does not turn in from a
        // default angle.
        e.f_19859_ = yRot;
        sl.m_7967_(e);
        return e;
    }
}
