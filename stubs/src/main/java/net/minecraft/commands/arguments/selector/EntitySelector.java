// Stand-in for the host's net.minecraft.commands.arguments.selector.EntitySelector: a parsed target selector (a player
// name, a UUID, or @s/@p/@a/@e/@r with [type=, name=, distance=, limit=]) and how it finds its entities on the
// server at run time.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class EntitySelector {
    public static final int INFINITE = Integer.MAX_VALUE;

    /** What kind of selector it is. */
    public enum Kind {
        NAME,
        UUID,
        SELF,
        NEAREST_PLAYER,
        ALL_PLAYERS,
        ALL_ENTITIES,
        RANDOM_PLAYER
    }

    private final Kind kind;
    private final String playerName;
    private final UUID entityUUID;
    private final int maxResults;
    private final boolean includesEntities;
    private final ResourceLocation type;
    private final boolean typeInverse;
    private final String name;
    private final boolean nameInverse;
    private final Double minDistance;
    private final Double maxDistance;

    public EntitySelector(Kind kind, String playerName, UUID entityUUID, int maxResults, boolean includesEntities,
                          ResourceLocation type, boolean typeInverse, String name, boolean nameInverse, Double minDistance, Double maxDistance) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.type = type;
        this.typeInverse = typeInverse;
        this.name = name;
        this.nameInverse = nameInverse;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return kind == Kind.SELF;
    }

    private boolean matches(Entity entity, Vec3 origin) {
        // Every kind that calls this drops an entity that is not alive, @a included, while the
        // host's @a selector also selects dead players.
        if (!entity.isAlive()) return false;
        if (type != null && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())) == typeInverse) return false;
        if (name != null && name.equals(entity.getName().getString()) == nameInverse) return false;
        if (minDistance != null || maxDistance != null) {
            double d = Math.sqrt(entity.distanceToSqr(origin));
            if (minDistance != null && d < minDistance) return false;
            if (maxDistance != null && d > maxDistance) return false;
        }
        return true;
    }

    /** The entities picked, in the order the selector sorts them, at most maxResults. */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        // No permission check is made before searching, while the host's selector throws when a
        // source below permission level 2 uses an @ selector.
        List<Entity> found = new ArrayList<>();
        Vec3 origin = source.getPosition();
        switch (kind) {
            case NAME -> {
                for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
                    if (p.getGameProfile().getName().equalsIgnoreCase(playerName)) found.add(p);
                }
            }
            case UUID -> {
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    Entity e = level.getEntity(entityUUID);
                    if (e != null) {
                        found.add(e);
                        break;
                    }
                }
            }
            case SELF -> {
                Entity self = source.getEntity();
                if (self != null && matches(self, origin)) found.add(self);
            }
            case NEAREST_PLAYER, ALL_PLAYERS, RANDOM_PLAYER -> {
                for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
                    if (kind == Kind.NEAREST_PLAYER && p.level() != source.getLevel()) continue;
                    if (matches(p, origin)) found.add(p);
                }
            }
            case ALL_ENTITIES -> {
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    for (Entity e : level.getAllEntities()) if (matches(e, origin)) found.add(e);
                }
            }
        }
        if (kind == Kind.NEAREST_PLAYER) found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
        if (kind == Kind.RANDOM_PLAYER) Collections.shuffle(found);
        return found.size() > maxResults ? found.subList(0, maxResults) : found;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return found.get(0);
    }
}
