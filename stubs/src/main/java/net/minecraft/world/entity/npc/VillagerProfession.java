// Stand-in for Minecraft's VillagerProfession (host, not rebuilt): a registry entry with no data the mod reads.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
}
