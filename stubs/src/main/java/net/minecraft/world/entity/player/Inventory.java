// Stand-in for Minecraft 1.20.1: player inventory: 36 main slots (selected hotbar slot), 4 armour slots, off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = hostSlots(36);
    public final List<ItemStack> hostArmor = hostSlots(4);
    public final List<ItemStack> hostOffhand = hostSlots(1);
    public int hostSelected;

    private static List<ItemStack> hostSlots(int n) {
        List<ItemStack> l = new ArrayList<>();
        for (int i = 0; i < n; i++) l.add(ItemStack.f_41583_);
        return l;
    }

    /** Merges into stacks of the same item, then fills empty main slots; true when nothing is left over. */
    public boolean m_36054_(ItemStack stack) {
        for (ItemStack s : f_35974_) {
            if (stack.m_41619_()) return true;
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                if (move > 0) { s.m_41764_(s.m_41613_() + move); stack.m_41764_(stack.m_41613_() - move); }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); }
        }
        return stack.m_41619_();
    }

    public void m_36057_(ItemStack stack) {
        for (List<ItemStack> l : List.of(f_35974_, hostArmor, hostOffhand)) {
            for (int i = 0; i < l.size(); i++) if (l.get(i) == stack) l.set(i, ItemStack.f_41583_);
        }
    }
}
