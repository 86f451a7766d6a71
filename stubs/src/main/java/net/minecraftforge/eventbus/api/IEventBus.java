// Stand-in for Forge's IEventBus (host, not rebuilt); post is the stand-in host's way to fire events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    void register(Object target);

    void post(Event event);
}
