// Stand-in for Minecraft 1.20.1: health, attributes, effects, hurt/death, knockback, equipment and item use.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    protected boolean f_20890_;
    public int f_20916_, f_20919_;
    public float f_20921_, f_20883_, f_20884_, f_20885_;
    public boolean f_20911_;
    public int f_20913_;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public double m_21133_(Attribute a) {
        AttributeInstance i = attributes.m_22146_(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.m_22135_();
    }

    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float v) { health = Math.max(0.0F, Math.min(v, m_21233_())); }
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_(); }
    @Override protected double hostGravity() { return 0.08; }

    // effects
    public boolean m_7301_(MobEffectInstance inst) { return true; }
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }
    /**
     * m_7301_ accepts every effect here, whereas Minecraft refuses regeneration and poison on
     * undead mobs.
     */
    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        if (!m_7301_(inst)) return false;
        MobEffect e = inst.m_19544_();
        MobEffectInstance cur = effects.get(e);
        if (cur == null) {
            effects.put(e, inst);
            e.m_19478_(this, attributes, inst.m_19564_());
            return true;
        }
        if (!cur.m_19558_(inst)) return false;
        e.m_6386_(this, attributes, cur.m_19564_());
        e.m_19478_(this, attributes, cur.m_19564_());
        return true;
    }
    public boolean m_21023_(MobEffect e) { return effects.containsKey(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return effects.get(e); }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    public boolean m_21195_(MobEffect e) {
        MobEffectInstance inst = effects.remove(e);
        if (inst == null) return false;
        e.m_6386_(this, attributes, inst.m_19564_());
        hostClampHealth();
        return true;
    }
    public boolean m_21219_() {
        if (effects.isEmpty()) return false;
        for (MobEffect e : new ArrayList<>(effects.keySet())) m_21195_(e);
        return true;
    }
    private void hostTickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(effects.values()))
            if (effects.get(inst.m_19544_()) == inst && !inst.hostTick(this)) m_21195_(inst.m_19544_());
    }
    private void hostClampHealth() { if (health > m_21233_()) health = m_21233_(); }

    // damage and death
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, src, amount))) return false;
        if (m_9236_().f_46443_ || m_6673_(src) || m_21224_()) return false;
        if (src.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        boolean fresh = true;
        if (f_19802_ > 10 && !src.m_269533_(DamageTypeTags.f_268738_)) {
            if (amount <= lastHurt) return false;
            m_6475_(src, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(src, amount);
            f_20916_ = 10;
        }
        if (src.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTime = f_19797_;
            attacker.lastHurtMob = this;
        }
        Entity by = src.m_7639_();
        if (fresh && by != null && !src.m_269533_(DamageTypeTags.HOST_IS_EXPLOSION)) {
            double dx = by.m_20185_() - m_20185_(), dz = by.m_20189_() - m_20189_();
            if (dx * dx + dz * dz < 1.0E-4) { dx = f_19796_.m_188500_() - 0.5; dz = f_19796_.m_188500_() - 0.5; }
            m_147240_(0.4, dx, dz);
        }
        // No shield blocking and no totem of undying are checked before death here, unlike
        // Minecraft.
        if (m_21224_()) m_6667_(src);
        else hostSound(m_7975_(src));
        return true;
    }

    @Override
    public boolean m_142535_(float dist, float mult, DamageSource src) {
        // Jump boost does not raise the 3-block allowance, and no Forge fall event is posted,
        // unlike Minecraft.
        int d = (int) Math.ceil((dist - 3.0F) * mult);
        return d > 0 && m_6469_(src, d);
    }

    protected void m_6475_(DamageSource src, float amount) {
        net.minecraftforge.event.entity.living.LivingHurtEvent hurt = new net.minecraftforge.event.entity.living.LivingHurtEvent(this, src, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || (amount = hurt.getAmount()) <= 0.0F) return;
        // Armour takes off a flat share, capped at 20 points: 10 armour cuts 40% and 25 armour
        // cuts 80%; Minecraft lowers effective armour as damage rises and counts toughness.
        if (!src.m_269533_(DamageTypeTags.HOST_BYPASSES_ARMOR))
            amount *= 1.0F - (float) Math.min(20.0, m_21133_(Attributes.f_22284_)) / 25.0F;
        MobEffectInstance res = effects.get(MobEffects.f_19606_);
        if (res != null && !src.m_269533_(DamageTypeTags.f_268437_))
            amount *= Math.max(0.0F, 1.0F - 0.2F * (res.m_19564_() + 1));
        // Absorption hearts, protection enchantments and Forge's damage event are not applied
        // before this, unlike Minecraft.
        if (amount > 0.0F) m_21153_(health - amount);
    }

    public void m_6667_(DamageSource src) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, src))) return;
        f_20890_ = true;
        m_20124_(Pose.DYING);
        hostSound(m_5592_());
        // Looting is always 0 here, and no loot table or experience drops, unlike Minecraft.
        if (!m_9236_().f_46443_) m_7472_(src, 0, src.m_7639_() != null);
    }

    protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource src) { return null; }
    protected net.minecraft.sounds.SoundEvent m_5592_() { return null; }
    protected void hostSound(net.minecraft.sounds.SoundEvent s) { if (s != null) m_5496_(s, 1.0F, 0.9F + f_19796_.m_188501_() * 0.2F); }
    public void m_21258_() { if (m_20089_() == Pose.SLEEPING) m_20124_(Pose.STANDING); }

    protected void m_7472_(DamageSource src, int looting, boolean hitByPlayer) {}

    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    /**
     * No Forge knockback event is posted here, unlike Minecraft.
     */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        Vec3 m = m_20184_();
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) return;
        double kx = x / len * strength, kz = z / len * strength;
        m_20334_(m.f_82479_ / 2.0 - kx, m_20096_() ? Math.min(0.4, m.f_82480_ / 2.0 + strength) : m.f_82480_, m.f_82481_ / 2.0 - kz);
    }

    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTime; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public void m_21335_(Entity e) { lastHurtMob = e instanceof LivingEntity le ? le : null; }

    // equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /**
     * Modifiers change as soon as a slot is set; Minecraft applies them when it detects the change
     * on the entity's next tick.
     */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        if (!old.m_41619_()) old.m_41638_(slot).forEach((a, m) -> { AttributeInstance i = attributes.m_22146_(a); if (i != null) i.m_22120_(m.m_22209_()); });
        equipment.put(slot, stack);
        if (!stack.m_41619_()) stack.m_41638_(slot).forEach((a, m) -> {
            AttributeInstance i = attributes.m_22146_(a);
            if (i != null && i.m_22111_(m.m_22209_()) == null) i.m_22125_(m);
        });
    }
    private static EquipmentSlot hostSlot(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hostSlot(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hostSlot(hand), stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_21190_(InteractionHand hand) { m_21166_(hostSlot(hand)); }
    public void m_21166_(EquipmentSlot slot) {}

    // item use
    public void m_6672_(InteractionHand hand) {
        ItemStack s = m_21120_(hand);
        if (s.m_41619_() || m_6117_()) return;
        useItem = s; useHand = hand;
        // No Forge use-start event can change this duration here, unlike Minecraft.
        useRemaining = s.m_41720_().m_8105_(s);
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public InteractionHand m_7655_() { return useHand; }
    public void m_5810_() {
        if (m_6117_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useRemaining);
        m_21253_();
    }
    public void m_21253_() { useItem = ItemStack.f_41583_; useRemaining = 0; }
    private void hostUpdateUsingItem() {
        if (!m_6117_()) return;
        // The hand must still hold this exact stack; Minecraft keeps using any stack of the same
        // item.
        if (m_21120_(useHand) != useItem) { m_21253_(); return; }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useRemaining);
        if (--useRemaining <= 0 && m_6117_()) {
            ItemStack used = useItem;
            ItemStack result = used.m_41720_().m_5922_(used, m_9236_(), this);
            m_21253_();
            if (result != used) m_21008_(useHand, result);
        }
    }

    // swing, look, jump, sight
    public void m_6674_(InteractionHand hand) {
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; }
    }
    private void hostUpdateSwing() {
        // Swing length is fixed at 6 ticks, whereas in Minecraft haste shortens it and mining
        // fatigue lengthens it.
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        f_20921_ = f_20911_ ? f_20913_ / 6.0F : 0.0F;
    }
    @Override public void m_5616_(float v) { f_20885_ = v; }
    @Override public float m_6080_() { return f_20885_; }
    public void m_5618_(float v) { f_20883_ = v; }
    /**
     * This is always 0.42 upward; Minecraft adds jump boost, scales by the block's jump factor and
     * adds a horizontal push when sprinting.
     */
    protected void m_6135_() { Vec3 m = m_20184_(); m_20334_(m.f_82479_, 0.42, m.f_82481_); f_19812_ = true; }

    public boolean m_142582_(Entity e) {
        if (e.m_9236_() != m_9236_()) return false;
        Vec3 a = m_146892_(), b = e.m_146892_();
        double d = Math.sqrt(a.m_82557_(b));
        if (d > 128.0) return false;
        // Points every half block along the eye-to-eye line are tested, so any non-air, non-liquid
        // block there blocks sight, flowers included, unlike Minecraft's collision ray.
        for (double s = 0.5; s < d; s += 0.5) {
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_(s / d));
            net.minecraft.world.level.block.state.BlockState st = m_9236_().m_8055_(net.minecraft.core.BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_));
            if (!st.m_60795_() && !(st.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock)) return false;
        }
        return true;
    }

    // tick
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        f_20884_ = f_20883_;
        m_6075_();
        hostUpdateUsingItem();
        if (!m_9236_().f_46443_) hostTickEffects();
        hostClampHealth();
        if (f_20916_ > 0) f_20916_--;
        hostUpdateSwing();
        if (m_21224_()) {
            if (++f_20919_ >= 20 && !m_213877_() && !(this instanceof net.minecraft.world.entity.player.Player)) m_142687_(RemovalReason.KILLED);
            hostTravel();
        } else {
            m_8107_();
        }
    }

    public void m_8107_() {
        if (!m_9236_().f_46443_) m_6140_();
        hostTravel();
    }

    protected void m_6140_() {}

    // NBT
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
        // Attributes, effects and equipment are saved as compounds keyed by name, id and slot, not
        // as the lists Minecraft writes.
        CompoundTag attrs = new CompoundTag();
        attributes.hostInstances().forEach((a, inst) -> {
            CompoundTag t = new CompoundTag();
            t.m_128347_("Base", inst.m_22115_());
            CompoundTag mods = new CompoundTag();
            for (AttributeModifier m : inst.hostPermanent()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_());
                mt.m_128405_("Operation", m.m_22217_().ordinal());
                mods.m_128365_(m.m_22209_().toString(), mt);
            }
            t.m_128365_("Modifiers", mods);
            attrs.m_128365_(a.m_22087_(), t);
        });
        tag.m_128365_("Attributes", attrs);
        CompoundTag fx = new CompoundTag();
        for (MobEffectInstance i : effects.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("Duration", i.m_19557_());
            t.m_128405_("Amplifier", i.m_19564_());
            t.m_128379_("Ambient", i.m_19571_());
            t.m_128379_("ShowParticles", i.m_19572_());
            t.m_128379_("ShowIcon", i.m_19575_());
            fx.m_128365_(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(i.m_19544_())), t);
        }
        tag.m_128365_("ActiveEffects", fx);
        CompoundTag eq = new CompoundTag();
        for (EquipmentSlot s : EquipmentSlot.values()) {
            ItemStack st = m_6844_(s);
            if (!st.m_41619_()) eq.m_128365_(s.name(), st.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Equipment", eq);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        CompoundTag attrs = tag.m_128469_("Attributes");
        attributes.hostInstances().forEach((a, inst) -> {
            if (!attrs.m_128441_(a.m_22087_())) return;
            CompoundTag t = attrs.m_128469_(a.m_22087_());
            inst.m_22100_(t.m_128459_("Base"));
            CompoundTag mods = t.m_128469_("Modifiers");
            for (String k : mods.m_128431_()) {
                CompoundTag mt = mods.m_128469_(k);
                UUID id = UUID.fromString(k);
                inst.m_22120_(id);
                inst.m_22118_(new AttributeModifier(id, mt.m_128461_("Name"), mt.m_128459_("Amount"), AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
            }
        });
        CompoundTag fx = tag.m_128469_("ActiveEffects");
        for (String k : fx.m_128431_()) {
            MobEffect e = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(k));
            if (e == null) continue;
            CompoundTag t = fx.m_128469_(k);
            m_7292_(new MobEffectInstance(e, t.m_128451_("Duration"), t.m_128451_("Amplifier"), t.m_128471_("Ambient"), t.m_128471_("ShowParticles"), t.m_128471_("ShowIcon")));
        }
        CompoundTag eq = tag.m_128469_("Equipment");
        for (String k : eq.m_128431_()) m_8061_(EquipmentSlot.valueOf(k), ItemStack.m_41712_(eq.m_128469_(k)));
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
