// Stand-in for Forge's OnDatapackSyncEvent (host, not rebuilt): fired by the host's reload.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no player list or player here, unlike Forge's event.
 */
public class OnDatapackSyncEvent extends Event {
}
