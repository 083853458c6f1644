// Stand-in for Minecraft's NBT list tag: elements of one tag type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Adds mixed tag types unchecked; Minecraft's ListTag rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    byte elementType() {
        return isEmpty() ? 0 : get(0).getId();
    }

    public String m_128778_(int index) {
        return get(index) instanceof StringTag tag ? tag.value() : "";
    }

    public byte getId() {
        return 9;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(size());
        for (Tag tag : this) {
            tag.write(out);
        }
    }
}
