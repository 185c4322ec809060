// Stand-in for Minecraft 1.20.1: a spawn egg; used on a block it spawns its entity type above it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties p) {
        super(p);
        this.defaultType = type;
    }

    /**
     * Unlike Minecraft, which reads an EntityTag id from the tag, this ignores the tag and always
     * gives the constructor's type.
     */
    public EntityType<?> m_43228_(CompoundTag tag) { return defaultType; }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (!(ctx.m_43725_() instanceof ServerLevel sl)) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.m_8083_().m_7494_();
        Entity e = m_43228_(ctx.m_43722_().m_41783_()).m_20615_(sl);
        if (e == null) return InteractionResult.FAIL;
        e.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        if (e instanceof Mob m) m.m_6518_(sl, sl.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, null);
        sl.m_7967_(e);
        Player p = ctx.m_43723_();
        if (p == null || !p.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
