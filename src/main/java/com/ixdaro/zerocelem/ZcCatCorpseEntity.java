/*
 * Represents a downed creature as an entity that keeps enough identity in synced data to rebuild
 * it on right-click: a kind code, a variant id, a display name and a block registry name. spawnAt
 * creates the corpse and fills that identity through zcSetInfo. Each tick it counts its down time;
 * on the server it also falls until something is below it and emits a few particles.
 * Right-clicking with the revive crystal or the item found from the RB name makes revive build a
 * fresh Mob through buildVariant, place it at the corpse, consume one item outside creative mode
 * and remove the corpse. Identity is saved to and restored from NBT; the down-time counter is not.
 */
package com.ixdaro.zerocelem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 「零C生物的尸体」—— 零C生物倒下后留在原地的实体。
 *
 * <p>手持「维新水晶」或该生物的母块道具右键即可复活（非创造模式消耗一个）。</p>
 *
 * <ul>
 *   <li>倒地时长、种类 (Kind)、变种 id (Vid)、显示名 (Name)、母块注册名 (RB) 都同步到客户端。</li>
 *   <li>复活流程：按 (Kind, Vid) 重建对应变种的零C生物 -> 尸体原位出粒子与音效 -> 自身移除。</li>
 *   <li>KIND : 0=元素猫 1=卖萌异食兽 2=热恒星 3=宇宙猫（对应 ElementCatEntity / MemeBeastEntity /
 *       HotStarEntity；3 与 0 一样按 ElementCatEntity 变种重建）。</li>
 * </ul>
 */
public class ZcCatCorpseEntity extends Entity {

    /**
     * Kind codes stored in KIND and in the saved Kind tag. buildVariant treats KIND_COSMIC like
     * KIND_ELEM, and any other number yields no creature, so the revive is refused without
     * consuming the item.
     */
    public static final int KIND_ELEM = 0;
    public static final int KIND_MEME = 1;
    public static final int KIND_STAR = 2;
    public static final int KIND_COSMIC = 3;

