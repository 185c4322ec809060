// Stand-in for Minecraft 1.20.1: the block tags the project tests, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Members are fixed in code here, whereas a Minecraft tag key holds no members and datapacks fill
 * it at load.
 */
public class BlockTags {
    public static final TagKey<Block> f_13029_ = tag("sand", "sand", "red_sand", "suspicious_sand");
    public static final TagKey<Block> f_13043_ = tag("gold_ores", "gold_ore", "deepslate_gold_ore", "nether_gold_ore");
    public static final TagKey<Block> f_13061_ = tag("base_stone_overworld", "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> f_144258_ = tag("iron_ores", "iron_ore", "deepslate_iron_ore");
    public static final TagKey<Block> f_144259_ = tag("diamond_ores", "diamond_ore", "deepslate_diamond_ore");
    public static final TagKey<Block> f_144260_ = tag("redstone_ores", "redstone_ore", "deepslate_redstone_ore");
    public static final TagKey<Block> f_144261_ = tag("lapis_ores", "lapis_ore", "deepslate_lapis_ore");
    public static final TagKey<Block> f_144262_ = tag("coal_ores", "coal_ore", "deepslate_coal_ore");
    public static final TagKey<Block> f_144263_ = tag("emerald_ores", "emerald_ore", "deepslate_emerald_ore");
    public static final TagKey<Block> f_144264_ = tag("copper_ores", "copper_ore", "deepslate_copper_ore");
    public static final TagKey<Block> f_144274_ = tag("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud");

    private static TagKey<Block> tag(String id, String... members) { return new TagKey<>(new ResourceLocation(id), members); }

    private static final java.util.Map<String, TagKey<Block>> HOST_MINEABLE = new java.util.HashMap<>();

    /** minecraft:mineable/KIND, its members read from every data/minecraft/tags/blocks/mineable/KIND.json on the classpath. */
    public static synchronized TagKey<Block> hostMineable(String kind) {
        // Built once per kind and cached; each matching json on the classpath adds to the same
        // set.
        return HOST_MINEABLE.computeIfAbsent(kind, k -> {
            TagKey<Block> tag = tag("mineable/" + k);
            try {
                for (java.net.URL url : java.util.Collections.list(BlockTags.class.getClassLoader().getResources("data/minecraft/tags/blocks/mineable/" + k + ".json"))) {
                    try (java.io.Reader in = new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                        for (com.google.gson.JsonElement v : com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values"))
                            tag.hostMembers.add(new ResourceLocation(v.getAsString()));
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return tag;
        });
    }
}
