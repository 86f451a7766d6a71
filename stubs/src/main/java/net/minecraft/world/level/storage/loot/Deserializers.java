// Stand-in for Minecraft's loot Deserializers (host, not rebuilt): a Gson builder for loot tables.
package net.minecraft.world.level.storage.loot;

import com.google.gson.GsonBuilder;

public class Deserializers {
    /**
     * Returns a bare builder here; Minecraft's version registers the loot type adapters.
     */
    public static GsonBuilder m_78800_() {
        return new GsonBuilder();
    }
}
