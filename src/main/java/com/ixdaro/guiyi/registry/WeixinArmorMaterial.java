/*
 * A single-constant enum supplying the armor material for the four weixin armor items. Per-type
 * numbers come from switches over ArmorItem.Type, the other values are constants, and the repair
 * ingredient is looked up from ModItems on each call.
 */
package com.ixdaro.guiyi.registry;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/** 微信护甲材料。 */
public enum WeixinArmorMaterial implements ArmorMaterial {
    INSTANCE;

    // 防御值,按 靴子、护腿、胸甲、头盔 排列
    private static final int[] BASE = {4, 7, 9, 4};

    /**
     * These per-type values are the same ones ModItems passes to each armor item's properties.
     */
    @Override public int m_266425_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> 420;
            case CHESTPLATE -> 620;
            case LEGGINGS -> 560;
            case BOOTS -> 480;
        };
    }
    /**
     * Maps each type onto the reversed BASE order. For example, HELMET reads BASE[3] = 4 and
     * CHESTPLATE reads BASE[2] = 9, so the full set gives 4 + 9 + 7 + 4 = 24.
     */
    @Override public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> BASE[3];
            case CHESTPLATE -> BASE[2];
            case LEGGINGS -> BASE[1];
            case BOOTS -> BASE[0];
        };
    }
    @Override public int m_6646_() { return 24; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
    /**
     * Resolved on each call, so the material can be created before ModItems registers the crystal,
     * as long as this is not called first.
     */
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(ModItems.WEIXIN_CRYSTAL.get()); }
    @Override public String m_6082_() { return "weixin"; }
    @Override public float m_6651_() { return 3.5f; }
    @Override public float m_6649_() { return 0.2f; }
}
