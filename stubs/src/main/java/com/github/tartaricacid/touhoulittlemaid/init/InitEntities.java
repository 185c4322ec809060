// Stand-in for Touhou Little Maid: registers the maid and tombstone entity types as touhou_little_maid:maid / :tombstone, with the maid's attributes.
package com.github.tartaricacid.touhoulittlemaid.init;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class InitEntities {
    public static final EntityType<EntityMaid> MAID = EntityType.Builder.<EntityMaid>m_20704_(EntityMaid::new, MobCategory.CREATURE).m_20699_(0.6F, 1.5F).m_20712_("maid");
    public static final EntityType<EntityTombstone> TOMBSTONE = EntityType.Builder.<EntityTombstone>m_20704_(EntityTombstone::new, MobCategory.MISC).m_20699_(0.8F, 1.0F).m_20712_("tombstone");

    static {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("touhou_little_maid", "maid"), MAID);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("touhou_little_maid", "tombstone"), TOMBSTONE);
        // hostPut fills the vanilla default attribute table directly. In Forge, a mod's attributes
        // arrive through EntityAttributeCreationEvent instead.
        DefaultAttributes.hostPut(MAID, Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 2.0).m_22265_());
    }

    private InitEntities() {
    }
}
