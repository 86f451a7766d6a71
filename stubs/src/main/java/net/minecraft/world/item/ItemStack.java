// Stand-in for Minecraft's ItemStack (host, not rebuilt): plain data; tags come from the item registry.
package net.minecraft.world.item;

import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The hover name ignores any custom name in the tag, and emptiness does not count air, unlike
 * Minecraft, which checks both.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    public Item item;
    public int count;
    public CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public Item m_41720_() {
        return item;
    }

    public int m_41613_() {
        return count;
    }

    public boolean m_41782_() {
        return tag != null;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public Component m_41786_() {
        return Component.m_237113_(item.name);
    }

    public Rarity m_41791_() {
        return item.rarity;
    }

    public boolean m_204117_(TagKey<Item> key) {
        return ForgeRegistries.ITEMS.tags().getTag(key).contains(item);
    }

    public Stream<TagKey<Item>> m_204131_() {
        var tags = ForgeRegistries.ITEMS.tags();
        return tags.getTagNames().filter(key -> tags.getTag(key).contains(item));
    }
}
