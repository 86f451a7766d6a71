// Stand-in for Minecraft's MerchantOffer (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    public ItemStack costA = ItemStack.EMPTY;
    public ItemStack costB = ItemStack.EMPTY;
    public ItemStack result = ItemStack.EMPTY;
    public int maxUses = 12;
    public int xp = 1;
    public float priceMultiplier = 0.05f;

    public ItemStack m_45352_() {
        return costA;
    }

    public ItemStack m_45364_() {
        return costB;
    }

    public ItemStack m_45368_() {
        return result;
    }

    public int m_45373_() {
        return maxUses;
    }

    public int m_45379_() {
        return xp;
    }

    public float m_45378_() {
        return priceMultiplier;
    }
}
