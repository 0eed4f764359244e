// Stand-in for Minecraft's ItemStack: a count of one item; empty when the count reaches 0 or the item is air.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(BuiltInRegistries.ITEM.get(null), 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? EMPTY.item : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || count <= 0 || item == EMPTY.item;
    }
}
