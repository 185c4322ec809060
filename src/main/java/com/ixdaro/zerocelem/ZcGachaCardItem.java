/*
 * Implements a consumable item that, on server-side use, picks a spawn egg by weighted draw and
 * spawns it as a falling item entity above and beside the player, with sounds and particles.
 * pickEgg builds parallel lists of eggs and weights from ZeroCElemMod.EGGS, assumed to be laid out
 * as element eggs, then meme eggs, then star eggs, plus an optional egg looked up in the Forge
 * item registry. eggItem guards indexing into EGGS. m_7203_ orchestrates: pick, position, spawn,
 * effects, then consume.
 */
package com.ixdaro.zerocelem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 哈吉米宝箱。
 * <p>
 * 使用（右键）后由服务器在玩家水平方向约 3.5 格、上空 10 格处投下一个物品实体，
 * 内容是按权重抽取的生物蛋，并伴随音效与粒子。非创造模式消耗一张。
 */
public class ZcGachaCardItem extends Item {

    // 抽取权重：宇宙式哈吉米稀有，其余普遍，明星/梗兽次之。
    private static final int W_ELEM = 10;
    /**
     * Relative weights: an element egg is 10 times as likely as the rare weight 1, a meme 4 and a
     * star 2 times.
     */
    private static final int W_MEME = 4;
    private static final int W_STAR = 2;
    private static final int W_RARE = 1;

    public ZcGachaCardItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set the method returns without drawing or consuming, leaving all
        // work to the server-side call.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // 抽出要空投的生物蛋
        ItemStack egg = pickEgg(sl);
        // An empty pool returns the holder from m_19098_ instead of m_19090_, and the stack is not
        // shrunk.
        if (egg == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // 沿玩家坐标的水平方向（远离世界原点）约 3.5 格、上空 10 格放一颗下落的空投蛋
        Vec3 f = player.m_20182_();
        double fx = f.f_82479_, fz = f.f_82481_;
        // The player position is normalized horizontally; at (30, y, 40) len is 50, direction
        // (0.6, 0.8), so the egg lands 2.1 and 2.8 blocks further out.
        double len = Math.sqrt(fx * fx + fz * fz);
        // Near the world origin the division is avoided and the direction defaults to +z.
        double nx = len < 1.0E-4 ? 0 : fx / len;
        double nz = len < 1.0E-4 ? 1 : fz / len;
        double tx = player.m_20185_() + nx * 3.5;
        double tz = player.m_20189_() + nz * 3.5;
        double startY = player.m_20186_() + 10.0;
        ItemEntity cap = new ItemEntity(sl, tx, startY, tz, egg);
        // Initial velocity points back toward the player at 0.18 per axis unit, plus (draw - 0.5)
        // * 0.18 jitter on x and z, with a small upward 0.05.
        cap.m_20256_(new Vec3(-nx * 0.18 + (sl.f_46441_.m_188500_() - 0.5) * 0.18, 0.05,
                -nz * 0.18 + (sl.f_46441_.m_188500_() - 0.5) * 0.18));
        cap.m_32066_();
        cap.m_32010_(0);
        sl.m_7967_(cap);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS,
                1.0F, 1.2F);
        sl.m_6263_(null, tx, startY, tz,
                SoundEvents.f_12513_, SoundSource.HOSTILE,
                0.9F, 1.6F);
        ZcRules.particleAt(sl, ZcRules.particle("end_rod"),
                tx, startY, tz, 26, 0.4, 0.8, 0.4, 0.15);
        ZcRules.particleAt(sl, ZcRules.particle("enchant"),
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 24, 0.5, 0.5, 0.5, 0.35);

        // The item is shrunk by one only when the f_35937_ ability flag is off.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        player.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** 按权重从所有生物蛋中抽一个。 */
    private ItemStack pickEgg(ServerLevel sl) {
        // pool and weights stay index-aligned: an item and its weight are always added together.
        List<Item> pool = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int ePack = ElementCatEntity.Element.values().length;
        int mPack = MemeBeastEntity.Meme.values().length;
        for (int i = 0; i < ePack; i++) {
            Item it = eggItem(i);
            if (it != null) {
                pool.add(it);
                // Within the element range the COSMIC ordinal gets the rare weight; this relies on
                // egg order matching Element ordinal order.
                weights.add(i == ElementCatEntity.Element.COSMIC.ordinal() ? W_RARE : W_ELEM);
            }
        }
        for (int i = 0; i < mPack; i++) {
            // Meme eggs are read at offsets after all element slots, so a mismatch in EGGS layout
            // would shift categories and weights.
            Item it = eggItem(ePack + i);
            if (it != null) {
                pool.add(it);
                weights.add(W_MEME);
            }
        }
        int base = ePack + mPack;
        for (int i = 0; i < HotStarEntity.Star.values().length; i++) {
            Item it = eggItem(base + i);
            if (it != null) {
                pool.add(it);
                weights.add(W_STAR);
            }
        }
        // guiyi_ninja 模组的生物蛋（若已加载），稀有权重
        Item guiyi = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation("guiyi_ninja", "guiyi_ninja_spawn_egg"));
        if (guiyi != null) {
            pool.add(guiyi);
            weights.add(W_RARE);
        }
        if (pool.isEmpty()) {
            return null;
        }
        int sum = 0;
        for (int w : weights) {
            sum += w;
        }
        // Max guards the bound against a zero sum; draw r then walks cumulative weights, e.g.
        // weights 10 and 1 give r 0-9 for the first item and 10 for the second.
        int r = sl.f_46441_.m_188503_(Math.max(1, sum));
        int acc = 0;
        for (int i = 0; i < pool.size(); i++) {
            acc += weights.get(i);
            if (r < acc) {
                return new ItemStack((ItemLike) pool.get(i));
            }
        }
        // Fallback return of the last pool entry if the cumulative loop ends without a match.
        return new ItemStack((ItemLike) pool.get(pool.size() - 1));
    }

    /**
     * Returns null for out-of-range indices and for any exception from resolving the registry
     * object, so callers simply skip that slot.
     */
    private Item eggItem(int idx) {
        try {
            List<RegistryObject<Item>> pack = ZeroCElemMod.EGGS;
            if (idx < 0 || idx >= pack.size()) {
                return null;
            }
            return pack.get(idx).get();
        } catch (Throwable t) {
            return null;
        }
    }
}
