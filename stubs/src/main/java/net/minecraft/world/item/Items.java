// Stand-in for Minecraft's vanilla items: air, stone and a few others.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_41905_ = register("stone");

    static {
        // Only eight items exist, far fewer than Minecraft registers.
        for (String id : new String[] {"dirt", "diamond", "bread", "torch", "iron_ingot", "oak_log"}) {
            register(id);
        }
    }

    private static Item register(String id) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item(new ResourceLocation(id)));
    }
}
