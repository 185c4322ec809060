// Stand-in for Minecraft 1.20.1: base entity with id, UUID, position, rotation, motion, box, gravity, ground, tags and NBT.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger HOST_IDS = new AtomicInteger();
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private final EntityType<?> type;
    public Level f_19853_;
    private int id = HOST_IDS.incrementAndGet();
    private UUID uuid;
    private static final java.util.Random HOST_UUIDS = new java.util.Random(1); // unique over the run, and the same each run
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19812_, f_19864_, f_19850_ = true, f_19794_;
    public float f_19859_, f_19860_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean onGround, noGravity, invisible, invulnerable, nameVisible;
    private Component customName;
    private int fireTicks;
    private RemovalReason removal;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.f_19853_ = level;
        this.uuid = new UUID(HOST_UUIDS.nextLong(), HOST_UUIDS.nextLong());
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() {}
    protected void m_7378_(CompoundTag tag) {}
    protected void m_7380_(CompoundTag tag) {}

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return f_19853_; }
    public RandomSource m_217043_() { return f_19796_; }
    /** Forge: data that mods keep on an entity, saved under "ForgeData". */
    public CompoundTag getPersistentData() { return persistentData; }
    public DamageSources m_269291_() { return f_19853_.m_269111_(); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z); m_146922_(yaw); m_146926_(pitch); f_19859_ = yaw; f_19860_ = pitch;
    }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { yRot = v; }
    public void m_146926_(float v) { xRot = v; }
    public float m_6080_() { return yRot; }
    public void m_5616_(float v) {}
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { motion = motion.m_82520_(x, y, z); f_19812_ = true; }

    public EntityDimensions m_6972_(Pose pose) { return type.hostDimensions(); }
    public float m_20205_() { return m_6972_(Pose.STANDING).f_20377_; }
    public float m_20206_() { return m_6972_(Pose.STANDING).f_20378_; }
    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public boolean m_20096_() { return onGround; }
    public void m_20242_(boolean v) { noGravity = v; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public void m_6593_(Component c) { customName = c; }
    public void m_20340_(boolean v) { nameVisible = v; }
    /**
     * Without a custom name this gives the registry id as plain text, where Minecraft gives the
     * type's translated name.
     */
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237113_(String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type)));
    }

    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose p) { pose = p; }
    public boolean m_213854_() { return false; }

    public Set<String> m_19880_() { return tags; }
    /**
     * No cap on the number of tags here, unlike Minecraft's limit of 1024.
     */
    public boolean m_20049_(String t) { return tags.add(t); }

    public void m_20254_(int seconds) { if (!m_5825_()) fireTicks = Math.max(fireTicks, seconds * 20); }
    public void m_20095_() { fireTicks = 0; }
    public boolean m_6060_() { return fireTicks > 0 && !m_5825_(); }
    public boolean m_5825_() { return type.hostFireImmune(); }
    /**
     * Only the block at the feet is checked here; Minecraft checks fluid touching the bounding
     * box, waterlogged blocks included.
     */
    public boolean m_20077_() { return hostFeetState().m_60734_() == Blocks.f_49991_; }
    public boolean m_20069_() { return hostFeetState().m_60734_() instanceof LiquidBlock && !m_20077_(); }
    private BlockState hostFeetState() { return f_19853_.m_8055_(m_20183_()); }

    public double m_20275_(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    public boolean m_213877_() { return removal != null; }
    public void m_142687_(RemovalReason reason) { if (removal == null) removal = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public boolean m_6084_() { return !m_213877_(); }

    public boolean m_6469_(DamageSource src, float amount) { return false; }
    public net.minecraft.world.entity.item.ItemEntity m_19983_(net.minecraft.world.item.ItemStack s) {
        if (s.m_41619_() || f_19853_.f_46443_) return null;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(f_19853_, x, y, z, s);
        f_19853_.m_7967_(e);
        return e;
    }
    public boolean m_6673_(DamageSource src) {
        return m_213877_() || invulnerable && !src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_) || src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_5825_();
    }
    public boolean m_142535_(float dist, float mult, DamageSource src) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        fireTicks = Math.max(fireTicks, 160);
        m_6469_(m_269291_().m_269548_(), 5.0F);
    }
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_20310_(int level) { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_6072_() { return true; }
    public boolean m_6128_() { return false; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public void m_5496_(SoundEvent s, float vol, float pitch) {
        f_19853_.m_6263_(null, x, y, z, s, m_5720_(), vol, pitch);
    }

    /** The base tick alone; the entities that move (items, falling blocks, living ones, projectiles) call hostTravel or fly in their own tick. */
    public void m_8119_() { m_6075_(); }

    public void m_6075_() {
        f_19797_++;
        f_19859_ = yRot; f_19860_ = xRot;
        if (f_19802_ > 0) f_19802_--;
        if (fireTicks > 0) {
            if (m_5825_() || m_20069_()) fireTicks = 0;
            else if (--fireTicks % 20 == 0) m_6469_(m_269291_().m_269549_(), 1.0F);
        }
        if (m_20077_()) { m_20254_(15); m_6469_(m_269291_().m_269233_(), 4.0F); }
        // Fixed at -128 here; Minecraft uses 64 below the level's minimum build height.
        if (y < -128) m_6074_();
    }

    protected double hostGravity() { return 0.04; }

    protected void hostTravel() {
        Vec3 m = motion;
        if (!noGravity) m = m.m_82520_(0, -hostGravity(), 0);
        m_6478_(MoverType.SELF, m);
        // These are fixed factors; Minecraft's per-block friction, such as on ice, is not applied.
        double f = onGround ? 0.6 : 0.98;
        motion = new Vec3(motion.f_82479_ * f, motion.f_82480_ * 0.98, motion.f_82481_ * f);
    }

    /**
     * Only the block at the new feet position is tested, and only when not rising, so walls,
     * ceilings and partial shapes stop nothing, unlike Minecraft's collision.
     */
    public void m_6478_(MoverType type, Vec3 d) {
        double ny = y + d.f_82480_;
        boolean ground = false;
        if (!f_19794_ && d.f_82480_ <= 0) {
            BlockPos feet = BlockPos.m_274561_(x + d.f_82479_, ny, z + d.f_82481_);
            if (hostSolid(feet)) { ny = feet.m_123342_() + 1; ground = true; }
            else ground = hostSolid(BlockPos.m_274561_(x + d.f_82479_, ny - 1.0E-3, z + d.f_82481_));
        }
        if (ground && d.f_82480_ < 0) {
            // The multiplier is always 1 here, so blocks that soften falls in Minecraft, such as
            // hay bales, change nothing.
            if (f_19789_ > 3.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
            f_19789_ = 0;
        } else if (d.f_82480_ < 0) f_19789_ -= (float) d.f_82480_;
        onGround = ground;
        m_6034_(x + d.f_82479_, ny, z + d.f_82481_);
        motion = ground ? new Vec3(d.f_82479_, 0, d.f_82481_) : d;
    }

    private boolean hostSolid(BlockPos p) {
        BlockState s = f_19853_.m_8055_(p);
        // Any block but air and liquids counts as solid here, including blocks with no collision
        // in Minecraft, such as flowers.
        return !s.m_60795_() && !(s.m_60734_() instanceof LiquidBlock);
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation are saved as separate keys, not as Minecraft's Pos, Motion
        // and Rotation lists.
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", motion.f_82479_); tag.m_128347_("MotionY", motion.f_82480_); tag.m_128347_("MotionZ", motion.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", fireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("CustomNameVisible", nameVisible);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        // Tags are saved as one comma-joined string and split at commas on load, rather than
        // stored as Minecraft's list of strings.
        if (!tags.isEmpty()) tag.m_128359_("Tags", String.join(",", tags));
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        motion = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("Yaw"); xRot = tag.m_128457_("Pitch");
        f_19789_ = tag.m_128457_("FallDistance");
        fireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        nameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        tags.clear();
        if (tag.m_128441_("Tags")) for (String t : tag.m_128461_("Tags").split(",")) tags.add(t);
        persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }
}
