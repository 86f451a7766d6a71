package com.mellara.forge.event;

import com.mellara.common.config.MellaRaConfig;
import com.mellara.common.lag.LagSessionManager;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TickEventHandler {

    /**
     * Standard dev-mode tick listener for LagSessionManager.
     * Active ONLY when dev_mode=true AND allow_lag_commands=true.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Guard: only active in dev mode with lag commands enabled
        if (!MellaRaConfig.DEV_MODE.get() || !MellaRaConfig.ALLOW_LAG_COMMANDS.get()) {
            return;
        }

        LagSessionManager mgr = LagSessionManager.getInstance();
        // The manager exists only between server start and stop, so ticks outside that window are
        // ignored.
        if (mgr == null) return;

        // START and END are paired so the manager can measure each tick's duration. Any other
        // phase is ignored.
        if (event.phase == TickEvent.Phase.START) {
            mgr.onServerTickStart();
        } else if (event.phase == TickEvent.Phase.END) {
            MinecraftServer server = event.getServer();
            mgr.onServerTickEnd(server);
        }
    }
}
