/*
 * Assigns each Item a lowercase category string by running a fixed chain of class, edibility and
 * tag checks, and returns the first match. Results are stored in a static concurrent map that
 * every instance shares. categorize looks in that cache, falls back to categorizeImpl on a miss
 * and stores the answer, so each item is worked out once until clearCache empties the map. The tag
 * checks go through isTagged, which queries a freshly built ItemStack and turns any exception into
 * false. getKnownCategories exposes every category categorizeImpl can return except UNCATEGORIZED.
 */
package com.mellara.common.categorize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BedItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.EggItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.ExperienceBottleItem;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SpyglassItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.item.TippedArrowItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Categorizes items into tabs using deterministic heuristics.
 * Checks run in a fixed order (first match wins):
 * 1. Item classes/behaviors (instanceof weapon/armor/tool, food, etc.)
 * 2. Resource tags (ingots, gems, dusts, nuggets, raw materials)
 * 3. Block items, then a few special item classes
 */
public class ItemCategorizer implements Categorizer<Item> {
    
    // Category constants
    public static final String WEAPON = "weapon";
    public static final String ARMOR = "armor";
    public static final String TOOL = "tool";
    public static final String FOOD = "food";
    public static final String BLOCK_ITEM = "blockitem";
    public static final String SPAWN_EGG = "spawn_egg";
    public static final String POTION = "potion";
    public static final String ENCHANTED_BOOK = "enchanted_book";
    public static final String RESOURCE = "resource";
    public static final String BUCKET = "bucket";
    public static final String DYE = "dye";
    public static final String MUSIC_DISC = "music_disc";
    public static final String BOAT = "boat";
    public static final String MINECART = "minecart";
    public static final String PROJECTILE = "projectile";
    public static final String MISC = "misc";
    public static final String UNCATEGORIZED = "uncategorized";
    
    // All known categories for world word lists (UNCATEGORIZED is not included)
    private static final String[] KNOWN_CATEGORIES = {
        WEAPON, ARMOR, TOOL, FOOD, BLOCK_ITEM, SPAWN_EGG, POTION, 
        ENCHANTED_BOOK, RESOURCE, BUCKET, DYE, MUSIC_DISC, BOAT, 
        MINECART, PROJECTILE, MISC
    };
    
    // Cache for performance
    private static final Map<Item, String> CACHE = new ConcurrentHashMap<>();
    
    /**
     * Clear the cache.
     */
    public static void clearCache() {
        // After clearing, the next categorize call for each item reruns the whole check chain.
        // That picks up item tags that changed since the value was cached, because a cached entry
        // is otherwise never recomputed.
        CACHE.clear();
    }
    
    @Override
    public String categorize(Item item) {
        // Check cache first
        String cached = CACHE.get(item);
        // ConcurrentHashMap.get throws NullPointerException for a null key, so item must be
        // non-null. categorizeImpl never returns null, so null here can only mean the item is not
        // cached yet.
        if (cached != null) {
            return cached;
        }
        
        // Compute category
        String result = categorizeImpl(item);
        
        // Cache and return
        CACHE.put(item, result);
        // Two threads that miss at the same time may both compute and put. With unchanged tags
        // they store the same string, and the later put simply overwrites it.
        return result;
    }
    
