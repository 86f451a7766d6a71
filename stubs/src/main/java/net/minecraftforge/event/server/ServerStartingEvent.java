// Stand-in for Forge's ServerStartingEvent (host, not rebuilt): fired by the host's server lifecycle.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Carries no server here; Forge's event offers getServer.
 */
public class ServerStartingEvent extends Event {
}
