// Stand-in for Minecraft's CommandBuildContext (host, not rebuilt): a type only.
package net.minecraft.commands;

public interface CommandBuildContext {
}
