// Stand-in for the host's net.minecraft.server.MinecraftServer: the server: its levels (overworld, and any other made when asked for), players, commands, registries (vanilla keys plus data files on the classpath), game rules, and the game tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Made with {@code new MinecraftServer()} (a fresh temporary world folder) or with a folder and a
 * seed; either way it fills its registries and makes the overworld at once. Other levels are made
 * by {@link #createLevel} or on the first {@link #getLevel} for their key. The host calls
 * {@link #tickServer} once per game tick.
 */
public class MinecraftServer implements CommandSource {
    private final Path worldFolder;
    private final long seed;
    private final Thread serverThread;
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    // Generators for levels not made yet, by key: a level asked for later uses the one set here.
    private final Map<ResourceKey<Level>, ChunkGenerator> generators = new LinkedHashMap<>();
    // Dimension types named by the dimension data files, by level key.
    private final Map<ResourceKey<Level>, ResourceLocation> dimensionTypeIds = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager;
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private float smoothedTickTimeMillis;

    /**
     * Each server made this way gets a new temporary world folder and seed 0.
     */
    public MinecraftServer() {
        this(makeTempFolder(), 0L);
    }

    /**
     * The order matters. readDimensions must come after the registries, because it decodes
     * generators against them. It must also come before createLevel, which takes its generator and
     * dimension type from what readDimensions stored.
     */
    public MinecraftServer(Path worldFolder, long seed) {
        this.worldFolder = worldFolder;
        this.seed = seed;
        // The server thread is whichever thread runs the constructor; isSameThread compares
        // against it.
        this.serverThread = Thread.currentThread();
        this.registryAccess = createRegistryAccess();
        readDimensions();
        this.recipeManager = new RecipeManager(registryAccess);
        this.playerList = new PlayerList(this);
        // NeoForge sets the current server when a server is about to start. Here it is set during
        // construction, before the overworld exists, and each new server replaces the one before.
        ServerLifecycleHooks.setCurrentServer(this);
        createLevel(Level.OVERWORLD);
    }

    private static Path makeTempFolder() {
        try {
            return Files.createTempDirectory("lotm-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- levels ----

    /** Makes the level for the key (or gives the one already made). */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        ServerLevel existing = levels.get(key);
        if (existing != null) return existing;
        DimensionType type = dimensionTypeFor(key);
        // A generator read from a dimension file wins. Otherwise the overworld gets the default
        // noise generator and every other key gets null.
        ChunkGenerator generator = generators.getOrDefault(key, defaultGenerator(key));
        Path folder = key == Level.OVERWORLD ? worldFolder.resolve("data")
                : worldFolder.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath()).resolve("data");
        ServerLevel level = new ServerLevel(this, key, type, generator, seed, folder);
        levels.put(key, level);
        return level;
    }

    /**
     * Reads data/<ns>/dimension/<path>.json: the dimension type it names ("type") and its generator
     * ("generator", read with the codec registered in BuiltInRegistries.CHUNK_GENERATOR under the
     * generator's own "type", against this server's registries). The level made later for
     * <ns>:<path> uses them; a generator set with setGenerator afterwards replaces the file's.
     */
    private void readDimensions() {
        RegistryOps<JsonElement> ops = RegistryOps.create(com.mojang.serialization.JsonOps.INSTANCE, registryAccess);
        readDataFiles("dimension").forEach((id, json) -> {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            if (json.has("type")) dimensionTypeIds.put(key, ResourceLocation.parse(json.get("type").getAsString()));
            if (!json.has("generator")) return;
            JsonObject generator = json.getAsJsonObject("generator");
            ResourceLocation type = ResourceLocation.parse(generator.get("type").getAsString());
            com.mojang.serialization.MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.get(type);
            // An unknown generator type stops construction with an exception, and so does a
            // generator whose JSON fails to decode.
            if (codec == null) throw new IllegalStateException("Dimension " + id + ": unknown generator type " + type);
            ChunkGenerator made = ops.getMap(generator).flatMap(map -> codec.decode(ops, map))
                    .getOrThrow(message -> new IllegalStateException("Dimension " + id + ": " + message));
            generators.put(key, made);
        });
    }

    /** The dimension type the level's data file names, else the one under the level's id (data files included), else the overworld's. */
    private DimensionType dimensionTypeFor(ResourceKey<Level> key) {
        Registry<DimensionType> types = registryAccess.registryOrThrow(Registries.DIMENSION_TYPE);
        // For example, minecraft:the_nether with no file naming a type looks up the dimension type
        // registered under minecraft:the_nether. An id with no registered type falls back to the
        // overworld type.
        DimensionType t = types.get(dimensionTypeIds.getOrDefault(key, key.location()));
        return t != null ? t : DimensionType.OVERWORLD;
    }

    /** The overworld has rolling terrain over the vanilla biomes; other levels start empty (all air). */
    private ChunkGenerator defaultGenerator(ResourceKey<Level> key) {
        if (key != Level.OVERWORLD) return null;
        Registry<Biome> biomes = registryAccess.registryOrThrow(Registries.BIOME);
        List<Holder<Biome>> land = new ArrayList<>();
        for (ResourceKey<Biome> k : List.of(Biomes.PLAINS, Biomes.FOREST, Biomes.DESERT, Biomes.TAIGA, Biomes.SAVANNA, Biomes.SWAMP)) {
            biomes.getHolder(k).ifPresent(land::add);
        }
        return new NoiseBasedChunkGenerator(MultiNoiseBiomeSource.createFromList(land), seed);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level for the key, made now if it was not yet. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        // Unlike the game, whose getLevel gives null for a key with no level, this stub creates
        // the level on first request, so every key yields a level.
        ServerLevel level = levels.get(key);
        return level != null ? level : createLevel(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    // ---- players, commands, registries, rules ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    private net.minecraft.world.item.alchemy.PotionBrewing potionBrewing;

    /** The brewing recipes of this server, made on first use. */
    public net.minecraft.world.item.alchemy.PotionBrewing potionBrewing() {
        if (potionBrewing == null) potionBrewing = net.minecraft.world.item.alchemy.PotionBrewing.bootstrap();
        return potionBrewing;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Difficulty getDifficulty() {
        // The difficulty stays NORMAL because nothing in this stub changes it; the game's server
        // reads it from the world data.
        return difficulty;
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Messages go to standard output; the game's server writes them to its log instead.
        System.out.println(message.getString());
    }

    // ---- ticking ----

    /**
     * One game tick: ServerTickEvent.Pre, every level's tick (block entities and entities), then
     * ServerTickEvent.Post.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        tickCount++;
        // Only the two events and the level ticks run here; the game's tick also runs queued
        // tasks, player and connection upkeep, and autosaves.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        // The copy lets a level be created during a tick without breaking the loop. A level made
        // that way is first ticked on the next tick.
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        // Exponential smoothing keeps 80% of the old figure and adds 20% of the new one. A steady
        // 10 ms tick therefore climbs from 0 through 2, 3.6 and 4.88 towards 10.
        smoothedTickTimeMillis = smoothedTickTimeMillis * 0.8F + (System.nanoTime() - start) / 1_000_000.0F * 0.2F;
    }

    public void tickServer() {
        tickServer(() -> true);
    }

    /** The work time of recent ticks in milliseconds, smoothed over about five ticks. */
    public float getCurrentSmoothedTickTime() {
        return smoothedTickTimeMillis;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    // ---- registries: built-in ones, plus the data-driven ones filled from vanilla keys and data files ----

    private RegistryAccess.Frozen createRegistryAccess() {
        // Built-in registries are used as they are. The data-driven ones are rebuilt per server
        // from code-defined vanilla values plus every matching JSON file on the classpath, rather
        // than from data packs as in the game.
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> all = new LinkedHashMap<>();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) all.put(r.key(), r);

        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.vanilla().forEach(damageTypes::register);
        // Only message_id and an optional exhaustion (default 0) are read from a damage type file;
        // every other field is ignored.
        readDataFiles("damage_type").forEach((id, json) -> damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, id),
                new DamageType(json.get("message_id").getAsString(), json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F)));
        DamageTypes.vanillaTags().forEach((name, keys) ->
                damageTypes.bindTag(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)), keys));
        all.put(Registries.DAMAGE_TYPE, damageTypes);

        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(bootstrapInto(enchantments, all));
        // Only description and max_level (default 1) are read from an enchantment file; the rest
        // of the file is ignored.
        readDataFiles("enchantment").forEach((id, json) -> enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, id),
                new Enchantment(describe(json), json.has("max_level") ? json.get("max_level").getAsInt() : 1)));
        all.put(Registries.ENCHANTMENT, enchantments);

        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Biomes.vanillaBiomes().forEach(biomes::register);
        readDataFiles("worldgen/biome").forEach((id, json) -> biomes.register(ResourceKey.create(Registries.BIOME, id), Biome.fromJson(json)));
        all.put(Registries.BIOME, biomes);

        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, Level.OVERWORLD.location()), DimensionType.OVERWORLD);
        dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, Level.NETHER.location()), DimensionType.NETHER);
        dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, Level.END.location()), DimensionType.END);
        readDataFiles("dimension_type").forEach((id, json) -> dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, id), DimensionType.fromJson(json)));
        all.put(Registries.DIMENSION_TYPE, dimensionTypes);

        // Structures have no vanilla values here: only the data files' ids are known.
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
        readDataFiles("worldgen/structure").forEach((id, json) -> structures.register(ResourceKey.create(Registries.STRUCTURE, id), new Structure()));
        all.put(Registries.STRUCTURE, structures);

        bindVanillaTags(biomes);
        // bindTags runs after bindVanillaTags and covers every registry, built-in ones included,
        // so a tag file for an already bound tag is bound after the hard-coded one.
        RegistryAccess.Frozen access = new RegistryAccess.ImmutableRegistryAccess(all);
        access.registries().forEach(e -> bindTags(e.value()));
        return access;
    }

    /**
     * The game's own tags that the mod reads (the game ships them as data), each with those of its
     * members that the stand-in registers; the damage type tags come from DamageTypes.vanillaTags().
     */
    private static void bindVanillaTags(Registry<Biome> biomes) {
        Registry<Block> block = BuiltInRegistries.BLOCK;
        bind(block, BlockTags.ANVIL, Blocks.ANVIL, Blocks.CHIPPED_ANVIL, Blocks.DAMAGED_ANVIL);
        bind(block, BlockTags.BEDS, Blocks.RED_BED);
        bind(block, BlockTags.COAL_ORES, Blocks.COAL_ORE, Blocks.DEEPSLATE_COAL_ORE);
        bind(block, BlockTags.COPPER_ORES, Blocks.COPPER_ORE, Blocks.DEEPSLATE_COPPER_ORE);
        bind(block, BlockTags.DIAMOND_ORES, Blocks.DIAMOND_ORE, Blocks.DEEPSLATE_DIAMOND_ORE);
        bind(block, BlockTags.EMERALD_ORES, Blocks.EMERALD_ORE, Blocks.DEEPSLATE_EMERALD_ORE);
        bind(block, BlockTags.GOLD_ORES, Blocks.GOLD_ORE, Blocks.DEEPSLATE_GOLD_ORE);
        bind(block, BlockTags.IRON_ORES, Blocks.IRON_ORE, Blocks.DEEPSLATE_IRON_ORE);
        bind(block, BlockTags.LAPIS_ORES, Blocks.LAPIS_ORE, Blocks.DEEPSLATE_LAPIS_ORE);
        bind(block, BlockTags.REDSTONE_ORES, Blocks.REDSTONE_ORE, Blocks.DEEPSLATE_REDSTONE_ORE);
        bind(block, BlockTags.FIRE, Blocks.FIRE, Blocks.SOUL_FIRE);
        bind(block, BlockTags.ICE, Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE, Blocks.FROSTED_ICE);
        bind(block, BlockTags.IMPERMEABLE, Blocks.GLASS, Blocks.TINTED_GLASS, Blocks.WHITE_STAINED_GLASS);
        bind(block, BlockTags.LEAVES, Blocks.OAK_LEAVES);
        bind(block, BlockTags.LOGS, Blocks.OAK_LOG, Blocks.CRIMSON_HYPHAE);
        bind(block, BlockTags.PLANKS, Blocks.OAK_PLANKS);
        bind(block, BlockTags.SAND, Blocks.SAND, Blocks.RED_SAND, Blocks.SUSPICIOUS_SAND);
        bind(block, BlockTags.SMALL_FLOWERS, Blocks.WITHER_ROSE);
        bind(block, BlockTags.WOODEN_DOORS, Blocks.OAK_DOOR);
        bind(block, BlockTags.WOODEN_FENCES, Blocks.OAK_FENCE);
        // CORAL_BLOCKS, WOODEN_SLABS, WOODEN_STAIRS, WOOL, WOOL_CARPETS, ItemTags.AXES and c:storage_blocks have no member here.

        Registry<Item> item = BuiltInRegistries.ITEM;
        bind(item, ItemTags.SWORDS, Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.NETHERITE_SWORD);
        bind(item, Tags.Items.INGOTS, Items.IRON_INGOT, Items.GOLD_INGOT, Items.NETHERITE_INGOT);
        bind(item, Tags.Items.GEMS, Items.DIAMOND, Items.EMERALD, Items.AMETHYST_SHARD);

        Registry<EntityType<?>> entity = BuiltInRegistries.ENTITY_TYPE;
        bind(entity, EntityTypeTags.UNDEAD, EntityType.ZOMBIE, EntityType.ZOMBIE_VILLAGER, EntityType.HUSK, EntityType.DROWNED,
                EntityType.ZOGLIN, EntityType.SKELETON, EntityType.STRAY, EntityType.WITHER_SKELETON, EntityType.PHANTOM);
        bind(entity, EntityTypeTags.FREEZE_IMMUNE_ENTITY_TYPES, EntityType.STRAY, EntityType.POLAR_BEAR, EntityType.SNOW_GOLEM);

        Registry<Fluid> fluid = BuiltInRegistries.FLUID;
        bind(fluid, FluidTags.WATER, Fluids.WATER, Fluids.FLOWING_WATER);
        bind(fluid, FluidTags.LAVA, Fluids.LAVA, Fluids.FLOWING_LAVA);

        biomes.bindTag(BiomeTags.IS_OCEAN, List.of(Biomes.OCEAN));
        biomes.bindTag(BiomeTags.IS_RIVER, List.of(Biomes.RIVER));
    }

    @SafeVarargs
    private static <T> void bind(Registry<T> registry, TagKey<T> tag, T... members) {
        List<ResourceKey<T>> keys = new ArrayList<>();
        // Members the registry has no key for are left out without any error.
        for (T member : members) registry.getResourceKey(member).ifPresent(keys::add);
        registry.bindTag(tag, keys);
    }

    private static Component describe(JsonObject json) {
        JsonElement d = json.get("description");
        if (d == null) return Component.literal("");
        if (d.isJsonPrimitive()) return Component.literal(d.getAsString());
        JsonObject o = d.getAsJsonObject();
        if (o.has("translate")) return Component.translatable(o.get("translate").getAsString());
        return Component.literal(o.has("text") ? o.get("text").getAsString() : "");
    }

    private static <T> BootstrapContext<T> bootstrapInto(MappedRegistry<T> registry, Map<ResourceKey<? extends Registry<?>>, Registry<?>> all) {
        return new BootstrapContext<>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                return registry.register(key, value);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                Registry<S> r = (Registry<S>) all.get(key);
                if (r == null) throw new IllegalStateException("Missing registry: " + key.location());
                return r.asLookup();
            }
        };
    }

    /** Reads data/<ns>/tags/<registry path>/*.json and binds each tag's entries (and nested tags) in the registry. */
    private static <T> void bindTags(Registry<T> registry) {
        String dir = "tags/" + registry.key().location().getPath();
        Map<ResourceLocation, JsonObject> files = readDataFiles(dir);
        for (ResourceLocation tagId : files.keySet()) {
            Set<ResourceKey<T>> members = new LinkedHashSet<>();
            collectTag(registry, tagId, files, members, new LinkedHashSet<>());
            registry.bindTag(TagKey.create(registry.key(), tagId), members);
        }
    }

    private static <T> void collectTag(Registry<T> registry, ResourceLocation tagId, Map<ResourceLocation, JsonObject> files, Set<ResourceKey<T>> out, Set<ResourceLocation> seen) {
        JsonObject json = files.get(tagId);
        // A tag id with no file adds nothing, and a tag already visited, for example through a
        // cycle, is skipped. The game's tag loader reports missing references as errors.
        if (json == null || !seen.add(tagId) || !json.has("values")) return;
        for (JsonElement v : json.getAsJsonArray("values")) {
            String entry = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
            if (entry.startsWith("#")) {
                collectTag(registry, ResourceLocation.parse(entry.substring(1)), files, out, seen);
            } else {
                ResourceLocation id = ResourceLocation.parse(entry);
                // Entries missing from the registry are dropped without error. The "required" flag
                // of an object entry is never read.
                if (registry.containsKey(id)) out.add(ResourceKey.create(registry.key(), id));
            }
        }
    }

    /** Every data/<ns>/<dir>/<path>.json on the classpath, by ns:path. */
    public static Map<ResourceLocation, JsonObject> readDataFiles(String dir) {
        // Ids are sorted by their text form. When two classpath roots hold the same id, the one
        // read last replaces the other; the game instead merges tag files across packs.
        Map<ResourceLocation, JsonObject> files = new TreeMap<>(java.util.Comparator.comparing(ResourceLocation::toString));
        try {
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    readDirectory(Paths.get(root.toURI()), dir, files);
                } else if ("jar".equals(root.getProtocol())) {
                    readJar(((JarURLConnection) root.openConnection()).getJarFile(), dir, files);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    private static void readDirectory(Path dataDir, String dir, Map<ResourceLocation, JsonObject> files) throws IOException {
        try (Stream<Path> namespaces = Files.list(dataDir)) {
            for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                Path sub = ns.resolve(dir);
                if (!Files.isDirectory(sub)) continue;
                try (Stream<Path> paths = Files.walk(sub)) {
                    for (Path file : paths.filter(p -> p.toString().endsWith(".json")).toList()) {
                        // For example, data/mymod/worldgen/biome/cave/deep.json read for dir
                        // worldgen/biome gives rel cave/deep.json. Dropping the five characters of
                        // .json then gives the id mymod:cave/deep.
                        String rel = sub.relativize(file).toString().replace('\\', '/');
                        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            files.put(ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString(), rel.substring(0, rel.length() - 5)),
                                    JsonParser.parseReader(r).getAsJsonObject());
                        }
                    }
                }
            }
        }
    }

    private static void readJar(JarFile jar, String dir, Map<ResourceLocation, JsonObject> files) throws IOException {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (!name.startsWith("data/") || !name.endsWith(".json")) continue;
            String rest = name.substring(5);
            int slash = rest.indexOf('/');
            if (slash < 0) continue;
            String ns = rest.substring(0, slash);
            String path = rest.substring(slash + 1);
            // The trailing slash keeps a dir such as tags/block from also matching files under
            // tags/blocks.
            if (!path.startsWith(dir + "/")) continue;
            String rel = path.substring(dir.length() + 1);
            try (InputStream in = jar.getInputStream(entry); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                files.put(ResourceLocation.fromNamespaceAndPath(ns, rel.substring(0, rel.length() - 5)), JsonParser.parseReader(r).getAsJsonObject());
            }
        }
    }
}