    // ===== 同步数据 =====
    private static final EntityDataAccessor<Integer> DOWN_TIME = SynchedEntityData.m_135353_(ZcCatCorpseEntity.class, EntityDataSerializers.f_135028_);
    /**
     * KIND holds one of the codes above. VID has to equal the id of a constant in the matching
     * family's enum for a revive to work. CNAME is shown in messages and given to the revived mob,
     * and RB names the alternative revive item.
     */
    private static final EntityDataAccessor<Integer> KIND     = SynchedEntityData.m_135353_(ZcCatCorpseEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String>  VID      = SynchedEntityData.m_135353_(ZcCatCorpseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String>  CNAME    = SynchedEntityData.m_135353_(ZcCatCorpseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String>  RB       = SynchedEntityData.m_135353_(ZcCatCorpseEntity.class, EntityDataSerializers.f_135030_);

    // ===== Entity 注册入口 =====
    public ZcCatCorpseEntity(EntityType<? extends ZcCatCorpseEntity> type, Level level) {
        super(type, level);
        this.m_20331_(true);
        this.f_19850_ = false;
    }

    /** 倒地时长（tick）。 */
    public int zcGetDownTime() { return this.f_19804_.m_135370_(DOWN_TIME); }
    public int zcKind()  { return this.f_19804_.m_135370_(KIND); }
    public String zcVid() { return this.f_19804_.m_135370_(VID); }
    public String zcDisplayName() { return this.f_19804_.m_135370_(CNAME); }

    // ===== 数据 =====
    @Override
    protected void m_8097_() {
        // Defaults used until zcSetInfo or loading replaces them; the display name falls back to a
        // generic label.
        this.f_19804_.m_135372_(DOWN_TIME, 0);
        this.f_19804_.m_135372_(KIND, 0);
        this.f_19804_.m_135372_(VID, "");
        this.f_19804_.m_135372_(CNAME, "零C生物");
        this.f_19804_.m_135372_(RB, "");
    }

    /** 标定尸体是哪种零C生物。 */
    public void zcSetInfo(int kind, String vid, String displayName, String registryName) {
        // Null display or registry names are replaced with defaults so those entries stay
        // non-null; vid is stored as given, without such a guard.
        this.f_19804_.m_135381_(KIND, kind);
        this.f_19804_.m_135381_(VID, vid);
        this.f_19804_.m_135381_(CNAME, displayName == null ? "零C生物" : displayName);
        this.f_19804_.m_135381_(RB, registryName == null ? "metal_element_block" : registryName);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs on both sides before the client return; the server's value is the one sent out
        // through the synced data.
        this.f_19804_.m_135381_(DOWN_TIME, this.zcGetDownTime() + 1);
        // Movement and particles are handled only on the server.
        if (this.m_9236_().f_46443_) return;

        // 简易下落：脚下无碰撞时减速并下坠，着地后静止
        Vec3 motion = this.m_20184_();
        // With something solid just below, motion is zeroed every tick so the corpse stays in
        // place.
        if (this.isGrounded()) {
            this.m_20334_(0, 0, 0);
        } else {
            // Airborne: horizontal speed keeps 90% per tick and vertical speed drops by 0.06 down
            // to a floor of -0.8. Starting at rest, the fall speed goes 0.06, 0.12 and so on,
            // first hitting the cap on tick 14 (0.84 clamped to 0.8). The resulting motion is then
            // applied with collision.
            this.m_20334_(motion.f_82479_ * 0.9, Math.max(motion.f_82480_ - 0.06, -0.8), motion.f_82481_ * 0.9);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }

        // 每 40 tick 冒少量粒子
        if (this.m_9236_() instanceof ServerLevel sl && this.f_19797_ % 40 == 0) {
            // The modulo check on f_19797_ limits this to one burst every 40 ticks: three
            // particles spread around a point 0.35 above the feet.
            sl.m_8767_(ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 0.35, this.m_20189_(),
                    3, 0.35, 0.15, 0.35, 0.0);
        }
    }

    private boolean isGrounded() {
        // The bounding box is extended 0.08 downward, and the corpse counts as grounded when that
        // box is not free of collisions.
        AABB box = this.m_20191_().m_82363_(0, -0.08, 0);
        return !this.m_9236_().m_45756_(this, box);
    }

    // ===== 复活交互 =====
    /** 复活道具：维新水晶。 */
    private Item crystal() {
        // Looked up in the item registry on every interaction rather than cached.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("guiyi_ninja", "weixin_crystal"));
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        Item crystal = crystal();
        // Alternative revive item derived from the stored RB registry name; a null result just
        // disables this path.
        Item blockItem = ZeroCElemMod.blockItem(this.f_19804_.m_135370_(RB));
        boolean ok = (crystal != null && held.m_150930_(crystal))
                || (blockItem != null && held.m_150930_(blockItem));
        // Wrong item in hand: the server shows a hint in the action bar, and PASS lets other
        // interaction handling continue.
        if (!ok) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237113_(this.zcDisplayName() + "已倒下……手持【维新水晶】右键这具身体即可复活").m_130940_(ChatFormatting.GRAY), true);
            }
            return InteractionResult.PASS;
        }
        // The client only reports SUCCESS; the actual revive runs on the server.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        this.revive(player, held);
        return InteractionResult.SUCCESS;
    }

    /** 按 (Kind, Vid) 复活出本体，原位出粒子与音效，自身移除，消耗手中一个道具（非创造模式）。 */
    private void revive(Player player, ItemStack crystalStack) {
        // Guards the cast to ServerLevel, which spawning, particles and the player list need.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        Mob body = this.buildVariant(sl);
        // Unknown kind or variant id: the player is told, and the method returns before any item
        // is consumed or the corpse removed, so the attempt can be repeated.
        if (body == null) {
            player.m_5661_(Component.m_237113_("这具身体的身份已无法辨认，维新水晶没有生效（未消耗）").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The new mob takes the corpse's position and yaw, with pitch reset to 0.
        body.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
        // 复活后的生物设为常驻，不会自然消失
        body.m_21530_();
        String disp = this.zcDisplayName();
        // Only a non-empty stored name is applied, so the revived mob carries the label the corpse
        // showed.
        if (disp != null && !disp.isEmpty()) body.m_6593_(Component.m_237113_(disp));
        sl.m_7967_(body);

        // A false f_35937_ marks a non-creative player, whose held stack loses one item.
        if (!player.m_150110_().f_35937_) crystalStack.m_41774_(1);

        sl.m_8767_(ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                46, 0.6, 0.9, 0.6, 0.35);
        sl.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(),
                30, 0.4, 0.4, 0.4, 0.08);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.1F, 0.85F);
        sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12090_, SoundSource.PLAYERS, 0.8F, 1.4F);

