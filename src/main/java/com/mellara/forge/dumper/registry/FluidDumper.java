/*
 * Turns every fluid in the Forge fluid registry into one JSON object each, with no category
 * assignment. getEntries copies the registry into an insertion-ordered map, and serializeEntry
 * builds one object per id/fluid pair from flags, Forge FluidType values, the bucket item id and
 * the block id. The FluidType, bucket and block sections each sit in their own try block, so a
 * failure in one drops only its keys while the rest of the object is still returned.
 */
package com.mellara.forge.dumper.registry;

import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered fluids (vanilla + modded).
 */
public class FluidDumper extends AbstractRegistryDumper<Fluid> {

    @Override
    public String getDatasetId() {
        return "registries/fluids";
    }

    @Override
    public String getDescription() {
        return "All registered fluids (vanilla + modded). No categorization beyond by_mod.";
    }

    @Override
    protected Map<ResourceLocation, Fluid> getEntries() {
        // A LinkedHashMap keeps the registry's iteration order in the output.
        Map<ResourceLocation, Fluid> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.FLUIDS.getEntries()) {
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, Fluid fluid) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());

        // Is this the source fluid?
        json.addProperty("is_source", fluid.m_7444_(fluid.m_76145_()));

        // Fluid class
        json.addProperty("fluid_class", fluid.getClass().getName());

        // Fluid type info (Forge-specific)
        try {
            // The four FluidType values share one try block: if a later getter throws, the values
            // already written stay and the rest are missing.
            FluidType type = fluid.getFluidType();
            json.addProperty("temperature", type.getTemperature());
            json.addProperty("density", type.getDensity());
            json.addProperty("viscosity", type.getViscosity());
            json.addProperty("lighter_than_air", type.isLighterThanAir());
        } catch (Exception e) {
            // Some fluids may not provide type info
        }

        // Bucket item
        try {
            // bucket_item is written only when the item has a key in the item registry; if it has
            // none, or the lookup throws, the key is absent.
            var bucketId = ForgeRegistries.ITEMS.getKey(fluid.m_6859_());
            if (bucketId != null) {
                json.addProperty("bucket_item", bucketId.toString());
            }
        } catch (Exception e) {
            // Some fluids have no bucket
        }

        // Associated block
        try {
            // The block is reached through the fluid's m_76145_ state, then m_76188_, then
            // m_60734_; a null key or an exception anywhere along that chain leaves block out.
            var blockState = fluid.m_76145_().m_76188_();
            var blockId = ForgeRegistries.BLOCKS.getKey(blockState.m_60734_());
            if (blockId != null) {
                json.addProperty("block", blockId.toString());
            }
        } catch (Exception e) {
            // Some fluids have no block
        }

        return json;
    }

    @Override
    protected Categorizer<Fluid> getCategorizer() {
        // Always null: unlike the block and entity dumpers, this dumper keeps no Categorizer
        // instance for fluids.
        return null;
    }
}
