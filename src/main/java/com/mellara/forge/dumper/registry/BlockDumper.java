/*
 * Turns every block in the Forge block registry into one JSON object each, and gives each block a
 * category string. getEntries copies the registry into an insertion-ordered map keyed by
 * ResourceLocation. serializeEntry builds the JSON for one id/block pair from the block and its
 * default state. getCategorizer hands out the single BlockCategorizer held in a field, which tries
 * class checks first, then substring checks on the registry path, then a last group of class
 * checks, and returns the first match. The dataset id and description are constant strings, and no
 * mutable state is shared between calls.
 */
package com.mellara.forge.dumper.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellara.common.categorize.Categorizer;
import com.mellara.forge.dumper.AbstractRegistryDumper;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.EnchantmentTableBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SculkBlock;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.SculkVeinBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WoolCarpetBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dumps all registered blocks (vanilla + modded).
 */
public class BlockDumper extends AbstractRegistryDumper<Block> {

    /**
     * Returned as-is by getKnownCategories, while categorize returns these names as separate
     * string literals, so renaming a category means changing both places. The same array object is
     * handed to every caller, so a caller that changes it changes it for all.
     */
    private static final String[] BLOCK_CATEGORIES = {
            "ore", "stone", "wood", "plant", "fluid", "redstone", "decoration",
            "utility", "light", "rail", "stairs_slabs", "glass", "wool_carpet",
            "concrete", "terracotta", "coral", "sculk", "misc"
    };

    /**
     * One categorizer per dumper is enough, because BlockCategorizer has no fields and can be
     * reused for every entry.
     */
    private final Categorizer<Block> categorizer = new BlockCategorizer();

    @Override
    public String getDatasetId() {
        return "registries/blocks";
    }

    @Override
    public String getDescription() {
        // The category list in this text is written separately from BLOCK_CATEGORIES and from
        // categorize, so it does not follow changes to either.
        return "All registered blocks (vanilla + modded) with properties and state info. "
                + "Categories: ore, stone, wood, plant, fluid, redstone, decoration, "
                + "utility, light, rail, stairs_slabs, glass, wool_carpet, concrete, "
                + "terracotta, coral, sculk, misc, uncategorized.";
    }

    @Override
    protected Map<ResourceLocation, Block> getEntries() {
        // A LinkedHashMap keeps the order in which the registry yields entries, so the output
        // follows registry iteration order; if two entries produced the same key, the later one
        // would replace the earlier.
        Map<ResourceLocation, Block> entries = new LinkedHashMap<>();
        for (var entry : ForgeRegistries.BLOCKS.getEntries()) {
            // The key comes from the registry entry's key rather than from the block, so
            // serializeEntry receives the id the registry files the block under.
            entries.put(entry.getKey().m_135782_(), entry.getValue());
        }
        return entries;
    }

    @Override
    protected JsonObject serializeEntry(ResourceLocation id, Block block) {
        JsonObject json = new JsonObject();
        // id, namespace and path are written first for every entry, and the path value is reused
        // as the display-name fallback below.
        json.addProperty("id", id.toString());
        json.addProperty("namespace", id.m_135827_());
        json.addProperty("path", id.m_135815_());

        // Display name
        try {
            // If building the name throws, display_name is still written, set to the path value,
            // so every returned object has this key.
            json.addProperty("display_name", block.m_49954_().getString());
        } catch (Exception e) {
            json.addProperty("display_name", id.m_135815_());
        }

        // Block properties from default state
        BlockState defaultState = block.m_49966_();
        // Hardness, blast resistance, requires_tool and has_collision are read with no try block,
        // so an exception from any of them leaves serializeEntry, unlike the guarded display name
        // and light emission.
        json.addProperty("hardness", block.m_155943_());
        json.addProperty("blast_resistance", block.m_7325_());
        json.addProperty("requires_tool", defaultState.m_60834_());
        json.addProperty("has_collision", defaultState.m_280555_());

        // Light emission
        try {
            // When this query throws, light_emission is left out of the object rather than given a
            // default, so readers of the output must treat the key as optional.
            json.addProperty("light_emission", defaultState.m_60791_());
        } catch (Exception e) {
            // Some blocks throw on light emission query
        }

        // Is air
        json.addProperty("is_air", defaultState.m_60795_());

        // Block class for additional context
        json.addProperty("block_class", block.getClass().getName());

        // Block state properties
        var stateProps = block.m_49965_().m_61092_();
        // block_state_properties is added only when the block has at least one state property; a
        // block with none has no such key at all, not an empty object.
        if (!stateProps.isEmpty()) {
            JsonObject props = new JsonObject();
            for (var prop : stateProps) {
                JsonArray values = new JsonArray();
                // Each value is stored through toString, so the array holds strings, in the order
                // the property yields its values.
                for (Object val : prop.m_6908_()) {
                    values.add(val.toString());
                }
                // The key is the property's m_61708_ value; a second property with the same key
                // would overwrite the first entry in props.
                props.add(prop.m_61708_(), values);
            }
            json.add("block_state_properties", props);
        }

        return json;
    }

