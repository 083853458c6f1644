// Stand-in for Minecraft's NBT reader and writer: a nameless root compound, uncompressed.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NbtIo {
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
        in.readUTF();
        return (CompoundTag) read(10, in);
    }

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    /**
     * Reads only string, list and compound tags and throws on the rest, while Minecraft's NbtIo
     * reads every tag type.
     */
    private static Tag read(int type, DataInput in) throws IOException {
        switch (type) {
            case 8:
                return StringTag.m_129297_(in.readUTF());
            case 9:
                ListTag list = new ListTag();
                byte elementType = in.readByte();
                for (int n = in.readInt(); n > 0; n--) list.add(read(elementType, in));
                return list;
            case 10:
                CompoundTag tag = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) tag.m_128365_(in.readUTF(), read(t, in));
                return tag;
            default:
                throw new IOException("Unsupported tag type " + type);
        }
    }
}
