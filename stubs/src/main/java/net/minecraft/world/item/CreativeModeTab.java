// Stand-in for Minecraft's CreativeModeTab (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    public String name = "";
    public ItemStack icon = ItemStack.EMPTY;
    public List<ItemStack> displayItems = new ArrayList<>();

    public Component m_40786_() {
        return Component.m_237113_(name);
    }

    public ItemStack m_40787_() {
        return icon;
    }

    public Collection<ItemStack> m_260957_() {
        return displayItems;
    }
}
