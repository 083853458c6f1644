/*
 * Turns one configured item id and count into a stack to hand out. An id that cannot be parsed
 * falls back to minecraft:stone, and a count below one becomes one.
 */
package me.odin.custom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class JoinItemEntry {

    public String item = "minecraft:stone";
    public int count = 1;

    public ItemStack toItemStack() {
        ResourceLocation rl;
        try {
            // A malformed id string makes the constructor throw, and the catch below replaces it
            // with the minecraft:stone location.
            rl = new ResourceLocation(this.item);
        } catch (Exception e) {
            rl = new ResourceLocation("minecraft", "stone");
        }

        Item foundItem = BuiltInRegistries.f_257033_.m_7745_(rl);

        // fallback if the item doesn't exist
        if (foundItem == Items.f_41852_) {
            foundItem = Items.f_41905_;
        }

        // Only the lower bound is clamped: a count of 0 or -5 yields a stack of 1, while larger
        // counts pass through unchanged.
        return new ItemStack(foundItem, Math.max(1, this.count));
    }
}
