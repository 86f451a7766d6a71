// Stand-in for Forge's Event (host, not rebuilt): base of every event type.
package net.minecraftforge.eventbus.api;

public class Event {
}
