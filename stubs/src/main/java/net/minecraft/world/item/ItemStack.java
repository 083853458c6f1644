// Stand-in for a Minecraft item stack.
package net.minecraft.world.item;

public record ItemStack(Item item, int count) {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    @Override
    public String toString() {
        return count + " " + item;
    }
}
