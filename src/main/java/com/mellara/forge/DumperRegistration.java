/*
 * Builds the dataset dumpers and hands each to DatasetRegistry in one fixed sequence when
 * registerAll runs. Fixed registry dumpers come first, then tag, recipe and loot, miscellaneous,
 * worldgen and the other dumpers. Generic dumpers are configured here rather than in their own
 * classes. Three TagDumper instances each get a dataset id, a description, a Forge registry and a
 * function that looks up an element's key in that same registry. Four DataDrivenRegistryDumper
 * instances each get an id, a description, a Registries key and a static field from the element
 * class.
 */
package com.mellara.forge;

import com.mellara.common.dump.DatasetRegistry;
import com.mellara.forge.dumper.DataDrivenRegistryDumper;
import com.mellara.forge.dumper.loot.LootTableDumper;
import com.mellara.forge.dumper.misc.AdvancementDumper;
import com.mellara.forge.dumper.misc.AttributeDumper;
import com.mellara.forge.dumper.misc.BiomeDumper;
import com.mellara.forge.dumper.misc.BrewingRecipeDumper;
import com.mellara.forge.dumper.misc.CreativeTabDumper;
import com.mellara.forge.dumper.misc.DataPackDumper;
import com.mellara.forge.dumper.misc.DimensionDumper;
import com.mellara.forge.dumper.misc.EnchantmentDumper;
import com.mellara.forge.dumper.misc.GameRuleDumper;
import com.mellara.forge.dumper.misc.MobEffectDumper;
import com.mellara.forge.dumper.misc.PaintingVariantDumper;
import com.mellara.forge.dumper.misc.SoundEventDumper;
import com.mellara.forge.dumper.misc.SpawnEggDumper;
import com.mellara.forge.dumper.recipe.RecipeDumper;
import com.mellara.forge.dumper.registry.BlockDumper;
import com.mellara.forge.dumper.registry.EntityDumper;
import com.mellara.forge.dumper.registry.FluidDumper;
import com.mellara.forge.dumper.registry.ItemDumper;
import com.mellara.forge.dumper.registry.MobDumper;
import com.mellara.forge.dumper.tag.TagDumper;
import com.mellara.forge.dumper.trade.VillagerTradeDumper;
import com.mellara.forge.dumper.worldgen.WorldgenDumper;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ChatType;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Central registration for all dataset dumpers.
 */
public final class DumperRegistration {

    private DumperRegistration() {
    }

    /**
     * DatasetRegistry receives the dumpers in the order written here, and whether that shapes
     * output order depends on that registry; each call constructs new instances.
     */
    public static void registerAll() {
        // Registry dumpers
        DatasetRegistry.register(new ItemDumper());
        DatasetRegistry.register(new BlockDumper());
        DatasetRegistry.register(new EntityDumper());
        DatasetRegistry.register(new MobDumper());
        DatasetRegistry.register(new FluidDumper());

        // Tag dumpers
        DatasetRegistry.register(new TagDumper<>(
                "tags/items",
                "Item tags (vanilla + forge + modded)",
                ForgeRegistries.ITEMS,
                item -> ForgeRegistries.ITEMS.getKey(item)));
        // The key function queries the same registry passed as the third argument, so each block
        // is named by its id in ForgeRegistries.BLOCKS; an element absent from it gets whatever
        // getKey returns.
        DatasetRegistry.register(new TagDumper<>(
                "tags/blocks",
                "Block tags (vanilla + forge + modded)",
                ForgeRegistries.BLOCKS,
                block -> ForgeRegistries.BLOCKS.getKey(block)));
        // Entity tags follow the same pattern with ForgeRegistries.ENTITY_TYPES, and the tags/
        // prefix groups the three tag dataset ids together.
        DatasetRegistry.register(new TagDumper<>(
                "tags/entities",
                "Entity type tags",
                ForgeRegistries.ENTITY_TYPES,
                entityType -> ForgeRegistries.ENTITY_TYPES.getKey(entityType)));

        // Recipe and loot
        DatasetRegistry.register(new RecipeDumper());
        // Recipes and loot tables come from dedicated dumpers built with no arguments, unlike the
        // tag and data-driven dumpers configured in this file.
        DatasetRegistry.register(new LootTableDumper());

        // Miscellaneous
        DatasetRegistry.register(new EnchantmentDumper());
        DatasetRegistry.register(new MobEffectDumper());
        DatasetRegistry.register(new AttributeDumper());
        DatasetRegistry.register(new SoundEventDumper());

        // Worldgen
        DatasetRegistry.register(new BiomeDumper());
        DatasetRegistry.register(new DimensionDumper());

        // Advancements
        DatasetRegistry.register(new AdvancementDumper());

        // Villager trades
        DatasetRegistry.register(new VillagerTradeDumper());

        // Spawn eggs
        DatasetRegistry.register(new SpawnEggDumper());

        // Data-driven worldgen registries
        DatasetRegistry.register(new WorldgenDumper(WorldgenDumper.WorldgenType.CONFIGURED_FEATURES));
        // Like the line above, this WorldgenDumper differs only in its WorldgenType constant; the
        // three constants give configured features, placed features and structures.
        DatasetRegistry.register(new WorldgenDumper(WorldgenDumper.WorldgenType.PLACED_FEATURES));
        DatasetRegistry.register(new WorldgenDumper(WorldgenDumper.WorldgenType.STRUCTURES));

        // Game rules
        DatasetRegistry.register(new GameRuleDumper());

        // Brewing recipes
        DatasetRegistry.register(new BrewingRecipeDumper());

        // Creative tabs
        DatasetRegistry.register(new CreativeTabDumper());

        // Datapacks
        DatasetRegistry.register(new DataPackDumper());

        // Painting variants
        DatasetRegistry.register(new PaintingVariantDumper());

        // Data-driven registries
        DatasetRegistry.register(new DataDrivenRegistryDumper<>(
                "damage_types",
                "All damage types with scaling, exhaustion, and effects (1.20+ data-driven).",
                Registries.f_268580_,
                DamageType.f_268510_
        ));
        // Each DataDrivenRegistryDumper pairs an id and description with a Registries key and a
        // static field from the element class, here TrimPattern; the descriptions state what each
        // dataset is meant to contain.
        DatasetRegistry.register(new DataDrivenRegistryDumper<>(
                "trim_patterns",
                "All armor trim patterns with template items and asset IDs.",
                Registries.f_266063_,
                TrimPattern.f_266050_
        ));
        DatasetRegistry.register(new DataDrivenRegistryDumper<>(
                "trim_materials",
                "All armor trim materials with ingredients and model indices.",
                Registries.f_266076_,
                TrimMaterial.f_266095_
        ));
        // Chat types close the sequence, so they are the last dataset that DatasetRegistry
        // receives from this method.
        DatasetRegistry.register(new DataDrivenRegistryDumper<>(
                "chat_types",
                "Data-driven chat type registry: decoration, narration, and style per type.",
                Registries.f_256873_,
                ChatType.f_237005_
        ));
    }
}
