// Stand-in for Minecraft 1.20.1: player: inventory behind the hand and armour slots, abilities, food, item cooldowns, stats, messages printed as [chat]/[actionbar].
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
    public final Map<Stat<?>, Integer> hostStats = new HashMap<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public boolean m_7500_() { return abilities.f_35937_; }

    public void m_36246_(Stat<?> stat) {
        hostStats.merge(stat, 1, Integer::sum);
    }

    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** Melee with the attack damage attribute (held weapon included); a hit lets the held item hurt the enemy. */
    public void m_5706_(Entity target) {
        hostSyncEquipment();
        ItemStack held = m_21205_();
        // Uses the raw attribute value; Minecraft also scales by attack strength and adds
        // enchantment bonuses, critical hits, sweeps and knockback.
        float dmg = (float) m_21051_(Attributes.f_22281_).m_22135_();
        if (target.m_6469_(m_9236_().m_269111_().m_269075_(this), dmg) && target instanceof LivingEntity le && !held.m_41619_()) {
            held.m_41720_().m_7579_(held, le, this);
        }
    }

    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        return target.m_6096_(this, hand);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** Arrows in the off hand, main hand, then the main slots; a fresh arrow in creative, else empty. */
    public ItemStack m_6298_(ItemStack weapon) {
        // The weapon argument is ignored and only plain arrows count; Minecraft returns empty for
        // a non-projectile weapon and accepts whatever that weapon supports, such as tipped or
        // spectral arrows.
        for (ItemStack s : List.of(m_21206_(), m_21205_())) if (s.m_150930_(Items.f_42412_)) return s;
        for (ItemStack s : inventory.f_35974_) if (s.m_150930_(Items.f_42412_)) return s;
        return abilities.f_35937_ ? new ItemStack(Items.f_42412_) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.f_35974_.get(inventory.hostSelected);
            case OFFHAND -> inventory.hostOffhand.get(0);
            default -> inventory.hostArmor.get(hostArmorIndex(slot));
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.hostSelected, stack);
            case OFFHAND -> inventory.hostOffhand.set(0, stack);
            default -> inventory.hostArmor.set(hostArmorIndex(slot), stack);
        }
    }

    private static int hostArmorIndex(EquipmentSlot slot) {
        return switch (slot) { case FEET -> 0; case LEGS -> 1; case CHEST -> 2; default -> 3; };
    }

    /** Moves item attribute modifiers along when what is worn or held changes (the inventory is edited directly). */
    private void hostSyncEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = m_6844_(slot), was = worn.getOrDefault(slot, ItemStack.f_41583_);
            if (now == was) continue;
            was.m_41638_(slot).forEach((a, m) -> { AttributeInstance i = m_21051_(a); if (i != null) i.m_22120_(m.m_22209_()); });
            now.m_41638_(slot).forEach((a, m) -> { AttributeInstance i = m_21051_(a); if (i != null && i.m_22111_(m.m_22209_()) == null) i.m_22125_(m); });
            worn.put(slot, now);
        }
    }

    @Override
    public void m_8119_() {
        hostSyncEquipment();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        // Food data is never ticked here, so hunger, natural regeneration and starvation do not
        // run as they do in Minecraft's player tick.
        cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