        // 通知 64 格内的玩家
        for (ServerPlayer sp : sl.m_6907_()) {
            // Squared distance is compared with 64 squared (4096), so players within 64 blocks are
            // told, without a square root per player.
            if (sp.m_20280_(this) < 64 * 64) {
                sp.m_5661_(Component.m_237113_("维新水晶的力量——" + disp + "复活了！").m_130940_(ChatFormatting.AQUA), false);
            }
        }
        // Removed last, after the new mob has been added to the level.
        this.m_146870_();
    }

    private Mob buildVariant(ServerLevel level) {
        int kind = this.zcKind();
        String vid = this.zcVid();
        // Each family's enum is scanned for the constant whose id equals the stored vid. A match
        // whose type lookup returns null is skipped and the scan continues; the created entity is
        // cast to Mob.
        if (kind == KIND_ELEM || kind == KIND_COSMIC) { // 宇宙猫也按元素猫变种重建
            for (ElementCatEntity.Element e : ElementCatEntity.Element.values()) {
                if (e.id.equals(vid)) { EntityType<?> t = ZeroCElemMod.catType(e); if (t != null) return (Mob) t.m_20615_(level); }
            }
        } else if (kind == KIND_MEME) {
            for (MemeBeastEntity.Meme m : MemeBeastEntity.Meme.values()) {
                if (m.id.equals(vid)) { EntityType<?> t = ZeroCElemMod.memeType(m); if (t != null) return (Mob) t.m_20615_(level); }
            }
        } else if (kind == KIND_STAR) {
            for (HotStarEntity.Star s : HotStarEntity.Star.values()) {
                if (s.id.equals(vid)) { EntityType<?> t = ZeroCElemMod.hotStarType(s); if (t != null) return (Mob) t.m_20615_(level); }
            }
        }
        // Reached for any other kind code or an unmatched vid; revive treats null as an
        // unidentifiable body.
        return null;
    }

    // ===== 只接受带指定伤害类型标签的伤害，其余一律无效
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Only damage carrying this tag reaches the normal handling; everything else reports no
        // damage taken.
        if (src.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(src, amount);
        return false;
    }

    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6128_() { return true; }
    @Override public boolean m_6072_() { return false; }

    // ===== 持久化 =====
    @Override
    protected void m_7380_(CompoundTag tag) {
        // Down time is not written here, so a reloaded corpse counts from 0 again.
        tag.m_128405_("Kind", this.zcKind());
        tag.m_128359_("Vid", this.zcVid());
        tag.m_128359_("Name", this.zcDisplayName());
        tag.m_128359_("RB", this.f_19804_.m_135370_(RB));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing keys read as 0 or an empty string, so a blank tag gives kind 0 and an empty vid,
        // and an empty name is replaced by the default label.
        this.f_19804_.m_135381_(KIND, tag.m_128451_("Kind"));
        String vid = tag.m_128461_("Vid");
        String n = tag.m_128461_("Name");
        String rb = tag.m_128461_("RB");
        this.f_19804_.m_135381_(VID, vid == null ? "" : vid);
        this.f_19804_.m_135381_(CNAME, (n == null || n.isEmpty()) ? "零C生物" : n);
        this.f_19804_.m_135381_(RB, (rb == null || rb.isEmpty()) ? "" : rb);
    }

    // ===== 在指定位置生成一具尸体 =====
    public static ZcCatCorpseEntity spawnAt(ServerLevel level,
                                            int kind, String vid, String displayName, String registryName,
                                            double x, double y, double z, float yaw) {
        // Builds, tags, positions and adds the corpse in one call; identity is set before the
        // entity joins the level.
        ZcCatCorpseEntity corpse = new ZcCatCorpseEntity(ZeroCElemMod.CORPSE.get(), level);
        corpse.zcSetInfo(kind, vid, displayName, registryName);
        corpse.m_6034_(x, y, z);
        corpse.m_146922_(yaw);
        // The yaw is written into f_19859_ as well, so both rotation fields start with the same
        // value.
        corpse.f_19859_ = yaw;
        level.m_7967_(corpse);
        return corpse;
    }
}
