// Stand-in for Minecraft's CraftingTableBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class CraftingTableBlock extends Block {}