    @Override
    protected Categorizer<Block> getCategorizer() {
        return categorizer;
    }

    /**
     * Has no state, so one instance serves every block. The first rule that matches returns, so
     * the order of the if statements decides every overlap.
     */
    private static class BlockCategorizer implements Categorizer<Block> {
        @Override
        public String categorize(Block block) {
            // SculkBlock is excluded here so that it reaches the sculk check further down, instead
            // of being labeled ore because of its DropExperienceBlock type.
            if (block instanceof DropExperienceBlock && !(block instanceof SculkBlock)) return "ore";
            // Class checks run before the name patterns, so a block such as stone_stairs returns
            // stairs_slabs here and never reaches the "stone" substring test.
            if (block instanceof StairBlock || block instanceof SlabBlock) return "stairs_slabs";
            if (block instanceof LiquidBlock) return "fluid";
            if (block instanceof BushBlock || block instanceof VineBlock
                    || block instanceof CropBlock || block instanceof StemBlock
                    || block instanceof SaplingBlock) return "plant";
            if (block instanceof RedStoneWireBlock || block instanceof RepeaterBlock
                    || block instanceof ComparatorBlock || block instanceof PistonBaseBlock
                    || block instanceof ObserverBlock || block instanceof LeverBlock
                    || block instanceof ButtonBlock || block instanceof PressurePlateBlock
                    || block instanceof TripWireHookBlock || block instanceof DaylightDetectorBlock
                    || block instanceof DropperBlock || block instanceof DispenserBlock
                    || block instanceof HopperBlock) return "redstone";
            if (block instanceof BaseRailBlock) return "rail";
            if (block instanceof GlassBlock || block instanceof StainedGlassBlock
                    || block instanceof StainedGlassPaneBlock || block instanceof IronBarsBlock) return "glass";
            if (block instanceof WoolCarpetBlock) return "wool_carpet";
            if (block instanceof TorchBlock || block instanceof LanternBlock
                    || block instanceof CandleBlock || block instanceof SeaPickleBlock
                    || block instanceof GlowLichenBlock) return "light";
            if (block instanceof SculkBlock || block instanceof SculkSensorBlock
                    || block instanceof SculkShriekerBlock
                    || block instanceof SculkVeinBlock) return "sculk";

            // Check by registry name patterns
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
            // A block with no registry key gets an empty path, which matches none of the substring
            // tests, so it can end only as utility or uncategorized.
            String path = id != null ? id.m_135815_() : "";
            // Substring tests run in order: a path holding both "ore" and "stone" returns ore,
            // while "cobblestone_wall" returns stone, since it contains "stone" and none of the
            // earlier words.
            if (path.contains("ore")) return "ore";
            if (path.contains("log") || path.contains("planks") || path.contains("wood")) return "wood";
            if (path.contains("stone") || path.contains("cobble") || path.contains("bricks")
                    || path.contains("deepslate") || path.contains("granite")
                    || path.contains("diorite") || path.contains("andesite")) return "stone";
            if (path.contains("concrete")) return "concrete";
            if (path.contains("terracotta")) return "terracotta";
            // Catches blocks that are not WoolCarpetBlock but whose path contains "wool" or
            // "carpet", so plain wool blocks also land in wool_carpet by name.
            if (path.contains("wool") || path.contains("carpet")) return "wool_carpet";
            if (path.contains("coral")) return "coral";

            // These utility class checks come after the name patterns, so a utility block whose
            // path contains one of the words above takes that word's category; for example, a
            // chest whose path contains "wood" returns wood.
            if (block instanceof CraftingTableBlock || block instanceof FurnaceBlock
                    || block instanceof AbstractFurnaceBlock || block instanceof AnvilBlock
                    || block instanceof EnchantmentTableBlock || block instanceof BrewingStandBlock
                    || block instanceof ChestBlock || block instanceof BarrelBlock
                    || block instanceof ShulkerBoxBlock || block instanceof BeaconBlock
                    || block instanceof BedBlock) return "utility";

            // Returned when no rule matches, including any block with no registry key that is not
            // one of the utility types.
            return "uncategorized";
        }

        @Override
        public String[] getKnownCategories() {
            // Returns the shared static array itself, not a copy.
            return BLOCK_CATEGORIES;
        }
    }
}
