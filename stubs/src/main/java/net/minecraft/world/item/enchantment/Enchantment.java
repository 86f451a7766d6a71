// Stand-in for Minecraft's Enchantment (host, not rebuilt): plain data; conflicts come from a set of incompatibles.
package net.minecraft.world.item.enchantment;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class Enchantment {
    private static final String[] LEVELS = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    public EnchantmentCategory f_44672_ = EnchantmentCategory.BREAKABLE;
    public String name = "";
    public int maxLevel = 1;
    public int minLevel = 1;
    public Rarity rarity = Rarity.COMMON;
    public boolean curse = false;
    public boolean tradeable = true;
    public boolean discoverable = true;
    public boolean treasureOnly = false;
    public Set<Enchantment> incompatible = new HashSet<>();

    /**
     * No red or gray styling for curses here, unlike Minecraft.
     */
    public Component m_44700_(int level) {
        if (level == 1 && maxLevel == 1) {
            return Component.m_237113_(name);
        }
        return Component.m_237113_(name + " " + (level >= 1 && level <= LEVELS.length ? LEVELS[level - 1] : level));
    }

    public int m_6586_() {
        return maxLevel;
    }

    public int m_44702_() {
        return minLevel;
    }

    public Rarity m_44699_() {
        return rarity;
    }

    public boolean m_6589_() {
        return curse;
    }

    public boolean m_6594_() {
        return tradeable;
    }

    public boolean m_6592_() {
        return discoverable;
    }

    public boolean m_6591_() {
        return treasureOnly;
    }

    public boolean m_44695_(Enchantment other) {
        return this != other && !incompatible.contains(other) && !other.incompatible.contains(this);
    }

    public enum Rarity {
        COMMON, UNCOMMON, RARE, VERY_RARE
    }
}
