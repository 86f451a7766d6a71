package com.mellara.forge.event;

import com.mellara.MellaRa;
import com.mellara.common.analysis.GameDataIndex;

import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Both handlers only drop the cached index. It is expected to rebuild from current data the next
 * time it is used.
 */
public class ReloadHandler {
    /**
     * Handle datapack sync.
     * Invalidate the game data index cache.
     */
    @SubscribeEvent
    public void onDatapackSync(OnDatapackSyncEvent event) {
        GameDataIndex.invalidate();
        MellaRa.LOGGER.info("GameDataIndex invalidated (datapack sync)");
    }

    /**
     * Handle tags updated.
     * Tags may have changed — invalidate the index.
     */
    @SubscribeEvent
    public void onTagsUpdated(TagsUpdatedEvent event) {
        // Tag changes can occur without a datapack sync, so this invalidates the index separately.
        GameDataIndex.invalidate();
    }
}
