// Stand-in for Minecraft's SerializationContext (host, not rebuilt): no state.
package net.minecraft.advancements.critereon;

public class SerializationContext {
}
