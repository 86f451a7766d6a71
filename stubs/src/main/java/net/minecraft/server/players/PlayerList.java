// Stand-in for Minecraft's PlayerList (host, not rebuilt): the view distance.
package net.minecraft.server.players;

public class PlayerList {
    public int viewDistance = 10;

    public int m_11312_() {
        return viewDistance;
    }
}
