package com.ixdaro.guiyi;

import static com.ixdaro.guiyi.WeixinWeaponsTest.all;
import static com.ixdaro.guiyi.WeixinWeaponsTest.dummy;
import static devhost.HostSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.guiyi.entity.ThunderMaidEntity;
import com.ixdaro.guiyi.registry.ModEffects;
import com.ixdaro.guiyi.registry.ModItems;
import com.ixdaro.guiyi.registry.WeixinArmorMaterial;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** G9 maid contract, G10 BSOD shield, G11 meme items, G12 weixin armour and tools. */
class GuiyiItemsTest {
    /** Amplifier of effect on e, or -1; an effect lasting no longer than held-item buffs (60 t) counts as absent. */
    static int amp(LivingEntity e, MobEffect effect) {
        MobEffectInstance i = e.m_21124_(effect);
        return i == null || i.m_19557_() <= 60 ? -1 : i.m_19564_();
    }

    @Test
    void maidContractSummonsAnOwnedThunderMaid() {
        reset();
        run("/give guiyi_ninja:maid_contract", "use 1");
        ThunderMaidEntity maid = all(ThunderMaidEntity.class).get(0);
        assertEquals(player().m_20148_(), maid.getOwner());
        assertTrue(maid.isTruePowerClient());
        assertTrue(player().m_21205_().m_41619_(), "the contract is used up");
        run("tick 100");
        assertNotSame(player(), maid.m_5448_(), "her owner is never her target");
        assertEquals(20.0F, player().m_21223_(), "left alone with her, the owner stays whole");
        // 创造模式不消耗
        player().m_150110_().f_35937_ = true;
        run("/give guiyi_ninja:maid_contract", "use 1");
        player().m_150110_().f_35937_ = false;
        assertEquals(2, all(ThunderMaidEntity.class).size());
        assertTrue(player().m_21205_().m_150930_(ModItems.MAID_CONTRACT.get()));
    }

    @Test
    void bsodShieldBuffsThenCoolsDown() {
        reset();
        player().m_36335_().m_41524_(ModItems.BSOD_SHIELD.get(), 0); // no cooldown left from an earlier run
        run("/give guiyi_ninja:bsod_shield", "use 1");
        assertEquals(3, amp(player(), MobEffects.f_19606_));
        assertEquals(1, amp(player(), MobEffects.f_19617_));
        player().m_21219_();
        String out = run("use 1");
        assertTrue(out.contains("use -> PASS"), "on cooldown the shield is not used: " + out);
        assertEquals(-1, amp(player(), MobEffects.f_19606_));
    }

    private record Meme(Consumer<SnowGolem> setup, Predicate<SnowGolem> done) {
    }

