// Stand-in for Minecraft's PackRepository (host, not rebuilt): available and selected packs.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    public List<Pack> available = new ArrayList<>();
    public List<Pack> selected = new ArrayList<>();

    public Collection<Pack> m_10524_() {
        return selected;
    }

    public Collection<Pack> m_10519_() {
        return available;
    }
}
