// Stand-in for Minecraft's Item (host, not rebuilt): plain data for the mod's calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Edibility, like every property here, is a settable field; Minecraft's Item derives it from the
 * food properties given at construction.
 */
public class Item {
    public String name = "";
    public int maxStackSize = 64;
    public int maxDamage = 0;
    public boolean edible = false;
    public boolean fireResistant = false;
    public int enchantmentValue = 0;
    public Rarity rarity = Rarity.COMMON;
    public Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> attributeModifiers = new EnumMap<>(EquipmentSlot.class);

    public boolean m_41472_() {
        return edible;
    }

    public int m_41459_() {
        return maxStackSize;
    }

    public int m_41462_() {
        return maxDamage;
    }

    public boolean m_41475_() {
        return fireResistant;
    }

    public int m_6473_() {
        return enchantmentValue;
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return attributeModifiers.getOrDefault(slot, ImmutableMultimap.of());
    }
}
