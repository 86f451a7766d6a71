// Stand-in for Minecraft's Advancement (host, not rebuilt): plain data.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    public ResourceLocation id;
    public DisplayInfo display;
    public Map<String, Criterion> criteria = new LinkedHashMap<>();
    public Advancement parent;
    public String[][] requirements = new String[0][];
    public AdvancementRewards rewards = AdvancementRewards.f_9978_;
    public List<Advancement> children = new ArrayList<>();

    public Advancement(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation m_138327_() {
        return id;
    }

    public DisplayInfo m_138320_() {
        return display;
    }

    public Map<String, Criterion> m_138325_() {
        return criteria;
    }

    public Advancement m_138319_() {
        return parent;
    }

    public String[][] m_138329_() {
        return requirements;
    }

    public AdvancementRewards m_138321_() {
        return rewards;
    }

    public Iterable<Advancement> m_138322_() {
        return children;
    }
}
