// Stand-in for Minecraft 1.20.1: arrow: speed x base damage (crit adds up to half again), pierce through that many extra entities, sticks in blocks, picked up by a touching player.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's, this stub has no shake time and never lets a grounded arrow fall when its
 * block goes away.
 */
public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean crit;
    private byte pierceLevel;
    private int knockback;
    private boolean inGround;
    private int groundTicks;
    private final Set<Integer> pierced = new HashSet<>();

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    protected abstract ItemStack m_7941_();

    public void m_36781_(double d) { baseDamage = d; }
    public double m_36789_() { return baseDamage; }
    public void m_36762_(boolean c) { crit = c; }
    public void m_36767_(byte p) { pierceLevel = p; }
    public byte m_36796_() { return pierceLevel; }
    public void m_36735_(int k) { knockback = k; }

    @Override
    protected boolean m_5603_(Entity e) {
        return super.m_5603_(e) && !pierced.contains(e.m_19879_());
    }

    @Override
    public void m_8119_() {
        if (!inGround) { hostFly(0.99F, 0.05F); return; }
        m_6075_();
        if (++groundTicks >= 1200) { m_146870_(); return; }
        for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(1.0), p -> p.m_6084_())) {
            boolean take = f_36705_ == Pickup.ALLOWED ? p.m_150109_().m_36054_(m_7941_()) : f_36705_ == Pickup.CREATIVE_ONLY && p.m_150110_().f_35937_;
            if (take) { m_146870_(); return; }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity e = result.m_82443_();
        Vec3 mot = m_20184_();
        int dmg = (int) Math.ceil(Math.max(0.0, mot.m_82553_() * baseDamage));
        if (crit) dmg += f_19796_.m_188503_(dmg / 2 + 2);
        pierced.add(e.m_19879_());
        Entity owner = m_19749_();
        // A failed hurt does nothing extra here; Minecraft reverses the arrow and slows it to a
        // tenth of its speed.
        if (e.m_6469_(m_9236_().m_269111_().m_269418_(this, owner), (float) dmg) && knockback > 0 && e instanceof LivingEntity le) {
            double h = Math.sqrt(mot.f_82479_ * mot.f_82479_ + mot.f_82481_ * mot.f_82481_);
            if (h > 0) le.m_147240_(knockback * 0.6, -mot.f_82479_ / h, -mot.f_82481_ / h);
        }
        if (pierced.size() > pierceLevel) m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // The pierce level is kept; Minecraft resets it to 0 when the arrow sticks in a block.
        Vec3 p = result.m_82450_();
        m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        m_20334_(0, 0, 0);
        inGround = true;
        crit = false;
        pierced.clear();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The in-ground tick count is not saved, so the 1200-tick countdown restarts after a
        // reload; Minecraft saves it.
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128405_("PierceLevel", pierceLevel);
        tag.m_128379_("crit", crit);
        tag.m_128379_("inGround", inGround);
        tag.m_128405_("pickup", f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        baseDamage = tag.m_128459_("damage");
        pierceLevel = (byte) tag.m_128451_("PierceLevel");
        crit = tag.m_128471_("crit");
        inGround = tag.m_128471_("inGround");
        f_36705_ = Pickup.values()[tag.m_128451_("pickup")];
    }
}
