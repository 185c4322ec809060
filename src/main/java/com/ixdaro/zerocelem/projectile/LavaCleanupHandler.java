/*
 * Restores blocks after a delay. schedule queues a position, a tick count and the block expected
 * there, per ServerLevel, and onLevelTick counts that level's queue down once per END phase of its
 * tick. When an entry reaches zero, its position is set to the m_49966_ state of Blocks.f_50016_,
 * but only if the block there is still the expected one. A block changed in between is left alone,
 * and the entry is dropped either way.
 */
package com.ixdaro.zerocelem.projectile;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 服务端延迟还原熔岩：用于"熔岩不永久化"的安全清理。
 * <p>挂 {@code delayTicks} tick 后仍然是预期方块就把它替换为空气。</p>
 */
@Mod.EventBusSubscriber(modid = "zerocelem", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LavaCleanupHandler {

    private static final class Pending {
        final BlockPos pos;
        int remaining;
        final Block expected;
        Pending(BlockPos pos, int remaining, Block expected) {
            this.pos = pos; this.remaining = remaining; this.expected = expected;
        }
    }

    /**
     * Keyed by level so that each level's tick walks only its own queue; a level's deque stays in
     * the map after it empties.
     */
    private static final Map<ServerLevel, ArrayDeque<Pending>> PENDING = new ConcurrentHashMap<>();

    public static void schedule(ServerLevel lvl, BlockPos pos, int delayTicks, Block expected) {
        // Null arguments or a delay of 0 or less are ignored, so nothing is queued.
        if (lvl == null || pos == null || delayTicks <= 0 || expected == null) return;
        PENDING.computeIfAbsent(lvl, k -> new ArrayDeque<>())
                .add(new Pending(pos.m_7949_(), delayTicks, expected));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel lvl)) return;
        ArrayDeque<Pending> q = PENDING.get(lvl);
        if (q == null || q.isEmpty()) return;

        Iterator<Pending> it = q.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            // Example: delayTicks 3 becomes 2, then 1, then 0 on the third END tick of that level,
            // when the check and removal happen.
            p.remaining--;
            if (p.remaining <= 0) {
                BlockState cur = lvl.m_8055_(p.pos);
                if (cur != null && cur.m_60734_() == p.expected) {
                    lvl.m_7731_(p.pos, Blocks.f_50016_.m_49966_(), 3);
                }
                // Removal happens whether or not the block still matched, so each entry is checked
                // exactly once.
                it.remove();
            }
        }
    }
}
