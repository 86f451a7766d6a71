// Stand-in for Minecraft's EnchantmentTableBlock (host, not rebuilt): only tested with instanceof.
package net.minecraft.world.level.block;

public class EnchantmentTableBlock extends Block {}
