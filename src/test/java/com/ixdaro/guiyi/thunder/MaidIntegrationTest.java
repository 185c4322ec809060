package com.ixdaro.guiyi.thunder;

import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.ixdaro.guiyi.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The TLM integration on its stand-in and the ninja's power command, the mixins applied by the Mixin runtime at boot. Maids are held
 * as Mob (a cast only where an EntityMaid member is called), so that verifying this class never loads EntityMaid
 * before the host has installed the mixin transformer.
 */
class MaidIntegrationTest {
    private static final String MAID = "touhou_little_maid:maid";

    /** Summons through the console; the entity of that type (a maid's arrival bolt is added before the maid). */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> T spawn(String id, double x, double z) {
        List<Entity> before = new ArrayList<>(level().hostEntities());
        run("/summon " + id + " " + x + " 64 " + z);
        return (T) level().hostEntities().stream().filter(e -> !before.contains(e))
                .filter(e -> new ResourceLocation(id).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))).findFirst().orElseThrow();
    }

    /** A maid summoned and tamed with a cake through the console. */
    private static Mob ownedMaid(double x, double z) {
        Mob maid = spawn(MAID, x, z);
        assertTrue(run("/give cake", "interact " + maid.m_19879_()).contains("interact -> SUCCESS"));
        return maid;
    }

    private static int sounds(SoundEvent sound) {
        return level().hostSounds.getOrDefault(ForgeRegistries.SOUND_EVENTS.getKey(sound).toString(), 0);
    }

    private static double base(LivingEntity e) {
        return e.m_21051_(Attributes.f_22276_).m_22115_();
    }

    @Test
    void truePowerTaskIsRegisteredAndChoosingItSwitchesPowerOn() {
        reset();
        IMaidTask task = TaskManager.getTaskMap().get(ThunderSkillCore.POWER_TASK_UID);
        assertTrue(TruePowerTaskRegistrar.isRegistered());
        assertEquals(ThunderSkillCore.POWER_TASK_UID, task.getUid());

        Mob maid = ownedMaid(3, 0);
        run("/ninja power off", "tick 1");
        assertEquals(base(maid), maid.m_21233_());
        int activations = sounds(SoundEvents.f_11736_);
        // Choosing the task in the maid's menu switches True Power on in spite of the manual "off".
        ((EntityMaid) maid).setTask(task);
        assertTrue(run("tick 1").contains("真正力量模式·启动"));
        assertEquals(activations + 1, sounds(SoundEvents.f_11736_));
        assertEquals(ThunderSkillCore.TRUE_POWER_HP, maid.m_21233_());
        assertEquals(ThunderSkillCore.TRUE_POWER_ATK, maid.m_21133_(Attributes.f_22281_));
    }

    @Test
    void summonedMaidArrivesWithABoltGainsTruePowerAndRegenerates() {
        reset();
        Mob maid = spawn(MAID, 3, 0);
        Entity bolt = level().hostEntities().stream().filter(LightningBolt.class::isInstance).findFirst().orElseThrow();
        assertEquals(0, bolt.m_20182_().m_82554_(maid.m_20182_()), 1e-9);
        run("tick 1");
        assertEquals(ThunderSkillCore.TRUE_POWER_HP, maid.m_21233_());
        assertEquals(ThunderSkillCore.TRUE_POWER_HP, maid.m_21223_());
        // Every 60 ticks 2 health comes back.
        maid.m_21153_(50);
        run("tick 60");
        assertEquals(52, maid.m_21223_());

        // Off: the modifiers go, health is capped, the beacon sound plays.
        int deactivations = sounds(SoundEvents.f_11738_);
        run("/give cake", "interact " + maid.m_19879_(), "/ninja power off", "tick 1");
        assertEquals(base(maid), maid.m_21233_());
        assertEquals(base(maid), maid.m_21223_());
        assertEquals(deactivations + 1, sounds(SoundEvents.f_11738_));
    }

    @Test
    void ninjaPowerSwitchesOwnedMaidsWithinReachAndReportsTheCount() {
        reset();
        Mob near = ownedMaid(3, 0), near2 = ownedMaid(-5, 4), far = ownedMaid(30, 0);
        Mob stray = spawn(MAID, 0, 6);
        assertTrue(run("/ninja power off").contains("影响 2 只女仆"));
        run("tick 1");
        for (Mob m : new Mob[] {near, near2}) assertEquals(base(m), m.m_21233_());
        for (Mob m : new Mob[] {far, stray}) assertEquals(ThunderSkillCore.TRUE_POWER_HP, m.m_21233_());
        assertTrue(run("/ninja power on").contains("已§a开启§b（影响 2 只女仆）"));
        assertEquals(ThunderSkillCore.TRUE_POWER_HP, near.m_21233_());

        reset();
        spawn(MAID, 3, 0);
        assertTrue(run("/ninja power on").contains("周围 24 格内没有找到属于你的车万女仆"));
    }

    /** A target that stands still where the maid cannot walk up to it: an armour stand hanging in the air. */
    private static LivingEntity hangingTarget(double x, double y, double z) {
        LivingEntity stand = spawn("minecraft:armor_stand", x, z);
        stand.m_20242_(true);
        stand.m_6034_(x, y, z);
        return stand;
    }

    @Test
    void thunderSkillsHitTheTarget() {
        reset();
        Mob maid = ownedMaid(3, 0);
        LivingEntity target = hangingTarget(11, 70, 0);
        maid.m_6710_(target);
        // Palm thunder may fire from tick 30, finger thunder at tick 40; either flies to the target and strikes.
        for (int t = 0; t < 80 && target.m_21223_() == target.m_21233_(); t++) run("tick 1");
        assertTrue(target.m_21223_() < target.m_21233_());
        assertTrue(target.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void lowHealthEscapeEatsTheBackpackAppleEvenAfterAThunderMaidEscaped() {
        reset();
        // A thunder maid of this mod runs the same escape first (the skill core finds maid members by reflection).
        Mob thunder = spawn("guiyi_ninja:thunder_maid", -20, 0);
        thunder.m_6710_(hangingTarget(-17, 66, 0));
        thunder.m_21153_(10);
        run("tick 1");
        assertTrue(thunder.m_20184_().f_82480_ > 0);

        Mob maid = ownedMaid(3, 0);
        ((EntityMaid) maid).getMaidInv().setStackInSlot(2, new ItemStack(Items.f_42437_, 2));
        run("tick 1");
        maid.m_6710_(hangingTarget(6, 66, 0));
        maid.m_21153_(maid.m_21233_() * 0.2F);
        assertTrue(run("tick 1").contains("女仆吃下附魔金苹果"));
        assertEquals(1, ((EntityMaid) maid).getMaidInv().getStackInSlot(2).m_41613_());
        assertEquals(1, maid.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(3, maid.m_21124_(MobEffects.f_19617_).m_19564_());
        assertEquals("jump", ((EntityMaid) maid).hostRouletteAnim());
    }

    @Test
    void meleePunchesCycleThroughStyles() {
        reset();
        Mob maid = ownedMaid(3, 0);
        // Without True Power no skill interferes; the punch is the mixin on doHurtTarget.
        run("/ninja power off", "tick 1");
        LivingEntity target = spawn("minecraft:armor_stand", 4.5, 0);
        maid.m_6710_(target);
        int thunder = level().hostParticles.getOrDefault("guiyi_ninja:thunder", 0);
        for (String style : new String[] {"swing:sword", "swing_hand", "swing:sword"}) {
            float before = target.m_21223_();
            ((EntityMaid) maid).playRouletteAnim("");
            for (int t = 0; t < 30 && target.m_21223_() == before; t++) run("tick 1");
            assertEquals(before - maid.m_21133_(Attributes.f_22281_), target.m_21223_(), 0.01);
            assertEquals(style, ((EntityMaid) maid).hostRouletteAnim());
        }
        assertEquals(thunder + 36, level().hostParticles.get("guiyi_ninja:thunder"));
    }

    @Test
    void lightningNeverHurtsAndSomeHitsAreDodgedByABackflip() {
        reset();
        Mob maid = ownedMaid(13, 0);
        Mob wolf = spawn("minecraft:wolf", 14, 1);
        run("/ninja power off", "/summon minecraft:lightning_bolt 13.5 64 0.5", "tick 2");
        assertTrue(wolf.m_21223_() <= wolf.m_21233_() - 5);
        assertTrue(wolf.m_6060_());
        assertFalse(maid.m_6060_());
        assertEquals(maid.m_21233_(), maid.m_21223_());
        assertFalse(maid.m_6469_(level().m_269111_().m_269548_(), 5));

        run("tick 30");
        // Damage that bypasses invulnerability is never dodged.
        for (int i = 0; i < 30; i++) maid.m_6469_(level().m_269111_().m_269341_(), 0.5F);
        assertEquals(maid.m_21233_() - 15, maid.m_21223_(), 0.01);

        boolean dodged = false;
        for (int i = 0; i < 80 && !dodged; i++) {
            maid.m_21153_(maid.m_21233_());
            run("attack " + maid.m_19879_());
            // The backflip throws the maid up and away from the player, and no damage lands.
            dodged = maid.m_21223_() == maid.m_21233_() && maid.m_20184_().f_82480_ == 0.62 && maid.m_20184_().f_82479_ > 0;
            run("tick 11");
        }
        assertTrue(dodged);
    }

    @Test
    void truePowerStateIsSavedLoadedAndClearedOnRemove() {
        reset();
        Mob maid = ownedMaid(3, 0);
        run("/ninja power off", "tick 1");
        CompoundTag tag = new CompoundTag();
        maid.m_20240_(tag);
        assertTrue(tag.m_128469_("GuiyiThunder").m_128471_("PowerOff"));
        maid.m_146870_();
        assertFalse(ThunderSkillCore.state(maid).powerOff);

        Entity loaded = maid.m_6095_().m_20615_(level());
        loaded.m_20258_(tag);
        level().m_7967_(loaded);
        run("tick 1");
        assertEquals(base((Mob) loaded), ((Mob) loaded).m_21233_());
        // A loaded True Power gets its attributes back at once.
        tag.m_128469_("GuiyiThunder").m_128379_("TruePower", true);
        tag.m_128469_("GuiyiThunder").m_128379_("PowerOff", false);
        loaded.m_20258_(tag);
        assertEquals(ThunderSkillCore.TRUE_POWER_HP, ((Mob) loaded).m_21233_());
    }

    @Test
    void weixinCrystalOnATombstoneRevivesAMaid() {
        reset();
        Entity tomb = spawn("touhou_little_maid:tombstone", 6, 2);
        run("/give cake");
        assertTrue(run("interact " + tomb.m_19879_()).contains("interact -> PASS"));
        assertFalse(tomb.m_213877_());

        reset();
        tomb = spawn("touhou_little_maid:tombstone", 6, 2);
        run("/give guiyi_ninja:weixin_crystal 3");
        String out = run("interact " + tomb.m_19879_());
        assertTrue(out.contains("interact -> SUCCESS"));
        assertTrue(out.contains("维新水晶的力量——女仆复活了！"));
        assertTrue(tomb.m_213877_());
        Entity maid = level().hostEntities().stream().filter(e -> new ResourceLocation(MAID).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))
                .findFirst().orElseThrow();
        assertEquals(tomb.m_20182_(), maid.m_20182_());
        assertEquals(2, player().m_21205_().m_41613_());
        assertTrue(player().m_21205_().m_150930_(ModItems.WEIXIN_CRYSTAL.get()));
    }
}
