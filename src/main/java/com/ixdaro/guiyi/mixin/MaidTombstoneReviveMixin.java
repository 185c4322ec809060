/*
 * Revives a maid when a player uses a tombstone entity while holding the WEIXIN_CRYSTAL item. It
 * creates a new maid entity at the tombstone's position and yaw and runs its spawn setup, then
 * uses up one crystal unless the player's f_35937_ ability is set. It then shows particles, a
 * visual bolt and sounds, messages nearby players and removes the tombstone. Any other item leaves
 * the original interact to run.
 */
package com.ixdaro.guiyi.mixin;

import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.ModParticles;
import com.ixdaro.guiyi.thunder.ThunderSkillCore;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone")
public abstract class MaidTombstoneReviveMixin extends Entity {

    public MaidTombstoneReviveMixin(EntityType<?> type, Level level) { super(type, level); }

    private static final ResourceLocation MAID_ID = new ResourceLocation("touhou_little_maid", "maid");

    @Inject(method = {"m_6096_", "interact"}, at = @At("HEAD"), cancellable = true)
    private void guiyi$reviveWithCrystal(Player player, InteractionHand hand,
                                         CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = player.m_21120_(hand);
        // Returns without touching cir, so the tombstone's own interaction runs.
        if (!stack.m_150930_(ModItems.WEIXIN_CRYSTAL.get())) return;

        // With f_46443_ set, it reports SUCCESS and does no work.
        if (this.m_9236_().f_46443_) { cir.setReturnValue(InteractionResult.SUCCESS); return; }
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // 从注册表动态取女仆实体类型，不在编译期引用
        EntityType<?> maidType = ForgeRegistries.ENTITY_TYPES.getValue(MAID_ID);
        // If the type or entity is missing, it returns without setting cir: the original interact
        // runs and the crystal is kept.
        if (maidType == null) return;
        Entity maid = maidType.m_20615_(sl);
        if (maid == null) return;

        // Takes the tombstone's coordinates and yaw with pitch 0; m_5616_ gets the same yaw.
        maid.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
        maid.m_5616_(this.m_146908_());
        if (maid instanceof Mob m) {
            // If the new entity is the class MaidThunderPowerMixin targets, its finalizeSpawn hook
            // fires here and calls arrivalBolt. Group data and tag are null.
            m.m_6518_(sl, sl.m_6436_(m.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            m.m_21530_();
        }
        // The entity is added only after position and spawn setup are done.
        sl.m_7967_(maid);

        if (!player.m_150110_().f_35937_) stack.m_41774_(1);

        sl.m_8767_(ModParticles.THUNDER.get(), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 90, 0.8, 1.2, 0.8, 0.0);
        sl.m_8767_(ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 40, 0.5, 0.9, 0.5, 0.4);
        ThunderSkillCore.spawnVisualBolt(sl, this.m_20182_());
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.2F, 0.9F);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.0F, 1.2F);

        for (ServerPlayer sp : sl.m_6907_()) {
            // Players whose m_20280_ to the tombstone is below 4096 (64 * 64) get the message.
            if (sp.m_20280_(this) < 64 * 64) {
                sp.m_5661_(Component.m_237113_(
                        "维新水晶的力量——女仆复活了！").m_130940_(ChatFormatting.AQUA), false);
            }
        }

        // The tombstone is removed only after a successful revival, and SUCCESS cancels the
        // original interact.
        this.m_146870_();
        cir.setReturnValue(InteractionResult.SUCCESS);
    }
}