    /**
     * The order of these tests settles items that fit several groups. Each branch returns at once,
     * so a class that matches both the potion and the projectile tests gets POTION because that
     * test comes first. Every path ends in a non-null constant.
     */
    private String categorizeImpl(Item item) {
        // Weapons (including tridents)
        if (item instanceof SwordItem || 
            item instanceof TridentItem ||
            item instanceof BowItem ||
            item instanceof CrossbowItem) {
            return WEAPON;
        }
        
        // Armor
        if (item instanceof ArmorItem ||
            item instanceof ElytraItem) {
            return ARMOR;
        }
        
        // Tools (including fishing rod, flint & steel, spyglass, brush)
        if (item instanceof DiggerItem ||
            item instanceof ShearsItem ||
            item instanceof FishingRodItem ||
            item instanceof FlintAndSteelItem ||
            item instanceof SpyglassItem ||
            item instanceof BrushItem) {
            return TOOL;
        }
        
        // Food
        if (item.m_41472_()) { // isEdible() check
            // This test sits ahead of the spawn egg, bucket, resource and BlockItem tests. Any
            // item that passes it becomes FOOD whatever its class, so an edible BlockItem never
            // reaches BLOCK_ITEM.
            return FOOD;
        }
        
        // Spawn eggs
        if (item instanceof SpawnEggItem) {
            return SPAWN_EGG;
        }
        
        // Potions
        if (item instanceof PotionItem ||
            item instanceof ThrowablePotionItem ||
            item instanceof LingeringPotionItem ||
            item instanceof TippedArrowItem) {
            return POTION;
        }
        
        // Enchanted book
        if (item instanceof EnchantedBookItem) {
            return ENCHANTED_BOOK;
        }
        
        // Buckets
        if (item instanceof BucketItem ||
            item instanceof MilkBucketItem) {
            return BUCKET;
        }
        
        // Dyes
        if (item instanceof DyeItem) {
            return DYE;
        }
        
        // Music discs (includes all RecordItem descendants)
        if (item instanceof RecordItem) {
            return MUSIC_DISC;
        }
        
        // Boats
        if (item instanceof BoatItem) {
            return BOAT;
        }
        
        // Minecart
        if (item instanceof MinecartItem) {
            return MINECART;
        }
        
        // Projectiles
        if (item instanceof ArrowItem ||
            item instanceof SnowballItem ||
            item instanceof EggItem ||
            item instanceof EnderpearlItem ||
            item instanceof ExperienceBottleItem ||
            item instanceof FireworkRocketItem) {
            return PROJECTILE;
        }
        
        // Resources - registered items carrying a common resource tag
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry key skips all five tag queries and can then only become
        // BLOCK_ITEM, MISC or UNCATEGORIZED.
        if (itemId != null) {
            // A single count-one stack is built here and reused for every tag query below. Tag
            // membership is read through the stack, not the bare item.
            ItemStack stack = new ItemStack(item);
            // The || chain stops at the first true, so an ingot-tagged item never triggers the
            // later queries. Because this runs before the BlockItem test, a block item carrying
            // the gems tag returns RESOURCE, not BLOCK_ITEM.
            if (isTagged(stack, Tags.Items.INGOTS) ||
                isTagged(stack, Tags.Items.GEMS) ||
                isTagged(stack, Tags.Items.DUSTS) ||
                isTagged(stack, Tags.Items.NUGGETS) ||
                isTagged(stack, Tags.Items.RAW_MATERIALS)) {
                return RESOURCE;
            }
        }
        
        // Block items
        if (item instanceof BlockItem) {
            return BLOCK_ITEM;
        }
        
        // Misc catch-all for special items
        if (item instanceof SignItem ||
            item instanceof HangingSignItem ||
            item instanceof BannerItem ||
            item instanceof BedItem ||
            item instanceof MapItem) {
            // Reached only after the BlockItem test failed, so these classes land in MISC only
            // when they are not BlockItems themselves.
            return MISC;
        }
        
        // Nothing matched
        return UNCATEGORIZED;
    }
    
    /**
     * Check if an item has a specific tag.
     * 
     * @param stack The ItemStack to check
     * @param tag The tag to check for
     * @return true if the item has the tag
     */
    private boolean isTagged(ItemStack stack, TagKey<Item> tag) {
        try {
            // Any exception from the tag query is caught and reported as not tagged.
            // Categorization then carries on with the next tag or the later class tests, and that
            // fallback result is cached like any other.
            return stack.m_204117_(tag);
        } catch (Exception e) {
            // In case tag checking fails
            return false;
        }
    }
    
    @Override
    public String[] getKnownCategories() {
        // The same static array instance is returned on every call, so every caller sees the same
        // contents.
        return KNOWN_CATEGORIES;
    }
}