    @Test
    void everyMemeKindDoesItsEffect() {
        Map<String, Meme> kinds = new LinkedHashMap<>();
        Consumer<SnowGolem> none = t -> { };
        Consumer<SnowGolem> hungry = t -> player().m_36324_().m_38705_(5);
        kinds.put("laser_pointer", new Meme(none, t -> t.m_21223_() == 94 && t.m_6060_() && t.m_21023_(MobEffects.f_19610_)));
        kinds.put("slippery_soap", new Meme(none, t -> t.m_21124_(MobEffects.f_19597_).m_19564_() == 3 && t.m_20189_() > 2.6));
        kinds.put("knee_arrow", new Meme(none, t -> t.m_21223_() == 92 && amp(t, MobEffects.f_19597_) == 2));
        kinds.put("doge_amulet", new Meme(none, t -> amp(player(), MobEffects.f_19621_) == 1));
        kinds.put("worker_coffee", new Meme(none, t -> amp(player(), MobEffects.f_19611_) == 0 && amp(player(), MobEffects.f_19598_) == 1));
        kinds.put("v50_chicken", new Meme(hungry, t -> player().m_36324_().m_38702_() == 20 && amp(player(), MobEffects.f_19605_) == 1
                && amp(player(), MobEffects.f_19600_) == 0));
        kinds.put("huaji_face", new Meme(none, t -> t.m_5448_() == player() && t.m_21124_(MobEffects.f_19597_).m_19564_() == 1));
        kinds.put("pikachu_ball", new Meme(none, t -> !all(LightningBolt.class).isEmpty()));
        kinds.put("jojo_watch", new Meme(none, t -> t.m_21023_(ModEffects.TIME_FROZEN.get())));
        kinds.put("naruto_ramen", new Meme(hungry, t -> player().m_36324_().m_38702_() == 20 && amp(player(), MobEffects.f_19605_) == 2));
        kinds.put("genshin_pull", new Meme(none, t -> (amp(player(), MobEffects.f_19606_) == 2 ? 1 : 0) + (amp(player(), MobEffects.f_19615_) == 1 ? 1 : 0)
                + (amp(player(), MobEffects.f_19617_) == 3 ? 1 : 0) + (amp(player(), MobEffects.f_19619_) == 0 ? 1 : 0) == 1));
        kinds.put("bsod_card", new Meme(none, t -> t.m_21223_() == 88 && t.m_21023_(ModEffects.TIME_FROZEN.get())));
        kinds.put("rickroll_disc", new Meme(none, t -> t.m_21023_(MobEffects.f_19620_)));
        kinds.put("saltfish_blade", new Meme(none, t -> t.m_21223_() == 96 && t.m_20186_() > 64.5));
        kinds.put("recycle_bag", new Meme(t -> level().m_7967_(new ItemEntity(level(), 0.5, 64, 6.5, new ItemStack(Items.f_42412_))),
                t -> all(ItemEntity.class).get(0).m_20189_() < 6));
        kinds.put("altf4_hammer", new Meme(t -> { t.m_21153_(20); dummy(0.5, 64, -2.5, 21); },
                t -> !t.m_6084_() && all(SnowGolem.class).stream().anyMatch(u -> u.m_21223_() == 21)));
        kinds.put("firework_666", new Meme(none, t -> all(FireworkRocketEntity.class).size() == 6));
        for (Map.Entry<String, Meme> k : kinds.entrySet()) {
            reset();
            SnowGolem t = dummy(0.5, 64, 2.5, 100);
            k.getValue().setup.accept(t);
            String out = run("/give guiyi_ninja:" + k.getKey(), "use 1");
            assertTrue(k.getValue().done.test(t), k.getKey() + ": " + out);
            assertTrue(player().m_36335_().m_41519_(player().m_21205_().m_41720_()), k.getKey());
        }
        // 指令棒：右键方块删除；空气不删
        reset();
        run("/give guiyi_ninja:cmd_stick");
        assertTrue(run("useon 0 63 3").contains("SUCCESS"));
        assertTrue(level().m_8055_(new BlockPos(0, 63, 3)).m_60795_());
        assertTrue(run("useon 0 63 3").contains("PASS"));
        level().m_7731_(new BlockPos(0, 63, 3), Blocks.f_50069_.m_49966_(), 3);
    }

    /** Health lost by the player falling from y 74 onto the ground. */
    static float fallLoss() {
        run("tp 0.5 74 0.5", "tick 1");
        float before = player().m_21223_();
        for (int i = 0; i < 40 && !player().m_20096_(); i++) run("tick 1");
        return before - player().m_21223_();
    }

    @Test
    void amuletAndJojoInTheInventoryReduceDamageTaken() {
        reset();
        float bare = fallLoss();
        assertTrue(bare > 0);
        reset();
        run("/give minecraft:arrow", "/give guiyi_ninja:doge_amulet", "/give guiyi_ninja:jojo_watch");
        assertEquals(bare * 0.9f * 0.95f, fallLoss(), 1e-4);
    }

    @Test
    void weixinArmourAndToolsCarryTheirMaterialAndTier() {
        reset();
        WeixinArmorMaterial m = WeixinArmorMaterial.INSTANCE;
        int defense = 0;
        for (ArmorItem.Type type : ArmorItem.Type.values()) {
            run("/give guiyi_ninja:weixin_" + type.name().toLowerCase(), "use 1");
            defense += m.m_7366_(type);
        }
        run("tick 1");
        assertEquals(defense, player().m_21133_(Attributes.f_22284_), 1e-6);
        assertEquals(4 * m.m_6651_(), player().m_21133_(Attributes.f_22285_), 1e-6);
        assertEquals(4 * m.m_6649_(), player().m_21133_(Attributes.f_22278_), 1e-6);
        // 工具：伤害 = 1 + 自身加成 + 品质加成
        Map<String, Float> bonus = Map.of("weixin_sword", 6f, "weixin_pickaxe", 2f, "weixin_axe", 7f, "weixin_shovel", 2f, "blank_pickaxe", 3f);
        for (Map.Entry<String, Float> b : bonus.entrySet()) {
            reset();
            SnowGolem t = dummy(0.5, 64, 2, 100);
            run("/give guiyi_ninja:" + b.getKey(), "attack " + t.m_19879_());
            Tier tier = b.getKey().startsWith("blank") ? ModItems.BLANK_TIER : ModItems.WEIXIN_TIER;
            assertEquals(100 - 1 - b.getValue() - tier.m_6631_(), t.m_21223_(), 1e-4, b.getKey());
        }
    }
}
