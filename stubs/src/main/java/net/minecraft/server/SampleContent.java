// Stand-in's sample game content (host, not rebuilt): a small "vanilla" plus one sample mod, for every dataset and analysis.
package net.minecraft.server;

import com.google.common.collect.ImmutableMultimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.advancements.FrameType;
import net.minecraft.advancements.critereon.SerializationContext;
import net.minecraft.commands.CommandFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.SimpleRegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BaseRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.AmbientAdditionsSettings;
import net.minecraft.world.level.biome.AmbientMoodSettings;
import net.minecraft.world.level.biome.AmbientParticleSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** Static registries are filled once per JVM (class initialisation); {@link #build} fills each server. */
public final class SampleContent {
    private static final GameRules.Key<GameRules.BooleanValue> KEEP_INVENTORY;

    static {
        ModList.get().addMod("minecraft", "1.20.1");
        ModList.get().addMod("forge", "47.4.0");
        ModList.get().addMod("samplemod", "0.0NONE");

        for (String type : List.of("crafting", "smelting", "blasting", "stonecutting", "smithing")) {
            ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation(type), RecipeType.simple("minecraft:" + type));
        }

        RangedAttribute maxHealth = attribute("minecraft:generic.max_health", 20, 1, 1024, true);
        RangedAttribute attackDamage = attribute("minecraft:generic.attack_damage", 2, 0, 2048, false);
        RangedAttribute movementSpeed = attribute("minecraft:generic.movement_speed", 0.7, 0, 1024, true);
        RangedAttribute armor = attribute("minecraft:generic.armor", 0, 0, 30, true);

        Block air = block("minecraft:air", new Block(), 0);
        air.defaultState.air = true;
        air.defaultState.blocksMotion = false;
        block("minecraft:stone", new Block(), 1.5F).defaultState.requiresCorrectToolForDrops = true;
        block("minecraft:cobblestone", new Block(), 2);
        block("minecraft:oak_log", new Block(), 2, Property.of("axis", List.of("x", "y", "z")));
        block("minecraft:oak_planks", new Block(), 2);
        block("minecraft:stone_slab", new SlabBlock(), 2, Property.of("type", List.of("top", "bottom", "double")),
                Property.of("waterlogged", List.of(true, false)));
        Block torch = block("minecraft:torch", new TorchBlock(), 0);
        torch.defaultState.lightEmission = 14;
        torch.defaultState.blocksMotion = false;
        block("minecraft:chest", new ChestBlock(), 2.5F, Property.of("facing", List.of("north", "south", "west", "east")));
        block("minecraft:furnace", new FurnaceBlock(), 3.5F, Property.of("lit", List.of(true, false)));
        Block water = block("minecraft:water", new LiquidBlock(), 100);
        Block lava = block("minecraft:lava", new LiquidBlock(), 100);
        lava.defaultState.lightEmission = 15;
        block("minecraft:iron_ore", new DropExperienceBlock(), 3).defaultState.requiresCorrectToolForDrops = true;
        block("samplemod:ruby_ore", new DropExperienceBlock(), 3).defaultState.requiresCorrectToolForDrops = true;

        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("chest"), new BlockEntityType<>());
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("furnace"), new BlockEntityType<>());

        EntityType<?> zombie = entity("minecraft:zombie", MobCategory.MONSTER, 0.6F, 1.95F);
        EntityType<?> cow = entity("minecraft:cow", MobCategory.CREATURE, 0.9F, 1.4F);
        EntityType<?> ironGolem = entity("minecraft:iron_golem", MobCategory.MISC, 1.4F, 2.7F);
        EntityType<?> arrow = entity("minecraft:arrow", MobCategory.MISC, 0.5F, 0.5F);
        EntityType<?> player = entity("minecraft:player", MobCategory.MISC, 0.6F, 1.8F);
        player.summonable = false;
        player.serializable = false;
        EntityType<?> glowshroom = entity("samplemod:glowshroom", MobCategory.CREATURE, 0.8F, 1.2F);
        EntityType<?> rubyGolem = entity("samplemod:ruby_golem", MobCategory.MONSTER, 1.2F, 2.4F);
        rubyGolem.fireImmune = true;
        DefaultAttributes.SUPPLIERS.put(zombie, attributes(Map.of(maxHealth, 20.0, attackDamage, 3.0, movementSpeed, 0.23)));
        DefaultAttributes.SUPPLIERS.put(cow, attributes(Map.of(maxHealth, 10.0, movementSpeed, 0.2)));
        DefaultAttributes.SUPPLIERS.put(ironGolem, attributes(Map.of(maxHealth, 100.0, attackDamage, 15.0, movementSpeed, 0.25)));
        DefaultAttributes.SUPPLIERS.put(glowshroom, attributes(Map.of(maxHealth, 8.0, movementSpeed, 0.2)));
        DefaultAttributes.SUPPLIERS.put(rubyGolem, attributes(Map.of(maxHealth, 60.0, attackDamage, 8.0, armor, 10.0)));

        for (String id : List.of("minecraft:stone", "minecraft:cobblestone", "minecraft:oak_log", "minecraft:oak_planks",
                "minecraft:stone_slab", "minecraft:torch", "minecraft:chest", "minecraft:furnace", "minecraft:nether_wart",
                "samplemod:ruby_ore")) {
            item(id, new BlockItem());
        }
        for (String id : List.of("minecraft:stick", "minecraft:coal", "minecraft:raw_iron", "minecraft:iron_ingot",
                "minecraft:diamond", "minecraft:netherite_ingot", "minecraft:emerald", "minecraft:sugar", "minecraft:gunpowder",
                "minecraft:netherite_upgrade_smithing_template", "minecraft:coast_armor_trim_smithing_template", "samplemod:ruby")) {
            item(id, new Item());
        }
        item("minecraft:apple", new Item()).edible = true;
        item("minecraft:potion", new PotionItem()).maxStackSize = 1;
        item("minecraft:splash_potion", new ThrowablePotionItem()).maxStackSize = 1;
        water.name = "Water";
        ForgeRegistries.FLUIDS.register(new ResourceLocation("water"), fluid(water, item("minecraft:water_bucket", new BucketItem()), true));
        ForgeRegistries.FLUIDS.register(new ResourceLocation("flowing_water"), fluid(water, null, false));
        Fluid lavaFluid = fluid(lava, item("minecraft:lava_bucket", new BucketItem()), true);
        lavaFluid.fluidType.temperature = 1300;
        lavaFluid.fluidType.density = 3000;
        lavaFluid.fluidType.viscosity = 6000;
        ForgeRegistries.FLUIDS.register(new ResourceLocation("lava"), lavaFluid);
        ForgeRegistries.ITEMS.getValue(new ResourceLocation("netherite_ingot")).fireResistant = true;
        ForgeRegistries.ITEMS.getValue(new ResourceLocation("coast_armor_trim_smithing_template")).rarity = Rarity.UNCOMMON;

        sword("minecraft:iron_sword", tier(2, 250, 6, 2, 14, "minecraft:iron_ingot"), 5, attackDamage);
        sword("minecraft:diamond_sword", tier(3, 1561, 8, 3, 10, "minecraft:diamond"), 6, attackDamage);
        sword("minecraft:netherite_sword", tier(4, 2031, 9, 4, 15, "minecraft:netherite_ingot"), 7, attackDamage).fireResistant = true;
        sword("samplemod:ruby_sword", tier(3, 900, 7, 2.5F, 18, "samplemod:ruby"), 6, attackDamage).rarity = Rarity.RARE;
        ArmorItem chestplate = item("minecraft:iron_chestplate", new ArmorItem());
        chestplate.maxStackSize = 1;
        chestplate.maxDamage = 240;
        chestplate.defense = 6;
        chestplate.material = new ArmorMaterial() {
            @Override
            public float m_6649_() { return 0; }
            @Override
            public String m_6082_() { return "iron"; }
        };
        // Only the armor modifier is set; vanilla armor items also carry an armor-toughness
        // modifier, 0 for iron.
        chestplate.attributeModifiers.put(EquipmentSlot.CHEST, ImmutableMultimap.of(armor, modifier(6)));
        item("minecraft:zombie_spawn_egg", new SpawnEggItem(zombie, 44975, 7969893));
        item("minecraft:cow_spawn_egg", new SpawnEggItem(cow, 4470310, 10592673));
        item("minecraft:iron_golem_spawn_egg", new SpawnEggItem(ironGolem, 14405058, 7643954));
        item("samplemod:glowshroom_spawn_egg", new SpawnEggItem(glowshroom, 0x6A1B9A, 0x80FFEA));

        tag(ForgeRegistries.ITEMS, "forge:ingots", "minecraft:iron_ingot", "minecraft:netherite_ingot");
        tag(ForgeRegistries.ITEMS, "forge:gems", "minecraft:diamond", "minecraft:emerald", "samplemod:ruby");
        tag(ForgeRegistries.ITEMS, "forge:raw_materials", "minecraft:raw_iron");
        tag(ForgeRegistries.ITEMS, "minecraft:planks", "minecraft:oak_planks");
        tag(ForgeRegistries.ITEMS, "minecraft:logs", "minecraft:oak_log");
        tag(ForgeRegistries.ITEMS, "minecraft:trim_materials", "minecraft:iron_ingot", "minecraft:diamond");
        tag(ForgeRegistries.ITEMS, "minecraft:trimmable_armor", "minecraft:iron_chestplate");
        tag(ForgeRegistries.BLOCKS, "minecraft:base_stone_overworld", "minecraft:stone");
        tag(ForgeRegistries.BLOCKS, "minecraft:mineable/pickaxe", "minecraft:stone", "minecraft:cobblestone",
                "minecraft:stone_slab", "minecraft:furnace", "samplemod:ruby_ore");
        tag(ForgeRegistries.BLOCKS, "forge:ores", "samplemod:ruby_ore");
        tag(ForgeRegistries.ENTITY_TYPES, "minecraft:arrows", "minecraft:arrow");
        tag(ForgeRegistries.ENTITY_TYPES, "minecraft:fall_damage_immune", "minecraft:iron_golem");
        tag(ForgeRegistries.ENTITY_TYPES, "samplemod:ruby_creatures", "samplemod:glowshroom", "samplemod:ruby_golem");

        Enchantment sharpness = enchantment("minecraft:sharpness", EnchantmentCategory.WEAPON, 5, Enchantment.Rarity.COMMON);
        Enchantment smite = enchantment("minecraft:smite", EnchantmentCategory.WEAPON, 5, Enchantment.Rarity.UNCOMMON);
        enchantment("minecraft:efficiency", EnchantmentCategory.DIGGER, 5, Enchantment.Rarity.COMMON);
        enchantment("minecraft:mending", EnchantmentCategory.BREAKABLE, 1, Enchantment.Rarity.RARE).treasureOnly = true;
        Enchantment binding = enchantment("minecraft:binding_curse", EnchantmentCategory.WEARABLE, 1, Enchantment.Rarity.VERY_RARE);
        binding.name = "Curse of Binding";
        binding.curse = true;
        binding.treasureOnly = true;
        Enchantment rubyEdge = enchantment("samplemod:ruby_edge", EnchantmentCategory.WEAPON, 3, Enchantment.Rarity.RARE);
        sharpness.incompatible.add(smite);
        rubyEdge.incompatible.add(sharpness);

        effect("minecraft:speed", MobEffectCategory.BENEFICIAL, 3402751, false);
        effect("minecraft:poison", MobEffectCategory.HARMFUL, 8889187, false);
        effect("minecraft:instant_health", MobEffectCategory.BENEFICIAL, 16262179, true);
        effect("samplemod:ruby_glow", MobEffectCategory.NEUTRAL, 0xE0115F, false);

        for (String id : List.of("minecraft:ambient.cave", "minecraft:music.game", "minecraft:ambient.nether_wastes.loop",
                "minecraft:ambient.nether_wastes.additions", "minecraft:entity.zombie.ambient", "samplemod:block.ruby_ore.chime")) {
            ForgeRegistries.SOUND_EVENTS.register(new ResourceLocation(id), new SoundEvent(new ResourceLocation(id)));
        }
        ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("samplemod:block.ruby_ore.chime")).fixedRange = 8.0F;

        painting("minecraft:kebab", 16, 16);
        painting("minecraft:skeleton", 64, 48);
        painting("samplemod:ruby_vista", 32, 16);

        Potion waterPotion = ForgeRegistries.POTIONS.register(new ResourceLocation("water"), new Potion());
        Potion awkward = ForgeRegistries.POTIONS.register(new ResourceLocation("awkward"), new Potion());
        Potion swiftness = ForgeRegistries.POTIONS.register(new ResourceLocation("swiftness"), new Potion());
        PotionBrewing.POTION_MIXES.add(mix(waterPotion, "minecraft:nether_wart", awkward));
        PotionBrewing.POTION_MIXES.add(mix(awkward, "minecraft:sugar", swiftness));
        PotionBrewing.CONTAINER_MIXES.add(mix(ForgeRegistries.ITEMS.getValue(new ResourceLocation("potion")), "minecraft:gunpowder",
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("splash_potion"))));

        VillagerProfession farmer = ForgeRegistries.VILLAGER_PROFESSIONS.register(new ResourceLocation("farmer"), new VillagerProfession());
        VillagerProfession toolsmith = ForgeRegistries.VILLAGER_PROFESSIONS.register(new ResourceLocation("toolsmith"), new VillagerProfession());
        VillagerTrades.f_35627_.put(farmer, levels(
                new VillagerTrades.ItemListing[] {trade("minecraft:sugar", 20, "minecraft:emerald", 1)},
                new VillagerTrades.ItemListing[] {trade("minecraft:emerald", 1, "minecraft:apple", 4)}));
        VillagerTrades.f_35627_.put(toolsmith, levels(
                new VillagerTrades.ItemListing[] {trade("minecraft:coal", 15, "minecraft:emerald", 1)},
                new VillagerTrades.ItemListing[] {trade("minecraft:emerald", 3, "minecraft:iron_sword", 1)}));
        VillagerTrades.f_35628_.putAll(levels(
                new VillagerTrades.ItemListing[] {trade("minecraft:emerald", 1, "minecraft:nether_wart", 2)},
                new VillagerTrades.ItemListing[] {trade("minecraft:emerald", 5, "samplemod:ruby", 1)}));

        tab("minecraft:building_blocks", "minecraft:stone", "minecraft:stone", "minecraft:cobblestone", "minecraft:oak_log",
                "minecraft:oak_planks", "minecraft:stone_slab");
        tab("minecraft:combat", "minecraft:iron_sword", "minecraft:iron_sword", "minecraft:diamond_sword",
                "minecraft:netherite_sword", "minecraft:iron_chestplate");
        tab("samplemod:rubies", "samplemod:ruby", "samplemod:ruby", "samplemod:ruby_ore", "samplemod:ruby_sword",
                "samplemod:glowshroom_spawn_egg");

        GameRules.register("doDaylightCycle", GameRules.Category.UPDATES, new GameRules.Type<>(() -> new GameRules.BooleanValue(true)));
        KEEP_INVENTORY = GameRules.register("keepInventory", GameRules.Category.PLAYER, new GameRules.Type<>(() -> new GameRules.BooleanValue(false)));
        GameRules.register("randomTickSpeed", GameRules.Category.UPDATES, new GameRules.Type<>(() -> new GameRules.IntegerValue(3)));
        GameRules.register("maxEntityCramming", GameRules.Category.MOBS, new GameRules.Type<>(() -> new GameRules.IntegerValue(24)));
    }

    private SampleContent() {
    }

    /** Fills a new server: data-driven registries, recipes, advancements, loot tables, packs and two loaded levels. */
    public static void build(MinecraftServer server) {
        SimpleRegistryAccess access = new SimpleRegistryAccess();
        server.registryAccess = access;

        MappedRegistry<DamageType> damageTypes = registry(access, Registries.f_268580_);
        damageType(damageTypes, "minecraft:generic", "generic", 0.0F, "hurt");
        damageType(damageTypes, "minecraft:in_fire", "inFire", 0.1F, "burning");
        damageType(damageTypes, "samplemod:ruby_shard", "rubyShard", 0.1F, "hurt");

        MappedRegistry<TrimPattern> patterns = registry(access, Registries.f_266063_);
        for (String id : List.of("minecraft:coast", "minecraft:sentry")) {
            TrimPattern pattern = patterns.register(new ResourceLocation(id), new TrimPattern());
            pattern.assetId = new ResourceLocation(id);
            pattern.templateItem = new ResourceLocation(id + "_armor_trim_smithing_template");
            pattern.description = title(id) + " Armor Trim";
        }
        MappedRegistry<TrimMaterial> materials = registry(access, Registries.f_266076_);
        trimMaterial(materials, "minecraft:iron", "minecraft:iron_ingot", 0.2F);
        trimMaterial(materials, "minecraft:diamond", "minecraft:diamond", 0.8F);

        MappedRegistry<ChatType> chatTypes = registry(access, Registries.f_256873_);
        chatTypes.register(new ResourceLocation("chat"), new ChatType());
        ChatType say = chatTypes.register(new ResourceLocation("say_command"), new ChatType());
        say.translationKey = "chat.type.announcement";
        say.narrationKey = "chat.type.text.narrate";

        MappedRegistry<ConfiguredFeature<?, ?>> configured = registry(access, Registries.f_256911_);
        configured.register(new ResourceLocation("ore_iron"), configuredFeature("minecraft:ore", "minecraft:iron_ore", 9));
        configured.register(new ResourceLocation("samplemod:ore_ruby"), configuredFeature("minecraft:ore", "samplemod:ruby_ore", 4));
        MappedRegistry<PlacedFeature> placed = registry(access, Registries.f_256988_);
        placed.register(new ResourceLocation("ore_iron_middle"), placedFeature("minecraft:ore_iron", "count 10", "height_range -24..56"));
        placed.register(new ResourceLocation("samplemod:ore_ruby"), placedFeature("samplemod:ore_ruby", "count 2", "height_range -64..16"));
        MappedRegistry<Structure> structures = registry(access, Registries.f_256944_);
        structures.register(new ResourceLocation("village_plains"), new Structure());
        Structure fortress = structures.register(new ResourceLocation("fortress"), new Structure());
        fortress.type = "minecraft:fortress";
        fortress.biomes = "#minecraft:has_structure/nether_fortress";
        fortress.step = "underground_decoration";
        fortress.spawnOverrides = List.of("monster: minecraft:zombie");

        MappedRegistry<Biome> biomes = registry(access, Registries.f_256952_);
        Biome plains = biomes.register(new ResourceLocation("plains"), new Biome());
        plains.specialEffects.ambientMoodSettings = Optional.of(new AmbientMoodSettings(sound("minecraft:ambient.cave")));
        plains.specialEffects.backgroundMusic = Optional.of(new Music(sound("minecraft:music.game")));
        // Vanilla plains spawn cows with weight 8; the 10 here differs.
        spawns(plains, MobCategory.CREATURE, "minecraft:cow", 10, 4, 4);
        spawns(plains, MobCategory.MONSTER, "minecraft:zombie", 95, 4, 4);
        Biome wastes = biomes.register(new ResourceLocation("nether_wastes"), new Biome());
        wastes.hasPrecipitation = false;
        wastes.temperature = 2.0F;
        wastes.downfall = 0.0F;
        wastes.specialEffects.fogColor = 3344392;
        wastes.specialEffects.ambientLoopSoundEvent = Optional.of(sound("minecraft:ambient.nether_wastes.loop"));
        wastes.specialEffects.ambientAdditionsSettings = Optional.of(
                new AmbientAdditionsSettings(sound("minecraft:ambient.nether_wastes.additions"), 0.0111));
        spawns(wastes, MobCategory.MONSTER, "samplemod:ruby_golem", 20, 1, 2);
        Biome grove = biomes.register(new ResourceLocation("samplemod:ruby_grove"), new Biome());
        grove.specialEffects.grassColorOverride = Optional.of(0xB03A48);
        grove.specialEffects.ambientParticleSettings = Optional.of(new AmbientParticleSettings(
                ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("spore_blossom_air"), new ParticleType<>()), 0.01F));
        spawns(grove, MobCategory.CREATURE, "samplemod:glowshroom", 8, 1, 3);

        ShapelessRecipe planks = recipe(server, new ShapelessRecipe(), "minecraft:oak_planks", "crafting", "minecraft:oak_planks", 4,
                ingredient("minecraft:oak_log"));
        planks.group = "planks";
        ShapedRecipe stick = recipe(server, new ShapedRecipe(), "minecraft:stick", "crafting", "minecraft:stick", 4,
                ingredient("minecraft:oak_planks"), ingredient("minecraft:oak_planks"));
        stick.width = 1;
        stick.height = 2;
        ShapedRecipe torch = recipe(server, new ShapedRecipe(), "minecraft:torch", "crafting", "minecraft:torch", 4,
                ingredient("minecraft:coal"), ingredient("minecraft:stick"));
        torch.width = 1;
        torch.height = 2;
        ShapedRecipe ironSword = recipe(server, new ShapedRecipe(), "minecraft:iron_sword", "crafting", "minecraft:iron_sword", 1,
                ingredient("minecraft:iron_ingot"), ingredient("minecraft:iron_ingot"), ingredient("minecraft:stick"));
        ironSword.width = 1;
        ironSword.height = 3;
        ShapedRecipe rubySword = recipe(server, new ShapedRecipe(), "samplemod:ruby_sword", "crafting", "samplemod:ruby_sword", 1,
                ingredient("samplemod:ruby"), ingredient("samplemod:ruby"), ingredient("minecraft:stick"));
        rubySword.width = 1;
        rubySword.height = 3;
        recipe(server, new AbstractCookingRecipe() {
        }, "minecraft:iron_ingot_from_smelting_raw_iron", "smelting", "minecraft:iron_ingot", 1, ingredient("minecraft:raw_iron"))
                .experience = 0.7F;
        AbstractCookingRecipe blasting = recipe(server, new AbstractCookingRecipe() {
        }, "minecraft:iron_ingot_from_blasting_raw_iron", "blasting", "minecraft:iron_ingot", 1, ingredient("minecraft:raw_iron"));
        blasting.cookingTime = 100;
        blasting.experience = 0.7F;
        recipe(server, new StonecutterRecipe(), "minecraft:stone_slab_from_stone_stonecutting", "stonecutting", "minecraft:stone_slab", 2,
                ingredient("minecraft:stone"));
        SmithingTransformRecipe netherite = recipe(server, new SmithingTransformRecipe(), "minecraft:netherite_sword_smithing",
                "smithing", "minecraft:netherite_sword", 1);
        netherite.template = ingredient("minecraft:netherite_upgrade_smithing_template");
        netherite.base = ingredient("minecraft:diamond_sword");
        netherite.addition = ingredient("minecraft:netherite_ingot");
        SmithingTrimRecipe trim = recipe(server, new SmithingTrimRecipe(), "minecraft:coast_armor_trim_smithing_template_smithing_trim",
                "smithing", null, 0);
        trim.template = ingredient("minecraft:coast_armor_trim_smithing_template");
        trim.base = ingredient("minecraft:iron_chestplate");
        trim.addition = ingredient("minecraft:iron_ingot", "minecraft:diamond");

        // Vanilla's root advancement shows a grass block and is earned by holding a crafting
        // table; here the icon is stone and the criterion checks for a chest.
        Advancement root = advancement(server, "minecraft:story/root", "Minecraft", "The heart and story of the game",
                "minecraft:stone", "crafting_table", "minecraft:inventory_changed", "{\"items\":[{\"items\":[\"minecraft:chest\"]}]}");
        root.display.background = new ResourceLocation("textures/gui/advancements/backgrounds/stone.png");
        root.display.showToast = false;
        root.display.announceChat = false;
        Advancement smelt = advancement(server, "minecraft:story/smelt_iron", "Acquire Hardware", "Smelt an Iron Ingot",
                "minecraft:iron_ingot", "iron", "minecraft:inventory_changed", "{\"items\":[{\"items\":[\"minecraft:iron_ingot\"]}]}");
        smelt.parent = root;
        root.children.add(smelt);
        Advancement ruby = advancement(server, "samplemod:find_ruby", "Ruby Hunter", "Mine a ruby ore",
                "samplemod:ruby", "ruby", "minecraft:inventory_changed", "{\"items\":[{\"items\":[\"samplemod:ruby\"]}]}");
        ruby.display.frame = FrameType.GOAL;
        AdvancementRewards rewards = new AdvancementRewards();
        rewards.experience = 50;
        rewards.loot = new ResourceLocation[] {new ResourceLocation("samplemod:blocks/ruby_ore")};
        rewards.recipes = new ResourceLocation[] {new ResourceLocation("samplemod:ruby_sword")};
        rewards.function = new CommandFunction.CacheableFunction(new ResourceLocation("samplemod:reward_ruby"));
        ruby.rewards = rewards;
        Advancement recipeUnlock = advancement(server, "minecraft:recipes/combat/iron_sword", null, null, null,
                "has_iron_ingot", "minecraft:inventory_changed", "{\"items\":[{\"items\":[\"minecraft:iron_ingot\"]}]}");
        recipeUnlock.criteria.put("has_the_recipe", criterion("minecraft:recipe_unlocked", "{\"recipe\":\"minecraft:iron_sword\"}"));
        recipeUnlock.requirements = new String[][] {{"has_iron_ingot", "has_the_recipe"}};
        AdvancementRewards unlock = new AdvancementRewards();
        unlock.recipes = new ResourceLocation[] {new ResourceLocation("iron_sword")};
        recipeUnlock.rewards = unlock;

        lootTable(server, "minecraft:blocks/stone", "block", "minecraft:cobblestone");
        lootTable(server, "minecraft:entities/zombie", "entity", "minecraft:apple");
        lootTable(server, "minecraft:chests/simple_dungeon", "chest", "minecraft:iron_ingot");
        lootTable(server, "minecraft:gameplay/fishing", "fishing", "minecraft:coal");
        lootTable(server, "samplemod:blocks/ruby_ore", "block", "samplemod:ruby");

        Pack vanilla = pack("vanilla", "Default", "The default data for Minecraft", PackSource.BUILT_IN);
        vanilla.required = true;
        Pack modResources = pack("mod_resources", "Mod Resources", "Resources for 2 mod files", PackSource.BUILT_IN);
        server.packRepository.available.addAll(List.of(vanilla, modResources,
                pack("file/ruby_tweaks.zip", "ruby_tweaks.zip", "Tweaks to the sample mod's rubies", PackSource.WORLD)));
        server.packRepository.selected.addAll(List.of(vanilla, modResources));
        server.gameRules.m_46170_(KEEP_INVENTORY).value = true;

        ServerLevel overworld = level(server, Level.OVERWORLD, 2,
                new DimensionType(-64, 384, 384, true, true, false, false, false, true, false, true, 0.0F, 1.0));
        spawn(overworld, "minecraft:cow", 4, 64, 5, 3);
        spawn(overworld, "minecraft:zombie", 20, 64, 20, 6);
        spawn(overworld, "minecraft:arrow", -10, 65, 3, 2);
        spawn(overworld, "minecraft:iron_golem", 8, 64, -12, 1);
        spawn(overworld, "samplemod:glowshroom", -20, 64, -20, 2);
        for (int x = 17; x < 21; x++) blockEntity(overworld, "minecraft:chest", x, 64, 17);
        blockEntity(overworld, "minecraft:furnace", 17, 64, 18);
        blockEntity(overworld, "minecraft:furnace", 18, 64, 18);
        blockEntity(overworld, "minecraft:chest", 2, 64, 2);
        ServerLevel nether = level(server, Level.NETHER, 1,
                new DimensionType(0, 256, 128, false, false, true, true, true, false, true, false, 0.1F, 8.0));
        nether.spawnPos = new BlockPos(0, 70, 0);
        spawn(nether, "samplemod:ruby_golem", 3, 70, 3, 2);
        blockEntity(nether, "minecraft:furnace", 5, 70, 5);
    }

    private static String title(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.substring(id.indexOf(':') + 1).split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    private static RangedAttribute attribute(String id, double defaultValue, double min, double max, boolean synced) {
        RangedAttribute attribute = new RangedAttribute();
        attribute.descriptionId = "attribute.name." + id.substring(id.indexOf(':') + 1);
        attribute.defaultValue = defaultValue;
        attribute.minValue = min;
        attribute.maxValue = max;
        attribute.clientSyncable = synced;
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation(id), attribute);
        return attribute;
    }

    private static AttributeSupplier attributes(Map<Attribute, Double> values) {
        AttributeSupplier supplier = new AttributeSupplier();
        supplier.baseValues.putAll(values);
        return supplier;
    }

    private static AttributeModifier modifier(double amount) {
        AttributeModifier modifier = new AttributeModifier();
        modifier.amount = amount;
        return modifier;
    }

    private static <T extends Block> T block(String id, T block, float hardness, Property<?>... properties) {
        block.name = title(id);
        block.destroyTime = hardness;
        // Resistance copies hardness; in vanilla they often differ, such as stone with 1.5
        // hardness and 6 resistance.
        block.explosionResistance = hardness;
        block.defaultState = new BlockState(block);
        block.stateDefinition = new StateDefinition<>();
        block.stateDefinition.properties = List.of(properties);
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
        return block;
    }

    private static EntityType<?> entity(String id, MobCategory category, float width, float height) {
        EntityType<?> type = new EntityType<>();
        type.name = title(id);
        type.category = category;
        type.width = width;
        type.height = height;
        // Only non-MISC types get a loot table here, so the iron golem, arrow and player have
        // none; vanilla derives entities/<path> for every type.
        if (category != MobCategory.MISC) type.lootTable = new ResourceLocation(id.replace(":", ":entities/"));
        return ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
    }

    private static <T extends Item> T item(String id, T item) {
        item.name = title(id);
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }

    private static SwordItem sword(String id, Tier tier, double damage, Attribute attackDamage) {
        SwordItem sword = item(id, new SwordItem());
        sword.tier = tier;
        sword.maxStackSize = 1;
        sword.maxDamage = tier.m_6609_();
        sword.enchantmentValue = tier.m_6601_();
        // Only an attack-damage modifier is set; vanilla swords also carry an attack-speed
        // modifier of -2.4.
        sword.attributeModifiers.put(EquipmentSlot.MAINHAND, ImmutableMultimap.of(attackDamage, modifier(damage)));
        return sword;
    }

    private static Tier tier(int level, int uses, float speed, float damage, int enchantability, String repairItem) {
        return new Tier() {
            @Override
            public int m_6604_() { return level; }
            @Override
            public int m_6609_() { return uses; }
            @Override
            public float m_6624_() { return speed; }
            @Override
            public float m_6631_() { return damage; }
            @Override
            public int m_6601_() { return enchantability; }
            @Override
            public Ingredient m_6282_() { return ingredient(repairItem); }
        };
    }

    private static Fluid fluid(Block block, Item bucket, boolean source) {
        Fluid fluid = new Fluid();
        fluid.bucket = bucket;
        fluid.defaultState.source = source;
        fluid.defaultState.blockState = block.defaultState;
        return fluid;
    }

    private static <V> void tag(ForgeRegistry<V> registry, String tag, String... ids) {
        for (String id : ids) registry.addTag(TagKey.create(registry.key, new ResourceLocation(tag)), registry.getValue(new ResourceLocation(id)));
    }

    private static Enchantment enchantment(String id, EnchantmentCategory category, int maxLevel, Enchantment.Rarity rarity) {
        Enchantment enchantment = new Enchantment();
        enchantment.name = title(id);
        enchantment.f_44672_ = category;
        enchantment.maxLevel = maxLevel;
        enchantment.rarity = rarity;
        return ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation(id), enchantment);
    }

    private static void effect(String id, MobEffectCategory category, int color, boolean instant) {
        MobEffect effect = new MobEffect();
        effect.name = title(id);
        effect.descriptionId = "effect." + id.replace(':', '.');
        effect.category = category;
        effect.color = color;
        effect.instantenous = instant;
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation(id), effect);
    }

    private static void painting(String id, int width, int height) {
        PaintingVariant painting = new PaintingVariant();
        painting.width = width;
        painting.height = height;
        ForgeRegistries.PAINTING_VARIANTS.register(new ResourceLocation(id), painting);
    }

    private static <T> PotionBrewing.Mix<T> mix(T from, String ingredient, T to) {
        PotionBrewing.Mix<T> mix = new PotionBrewing.Mix<>();
        mix.from = from;
        mix.ingredient = ingredient(ingredient);
        mix.to = to;
        return mix;
    }

    private static Int2ObjectMap<VillagerTrades.ItemListing[]> levels(VillagerTrades.ItemListing[]... levels) {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < levels.length; i++) byLevel.put(i + 1, levels[i]);
        return byLevel;
    }

    private static VillagerTrades.ItemListing trade(String cost, int costCount, String result, int resultCount) {
        return new ItemsForItems(cost, costCount, result, resultCount);
    }

    /** A named listing class, as the game has, so its class name is the same in every run. */
    private record ItemsForItems(String cost, int costCount, String result, int resultCount)
            implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            MerchantOffer offer = new MerchantOffer();
            offer.costA = stack(cost, costCount);
            offer.result = stack(result, resultCount);
            return offer;
        }
    }

    private static void tab(String id, String icon, String... items) {
        CreativeModeTab tab = new CreativeModeTab();
        tab.name = title(id);
        tab.icon = stack(icon, 1);
        for (String item : items) tab.displayItems.add(stack(item, 1));
        BuiltInRegistries.f_279662_.register(new ResourceLocation(id), tab);
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    private static Ingredient ingredient(String... ids) {
        return new Ingredient(Arrays.stream(ids).map(id -> stack(id, 1)).toArray(ItemStack[]::new));
    }

    private static <T> MappedRegistry<T> registry(SimpleRegistryAccess access, ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        access.add(registry);
        return registry;
    }

    private static void damageType(MappedRegistry<DamageType> registry, String id, String msgId, float exhaustion, String effects) {
        DamageType type = registry.register(new ResourceLocation(id), new DamageType());
        type.msgId = msgId;
        type.exhaustion = exhaustion;
        type.effects = effects;
    }

    private static void trimMaterial(MappedRegistry<TrimMaterial> registry, String id, String ingredient, float index) {
        TrimMaterial material = registry.register(new ResourceLocation(id), new TrimMaterial());
        material.assetName = id.substring(id.indexOf(':') + 1);
        material.ingredient = new ResourceLocation(ingredient);
        material.itemModelIndex = index;
        material.description = title(id);
    }

    private static ConfiguredFeature<?, ?> configuredFeature(String type, String target, int size) {
        ConfiguredFeature<?, ?> feature = new ConfiguredFeature<>();
        feature.type = type;
        feature.config.put("target", target);
        feature.config.put("size", size);
        return feature;
    }

    private static PlacedFeature placedFeature(String feature, String... placement) {
        PlacedFeature placed = new PlacedFeature();
        placed.feature = feature;
        placed.placement = List.of(placement);
        return placed;
    }

    private static Holder<SoundEvent> sound(String id) {
        return Holder.direct(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id)));
    }

    private static void spawns(Biome biome, MobCategory category, String entity, int weight, int min, int max) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> list = biome.mobSettings.m_151798_(category);
        list.items.add(new MobSpawnSettings.SpawnerData(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(entity)), weight, min, max));
    }

    private static <R extends BaseRecipe> R recipe(MinecraftServer server, R recipe, String id, String type, String result, int count,
                                                   Ingredient... ingredients) {
        recipe.id = new ResourceLocation(id);
        recipe.type = ForgeRegistries.RECIPE_TYPES.getValue(new ResourceLocation(type));
        recipe.result = result == null ? ItemStack.EMPTY : stack(result, count);
        recipe.ingredients = new NonNullList<>(ingredients);
        server.recipeManager.recipes.add(recipe);
        return recipe;
    }

    private static Criterion criterion(String trigger, String conditions) {
        return new Criterion(new CriterionTriggerInstance() {
            @Override
            public ResourceLocation m_7294_() { return new ResourceLocation(trigger); }
            @Override
            public JsonObject m_7683_(SerializationContext context) { return JsonParser.parseString(conditions).getAsJsonObject(); }
        });
    }

    /** An advancement with one criterion; a null title means no display. */
    private static Advancement advancement(MinecraftServer server, String id, String title, String description, String icon,
                                           String criterion, String trigger, String conditions) {
        Advancement advancement = new Advancement(new ResourceLocation(id));
        if (title != null) {
            advancement.display = new DisplayInfo();
            advancement.display.title = Component.m_237113_(title);
            advancement.display.description = Component.m_237113_(description);
            advancement.display.icon = stack(icon, 1);
        }
        advancement.criteria.put(criterion, criterion(trigger, conditions));
        advancement.requirements = new String[][] {{criterion}};
        server.advancements.advancements.add(advancement);
        return advancement;
    }

    private static void lootTable(MinecraftServer server, String id, String type, String item) {
        LootTable table = new LootTable();
        table.type = type;
        // One pool, one roll, one item with no conditions; vanilla tables such as stone's add
        // silk-touch and explosion conditions.
        table.pools.add(Map.of("rolls", 1, "entries", List.of(Map.of("type", "minecraft:item", "name", item))));
        server.lootData.tables.put(new ResourceLocation(id), table);
    }

    private static Pack pack(String id, String title, String description, PackSource source) {
        Pack pack = new Pack();
        pack.id = id;
        pack.title = Component.m_237113_(title);
        pack.description = Component.m_237113_(description);
        pack.source = source;
        return pack;
    }

    /** A level whose chunks within radius of chunk 0,0 are loaded. */
    private static ServerLevel level(MinecraftServer server, ResourceKey<Level> dimension, int radius, DimensionType type) {
        ServerLevel level = new ServerLevel(server, dimension, type);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) level.chunks.put(ChunkPos.m_45589_(x, z), new LevelChunk());
        }
        server.levels.put(dimension, level);
        return level;
    }

    private static void spawn(ServerLevel level, String type, int x, int y, int z, int count) {
        for (int i = 0; i < count; i++) {
            Entity entity = new Entity();
            entity.type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(type));
            entity.blockPosition = new BlockPos(x + i, y, z);
            level.entities.add(entity);
        }
    }

    private static void blockEntity(ServerLevel level, String type, int x, int y, int z) {
        level.chunks.get(ChunkPos.m_45589_(x >> 4, z >> 4)).blockEntities
                .put(new BlockPos(x, y, z), new BlockEntity(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation(type))));
    }
}
