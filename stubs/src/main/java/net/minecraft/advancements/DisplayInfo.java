// Stand-in for Minecraft's DisplayInfo (host, not rebuilt): plain data.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class DisplayInfo {
    public Component title = Component.m_237113_("");
    public Component description = Component.m_237113_("");
    public FrameType frame = FrameType.TASK;
    public boolean showToast = true;
    public boolean announceChat = true;
    public boolean hidden;
    public ItemStack icon;
    public ResourceLocation background;

    public Component m_14977_() {
        return title;
    }

    public Component m_14985_() {
        return description;
    }

    public FrameType m_14992_() {
        return frame;
    }

    public boolean m_14995_() {
        return showToast;
    }

    public boolean m_14996_() {
        return announceChat;
    }

    public boolean m_14997_() {
        return hidden;
    }

    public ItemStack m_14990_() {
        return icon;
    }

    public ResourceLocation m_14991_() {
        return background;
    }
}
