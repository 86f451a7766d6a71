/*
 * Forge entry point for the mod. The constructor registers the COMMON config file, adds config
 * load and reload listeners to the mod bus, and puts command registration and three handler
 * objects on the Forge event bus. A reload of this mod's config clears the cached GameDataIndex,
 * so the next GameDataIndex.get builds a fresh one.
 */
package com.mellara;

import com.mellara.common.analysis.GameDataIndex;
import com.mellara.common.config.MellaRaConfig;
import com.mellara.forge.command.MellaRaCommands;
import com.mellara.forge.event.ReloadHandler;
import com.mellara.forge.event.ServerLifecycleHandler;
import com.mellara.forge.event.TickEventHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MellaRa.MOD_ID)
public class MellaRa {
    public static final String MOD_ID = "mellara";
    public static final String MOD_NAME = "Pack Master";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public MellaRa() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register config
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MellaRaConfig.SPEC, "mellara.toml");

        // Mod-bus lifecycle
        modBus.addListener(this::onConfigLoad);
        modBus.addListener(this::onConfigReload);

        // Forge event-bus (gameplay/server)
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);

        MinecraftForge.EVENT_BUS.register(new ServerLifecycleHandler());
        MinecraftForge.EVENT_BUS.register(new TickEventHandler());
        MinecraftForge.EVENT_BUS.register(new ReloadHandler());

        LOGGER.info("Pack Master initialized");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        // Command trees are built from the dispatcher and build context that each
        // RegisterCommandsEvent carries.
        MellaRaCommands.register(event.getDispatcher(), event.getBuildContext());
    }

    private void onConfigLoad(ModConfigEvent.Loading event) {
        // Compares by identity against this mod's spec, so events for any other config return here
        // and do nothing.
        if (event.getConfig().getSpec() != MellaRaConfig.SPEC) return;
        LOGGER.debug("Pack Master config loaded");
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() != MellaRaConfig.SPEC) return;

        LOGGER.info("Pack Master config reloaded — invalidating caches");
        // Clears the shared index and the ItemCategorizer cache; callers that already hold the old
        // index keep using it until they call get again.
        GameDataIndex.invalidate();

        // HTTP and lag ring buffer changes take effect on next server start
        LOGGER.info("HTTP and lag-ring-buffer changes take effect on next server restart");
    }
}
