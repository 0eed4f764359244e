// Stand-in for Minecraft's player Inventory: 36 slots that stack items up to their stack size.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Item;

public class Inventory {

    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** Fills matching stacks first, then empty slots; what does not fit stays in the given stack. */
    public boolean add(ItemStack stack) {
        Item item = stack.getItem();
        int max = item.getDefaultMaxStackSize();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
                boolean target = pass == 0 ? items[i].is(item) : items[i].isEmpty();
                int room = max - items[i].getCount();
                if (!target || room <= 0) continue;
                int moved = Math.min(room, stack.getCount());
                if (items[i].isEmpty()) items[i] = new ItemStack(item, 0);
                items[i].setCount(items[i].getCount() + moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack s : items) {
            if (s.is(item)) count += s.getCount();
        }
        return count;
    }
}
