/*
 * Keeps a tombstone entity in the world that falls under simple gravity and gives off thunder
 * particles on a timer. Right-clicking it with the crystal item makes the server spawn a
 * persistent ThunderMaidEntity whose name stays visible, take one crystal from non-creative
 * players, play effects, tell nearby players and discard the tombstone. Other items only show a
 * hint. spawnAt places and adds a new tombstone on the server.
 */
package com.ixdaro.guiyi.entity;

import com.ixdaro.guiyi.registry.ModEntities;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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

/** 雷电女仆的墓碑——不时冒出雷电粒子；手持【维新水晶】右键复活（消耗水晶，原地生成雷电女仆） */
public class MaidTombstoneEntity extends Entity {

    public MaidTombstoneEntity(EntityType<? extends MaidTombstoneEntity> type, Level level) {
        super(type, level);
        // Invulnerable and not blocking building, so blocks can still be placed over the
        // tombstone.
        this.m_20331_(true);
        this.f_19850_ = false;
    }

    /**
     * No synced data of its own, unlike the body entity.
     */
    @Override protected void m_8097_() {}

    /**
     * Pickable for right-clicks, not pushable.
     */
    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6128_() { return true; }
    @Override public boolean m_6072_() { return false; }
    /**
     * No extra state is saved; a reloaded tombstone is fully rebuilt by its constructor.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    // 只有无视无敌的伤害才会生效
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        if (src.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(src, amount);
        }
        // Damage without the tag is refused, so the tombstone only goes away through revive or
        // such damage.
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Physics and particles run on the server only.
        if (this.m_9236_().f_46443_) return;
        Vec3 mv = this.m_20184_();
        // Same fall rule as the corpse: horizontal speed keeps 90% per tick, and vertical speed
        // loses 0.06 per tick down to -0.8.
        if (!isGrounded()) {
            this.m_20334_(mv.f_82479_ * 0.9, Math.max(mv.f_82480_ - 0.06, -0.8), mv.f_82481_ * 0.9);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        } else {
            this.m_20334_(0, 0, 0);
        }
        // Every 25 ticks, three thunder particles spread 0.3 by 0.5 by 0.3 around a point 0.6
        // above the base.
        if (this.m_9236_() instanceof ServerLevel sl && this.f_19797_ % 25 == 0) {
            sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
                    3, 0.3, 0.5, 0.3, 0);
        }
    }

    private boolean isGrounded() {
        // Grounded when the box, stretched 0.08 downward, would touch something.
        var box = this.m_20191_().m_82363_(0, -0.08, 0);
        return !this.m_9236_().m_45756_(this, box);
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(ModItems.WEIXIN_CRYSTAL.get())) {
            if (!this.m_9236_().f_46443_) {
                // Action-bar hint sent from the server only; PASS leaves the click to other
                // handling.
                player.m_5661_(Component.m_237113_("雷电女仆的墓碑……手持【维新水晶】右键即可复活她").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.PASS;
        }
        // The client swings with SUCCESS, and the server performs the revive.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        revive(player, stack);
        return InteractionResult.SUCCESS;
    }

    private void revive(Player player, ItemStack stack) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        ThunderMaidEntity maid = new ThunderMaidEntity(ModEntities.THUNDER_MAID.get(), sl);
        maid.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0f);
        maid.m_6593_(Component.m_237113_("雷电女仆"));
        maid.m_21530_();
        // The maid's custom name is shown above her at all times.
        maid.m_20340_(true);
        sl.m_7967_(maid);
        // One crystal is consumed unless the player is in creative mode.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 80, 0.8, 1.2, 0.8, 0);
        sl.m_8767_(ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.5, 0.9, 0.5, 0.4);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.2f, 0.9f);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.0f, 1.2f);
        // Message sent to players in this level within 64 blocks, using squared distance below
        // 4096.
        for (ServerPlayer p : sl.m_6907_()) {
            if (p.m_20280_(this) < 64 * 64) {
                p.m_5661_(Component.m_237113_("维新水晶的力量——雷电女仆复活了！").m_130940_(ChatFormatting.AQUA), false);
            }
        }
        // The tombstone is removed only after the maid has been added.
        this.m_146870_();
    }

    public static MaidTombstoneEntity spawnAt(ServerLevel sl, double x, double y, double z, float yRot) {
        MaidTombstoneEntity t = new MaidTombstoneEntity(ModEntities.MAID_TOMBSTONE.get(), sl);
        t.m_6034_(x, y, z);
        t.m_146922_(yRot);
        t.f_19859_ = yRot;
        sl.m_7967_(t);
        return t;
    }
}
