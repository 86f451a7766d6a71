package com.mellara.common.audit;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared state handed to every auditor during one run: the game directory and the item registry.
 */
public class AuditContext {

    private final Path gameDir;

    public AuditContext(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Game directory; auditors resolve {@code config/...} and {@code kubejs/...} under it. */
    public Path getGameDir() { return gameDir; }

    /** True only for an id registered in the item registry; malformed text gives false. */
    public boolean isValidItem(String id) {
        // tryParse returns null instead of throwing; an id without a namespace means minecraft.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // The check uses the parsed id, so text with and without the default namespace finds the
        // same registry key.
        return rl != null && ForgeRegistries.ITEMS.getKeys().contains(rl);
    }
}
