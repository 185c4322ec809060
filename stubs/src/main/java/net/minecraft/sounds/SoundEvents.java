// Stand-in for Minecraft 1.20.1: the vanilla sounds the project names, registered by their vanilla ids.
package net.minecraft.sounds;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11679_ = reg("item.armor.equip_netherite");
    public static final SoundEvent f_11686_ = reg("entity.arrow.hit_player");
    public static final SoundEvent f_11687_ = reg("entity.arrow.shoot");
    public static final SoundEvent f_11705_ = reg("entity.blaze.shoot");
    public static final SoundEvent f_11736_ = reg("block.beacon.activate");
    public static final SoundEvent f_11737_ = reg("block.beacon.ambient");
    public static final SoundEvent f_11738_ = reg("block.beacon.deactivate");
    public static final SoundEvent f_11739_ = reg("block.beacon.power_select");
    public static final SoundEvent f_11785_ = reg("entity.cat.ambient");
    public static final SoundEvent f_11787_ = reg("entity.cat.death");
    public static final SoundEvent f_11791_ = reg("entity.cat.hurt");
    public static final SoundEvent f_11852_ = reg("entity.enderman.teleport");
    public static final SoundEvent f_11862_ = reg("entity.evoker.cast_spell");
    public static final SoundEvent f_11863_ = reg("entity.evoker.celebrate");
    public static final SoundEvent f_11871_ = reg("entity.experience_orb.pickup");
    public static final SoundEvent f_11894_ = reg("entity.ender_dragon.growl");
    public static final SoundEvent f_11896_ = reg("entity.ender_dragon.shoot");
    public static final SoundEvent f_11911_ = reg("entity.generic.drink");
    public static final SoundEvent f_11912_ = reg("entity.generic.eat");
    public static final SoundEvent f_11913_ = reg("entity.generic.explode");
    public static final SoundEvent f_11932_ = reg("entity.firework_rocket.launch");
    public static final SoundEvent f_12018_ = reg("entity.item.break");
    public static final SoundEvent f_12049_ = reg("entity.illusioner.cast_spell");
    public static final SoundEvent f_12089_ = reg("entity.lightning_bolt.impact");
    public static final SoundEvent f_12090_ = reg("entity.lightning_bolt.thunder");
    /**
     * Minecraft types these two as registry holders; here each is a Supplier that returns the one
     * registered event.
     */
    public static final Supplier<SoundEvent> f_12209_ = holder("block.note_block.bass");
    public static final Supplier<SoundEvent> f_12216_ = holder("block.note_block.pling");
    public static final SoundEvent f_12275_ = reg("entity.player.levelup");
    public static final SoundEvent f_12313_ = reg("entity.player.attack.crit");
    public static final SoundEvent f_12316_ = reg("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = reg("entity.player.attack.sweep");
    public static final SoundEvent f_12323_ = reg("entity.player.hurt");
    public static final SoundEvent f_12346_ = reg("item.shield.block");
    public static final SoundEvent f_12357_ = reg("entity.ravager.attack");
    public static final SoundEvent f_12393_ = reg("block.slime_block.step");
    public static final SoundEvent f_12444_ = reg("block.stone_button.click_on");
    public static final SoundEvent f_12447_ = reg("block.stone.place");
    public static final SoundEvent f_12467_ = reg("entity.slime.death_small");
    public static final SoundEvent f_12476_ = reg("entity.snow_golem.ambient");
    public static final SoundEvent f_12479_ = reg("entity.snow_golem.shoot");
    public static final SoundEvent f_12503_ = reg("entity.villager.ambient");
    public static final SoundEvent f_12507_ = reg("entity.villager.no");
    public static final SoundEvent f_12509_ = reg("entity.villager.yes");
    public static final SoundEvent f_12513_ = reg("item.totem.use");
    public static final SoundEvent f_12517_ = reg("item.trident.riptide_1");
    public static final SoundEvent f_12518_ = reg("item.trident.riptide_2");
    public static final SoundEvent f_12519_ = reg("item.trident.riptide_3");
    public static final SoundEvent f_12521_ = reg("item.trident.thunder");
    public static final SoundEvent f_12556_ = reg("entity.wither.death");
    public static final SoundEvent f_12561_ = reg("entity.wither_skeleton.hurt");
    public static final SoundEvent f_12563_ = reg("entity.wither.spawn");
    public static final SoundEvent f_12600_ = reg("entity.zombie.attack_iron_door");
    public static final SoundEvent f_12619_ = reg("entity.wolf.growl");
    public static final SoundEvent f_12620_ = reg("entity.wolf.howl");
    public static final SoundEvent f_215762_ = reg("entity.warden.heartbeat");

    /**
     * Each sound is put into the Forge sound registry when this class initialises.
     */
    private static SoundEvent reg(String id) {
        SoundEvent s = SoundEvent.m_262824_(new ResourceLocation(id));
        ForgeRegistries.SOUND_EVENTS.register(s.m_11660_(), s);
        return s;
    }

    private static Supplier<SoundEvent> holder(String id) {
        SoundEvent s = reg(id);
        return () -> s;
    }
}
