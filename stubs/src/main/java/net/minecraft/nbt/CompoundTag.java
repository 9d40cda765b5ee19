// Stand-in for Minecraft's compound NBT tag: named tags, written as NBT writes them.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Map<String, Tag> entries() {
        return Map.copyOf(tags);
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(0);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        CompoundTag compound = new CompoundTag();
        for (byte id; (id = input.readByte()) != 0; ) {
            String key = input.readUTF();
            compound.put(key, switch (id) {
                case 3 -> new IntTag(input.readInt());
                case 8 -> new StringTag(input.readUTF());
                case 10 -> read(input);
                // Only int, string and compound tags are read here; Minecraft reads every NBT tag
                // type.
                default -> throw new IOException("Unknown tag type " + id);
            });
        }
        return compound;
    }
}
