// Stand-in for Minecraft's BuiltInRegistries (host, not rebuilt): the creative tab registry.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.CreativeModeTab;

public class BuiltInRegistries {
    public static final MappedRegistry<CreativeModeTab> f_279662_ = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
}
