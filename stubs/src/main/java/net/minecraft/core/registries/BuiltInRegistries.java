// Stand-in for Minecraft's built-in registries: only the item registry.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> f_257033_ = new DefaultedRegistry<>();

    static {
        Item air = Items.f_41852_; // fills the registry, as Minecraft's bootstrap does
    }
}
