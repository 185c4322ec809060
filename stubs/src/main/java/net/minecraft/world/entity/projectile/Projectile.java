// Stand-in for Minecraft 1.20.1: projectile base: owner (saved as "Owner"), shoot, and a per-tick hit test along the motion against entities and the block map.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if ((cachedOwner == null || cachedOwner.m_213877_()) && ownerUUID != null && m_9236_() instanceof ServerLevel sl) {
            cachedOwner = sl.m_8791_(ownerUUID);
        }
        return cachedOwner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        // Spread is uniform within plus or minus 0.0075 times the inaccuracy; Minecraft draws it
        // from a triangular spread of 0.0172275 times the inaccuracy.
        double s = 0.0075 * inaccuracy;
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_((f_19796_.m_188500_() - 0.5) * 2 * s, (f_19796_.m_188500_() - 0.5) * 2 * s, (f_19796_.m_188500_() - 0.5) * 2 * s).m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        double r = Math.PI / 180.0;
        // The shooter is ignored, while Minecraft adds the shooter's motion to the shot.
        m_6686_(-Math.sin(yRot * r) * Math.cos(xRot * r), -Math.sin((xRot + zRot) * r), Math.cos(yRot * r) * Math.cos(xRot * r), velocity, inaccuracy);
    }

    protected boolean m_5603_(Entity e) {
        // The owner can never be hit here; Minecraft lets a projectile hit its owner once it has
        // left the owner.
        return e != this && e.m_6084_() && e.m_6087_() && !e.m_5833_() && e != m_19749_();
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult eh) m_5790_(eh);
        else if (result instanceof BlockHitResult bh) m_8060_(bh);
    }

    protected void m_5790_(EntityHitResult result) {
    }

    /**
     * Empty here; Minecraft tells the block that was hit about the impact.
     */
    protected void m_8060_(BlockHitResult result) {
    }

    protected void m_8097_() {
    }

    /** First entity or non-air block met along this tick's motion, or null. */
    protected HitResult hostHitTest() {
        Vec3 from = m_20182_(), mot = m_20184_();
        double half = m_20205_() / 2.0;
        List<Entity> near = m_9236_().m_6443_(Entity.class, m_20191_().m_82363_(mot.f_82479_, mot.f_82480_, mot.f_82481_).m_82400_(1.0), this::m_5603_);
        int steps = Math.max(1, (int) Math.ceil(mot.m_82553_() / 0.25));
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.m_82549_(mot.m_82490_((double) i / steps));
            AABB box = new AABB(p, p).m_82400_(half);
            for (Entity e : near) if (e.m_20191_().m_82381_(box)) return new EntityHitResult(e);
            BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            if (!m_9236_().m_8055_(bp).m_60795_()) return new BlockHitResult(p, bp);
        }
        return null;
    }

    /** One flight step: base tick, hit test, then position += motion, drag and gravity. */
    protected void hostFly(float drag, float gravity) {
        m_6075_();
        HitResult hit = hostHitTest();
        if (hit != null) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 mot = m_20184_();
        m_6034_(m_20185_() + mot.f_82479_, m_20186_() + mot.f_82480_, m_20189_() + mot.f_82481_);
        m_20334_(mot.f_82479_ * drag, mot.f_82480_ * drag - gravity, mot.f_82481_ * drag);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; }
    }
}
