// Stand-in for a Minecraft player.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Player {
    private final Inventory inventory = new Inventory();

    public Inventory m_150109_() {
        return inventory;
    }

    /**
     * First empty slot only; Minecraft merges matching stacks too.
     */
    public boolean m_36356_(ItemStack stack) {
        for (int i = 0; i < 36; i++) {
            if (inventory.items[i] == ItemStack.f_41583_) {
                inventory.items[i] = stack;
                return true;
            }
        }
        return false;
    }
}
