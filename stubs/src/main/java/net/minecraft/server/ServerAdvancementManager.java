// Stand-in for Minecraft's ServerAdvancementManager (host, not rebuilt): the loaded advancements.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.advancements.Advancement;

public class ServerAdvancementManager {
    public List<Advancement> advancements = new ArrayList<>();

    public Collection<Advancement> m_136028_() {
        return advancements;
    }
}
