// Stand-in for a player's inventory: 36 main slots, 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    final ItemStack[] items = new ItemStack[41];

    public Inventory() {
        m_6211_();
    }

    public int m_6643_() {
        return items.length;
    }

    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void m_6211_() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public String toString() {
        // Lists non-empty stacks; Minecraft's Inventory has no such toString.
        return Arrays.stream(items).filter(stack -> stack != ItemStack.f_41583_).toList().toString();
    }
}
