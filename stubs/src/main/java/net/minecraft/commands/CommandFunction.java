// Stand-in for Minecraft's CommandFunction (host, not rebuilt): the function reference an advancement reward holds.
package net.minecraft.commands;

import net.minecraft.resources.ResourceLocation;

public class CommandFunction {
    public static class CacheableFunction {
        private final ResourceLocation id;

        public CacheableFunction(ResourceLocation id) {
            this.id = id;
        }
    }
}
