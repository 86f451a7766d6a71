// Stand-in for Minecraft's AdvancementRewards (host, not rebuilt): fields the mod reads by reflection.
package net.minecraft.advancements;

import net.minecraft.commands.CommandFunction;
import net.minecraft.resources.ResourceLocation;

public class AdvancementRewards {
    public static final AdvancementRewards f_9978_ = new AdvancementRewards();

    public int experience;
    public ResourceLocation[] loot = new ResourceLocation[0];
    public ResourceLocation[] recipes = new ResourceLocation[0];
    public CommandFunction.CacheableFunction function;
}
