package net.prinovan.lotm.capabilities.virtual_persona;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.LivingHurtEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.DamageTypeInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.item.BeyonderPotions.BeyonderCharacteristic;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.PlayerMobs.NameManager;
import net.prinovan.lotm.util.PlayerMobs.PlayerName;

/**
 * Everything that touches a Spectator's virtual personas.
 *
 * <ul>
 *   <li>A persona is pure data – {@link VirtualPersonaData} – held on the
 *       owner's capability.</li>
 *   <li>"Separating" a persona materialises its data as a real
 *       {@link PlayerMobEntity}.  The link is stored both ways – on the data
 *       (entity UUID) and on the entity (owner UUID + persona id).</li>
 *   <li>Personas regenerate toward a health ceiling derived from the owner's
 *       mental strength, absorb part of the owner's mental damage, and can
 *       take the owner's place when a blow would kill them.</li>
 *   <li>A Spectator characteristic advances a persona by one sequence and is
 *       consumed in the process.</li>
 * </ul>
 */
public final class VirtualPersonaUtils {

    public static final String OWNER_TAG = "virtualPersonaOwnerUUID";
    public static final String PERSONA_TAG = "virtualPersonaID";
    /** Owner flag (1 or 0) for the custom persona creation mode. */
    public static final String CUSTOM_MODE_TAG = "virtualPersonaCustomMode";
    /**
     * Possession state on the owner: the id of the persona whose place the
     * owner has taken, and the UUID of the shell left behind. The shell is a
     * {@link PlayerMobEntity#playerCopy copy} of the owner and is discarded
     * when the possession ends.
     */
    public static final String POSSESSED_TAG = "virtualPersonaPossessing";
    public static final String SHELL_TAG = "virtualPersonaShellUUID";
    /** Marks a shell with the UUID of the owner it stands in for. */
    public static final String SHELL_OWNER_TAG = "virtualPersonaShellOwnerUUID";

    /**
     * Share of incoming mental damage the personas will absorb while they have
     * anything left to give.  Left-over damage always lands on the SP.
     */
    private static final float ABSORB_SHARE = 0.7f;

    /** How close a persona must be to the victim of an attack to join in. */
    private static final double ASSIST_RADIUS = 32.0;

    public static final int DEFAULT_SEPARATION_SEQUENCE = 9;
    public static final int SEQUENCE_0_SEPARATION_SEQUENCE = 4;
    /** Longest name a persona can be given. */
    public static final int MAX_NAME_LENGTH = 32;

    private VirtualPersonaUtils() {
    }

    // --------------------------------------------------------------------- //
    //  Data access
    // --------------------------------------------------------------------- //

    /** The owner's persona store. */
    public static Optional<IVirtualPersonaCapability> getData(LivingEntity entity) {
        return VirtualPersonaProvider.VIRTUAL_PERSONA.getFrom(entity).resolve();
    }

    public static List<VirtualPersonaData> getPersonas(LivingEntity owner) {
        return getData(owner).map(IVirtualPersonaCapability::getPersonas).orElse(List.of());
    }

    /** Strongest (lowest sequence) personas first, for consistent display and death-spreading. */
    public static List<VirtualPersonaData> getSortedPersonas(LivingEntity owner) {
        List<VirtualPersonaData> personas = new ArrayList<>(getPersonas(owner));
        // Ties on sequence are broken by name, ignoring case, so the order is stable between
        // calls.
        personas.sort(Comparator.comparingInt(VirtualPersonaData::getSequence)
                .thenComparing(VirtualPersonaData::getName, String.CASE_INSENSITIVE_ORDER));
        return personas;
    }

    // --------------------------------------------------------------------- //
    //  Limits
    // --------------------------------------------------------------------- //

    /** The maximum number of personas this spectator can hold. */
    public static int getMaxPersonas(LivingEntity owner) {
        // Only sequences 0 to 4 may hold personas. Any other sequence, including non-beyonders,
        // gets a cap of 0.
        int sequence = BeyonderUtil.getSequence(owner);
        return switch (sequence) {
            case 0 -> 200;
            case 1 -> 100;
            case 2 -> 50;
            case 3 -> 25;
            case 4 -> 13;
            default -> 0;
        };
    }

    /**
     * The sequence of the strongest persona this spectator can hold: two
     * sequences weaker than the owner, or sequence 1 for a sequence-0 owner.
     */
    public static int strongestPersonaSequence(LivingEntity owner) {
        int mySequence = BeyonderUtil.getSequence(owner);
        // For example, sequence 4 gives 6, and sequence 8 gives 9 after clamping. A sequence-0
        // owner is a special case that skips the +2 and gets 1.
        return mySequence == 0 ? 1 : Mth.clamp(mySequence + 2, 1, 9);
    }

    // --------------------------------------------------------------------- //
    //  Per tier caps
    // --------------------------------------------------------------------- //

    /**
     * Each sequence is allowed its own number of personas, so the total cap
     * cannot be filled with personas of a single sequence.
     */
    public static int maxPersonasOfSequence(int sequence) {
        return switch (sequence) {
            case 1 -> 2;
            case 2 -> 8;
            case 3 -> 30;
            case 4 -> 60;
            case 5 -> 90;
            case 6 -> 120;
            case 7 -> 150;
            case 8 -> 180;
            case 9 -> 200;
            default -> 0;
        };
    }

    /** How many of this spectator's personas currently belong to the given sequence. */
    public static long countPersonasOfSequence(LivingEntity owner, int sequence) {
        return getPersonas(owner).stream().filter(p -> p.getSequence() == sequence).count();
    }

    /**
     * The lowest sequence whose shelf still has room, scanning from the
     * strongest one outwards, or {@code -1} if every sequence is full.
     */
    public static int firstAvailableSequence(LivingEntity owner) {
        // Counts upward from the strongest allowed sequence toward 9, so the first free shelf
        // found is the strongest one with room.
        for (int seq = strongestPersonaSequence(owner); seq <= 9; seq++) {
            int cap = maxPersonasOfSequence(seq);
            if (cap > 0 && countPersonasOfSequence(owner, seq) < cap) {
                return seq;
            }
        }
        return -1;
    }

    /** The hard health ceiling for any of this spectator's personas. */
    public static float maxHealthFor(LivingEntity owner) {
        // 20% of the owner's mental strength, at least 1
        return Math.max(1f, BeyonderUtil.getMentalStrength(owner) * 0.2f);
    }

    /** Only a spectator of sequence 3 or stronger can separate personas. */
    public static boolean canSeparate(LivingEntity owner) {
        return BeyonderUtil.getSequence(owner) <= 3;
    }

    /** True when the spectator may keep personas and has more than one sequence to pick from. */
    public static boolean canChooseSequence(LivingEntity owner) {
        return getMaxPersonas(owner) > 0 && strongestPersonaSequence(owner) < 9;
    }

    /**
     * The separation sequence a persona will (re-)separate at, kept between
     * the strongest sequence the owner allows and 9.
     */
    public static int separationSequenceFor(Player owner, VirtualPersonaData persona) {
        return Mth.clamp(persona.getSeparationSequence(), strongestPersonaSequence(owner), 9);
    }

    /** Clamps a requested separation sequence into the legal range. */
    public static int requestedSeparationSequence(Player owner, int requested) {
        return Mth.clamp(requested, strongestPersonaSequence(owner), 9);
    }

    /**
     * Steps the persona's separation sequence one weaker, wrapping from 9 back
     * to the strongest. Only possible before the persona has ever separated.
     * @return {@code false} once it is too late to change the answer.
     */
    public static boolean cycleSeparationSequence(Player owner, VirtualPersonaData persona) {
        // Once the persona has separated, its sequence is locked and only advance can change it.
        if (persona.hasEverSeparated()) {
            return false;
        }

        int strongest = strongestPersonaSequence(owner);
        int current = separationSequenceFor(owner, persona);
        // Wraps after 9. For example, with strongest 5 the cycle runs 5, 6, 7, 8, 9, 5.
        int next = current >= 9 ? strongest : current + 1;

        persona.setSeparationSequence(next);
        // Before the first separation the persona's sequence follows the chosen separation
        // sequence, so both are set together.
        persona.setSequence(next);
        return true;
    }

    // --------------------------------------------------------------------- //
    //  Separation
    // --------------------------------------------------------------------- //

    /** True while the persona is represented by a spawned body. */
    public static boolean isSeparated(VirtualPersonaData persona) {
        return persona.getEntityId() != null;
    }

    /**
     * Resolves the persona's live body in any loaded level.  Clears the link
     * if the body is neither loaded nor recorded in the world data.
     */
    @Nullable
    public static PlayerMobEntity getBody(LivingEntity owner, VirtualPersonaData persona) {
        UUID entityId = persona.getEntityId();
        // Only the server resolves bodies. On the client this always returns null.
        if (entityId == null || !(owner.level() instanceof ServerLevel level)) {
            return null;
        }

        MinecraftServer server = level.getServer();
        PlayerMobEntity body = findLoadedBody(server, entityId);
        if (body != null) {
            return body;
        }

        // The world data may still know the body in an unloaded chunk.
        if (VirtualPersonaWorldData.get(server).getRecord(entityId) == null) {
            persona.setEntityId(null); // no record anywhere: the link is stale
        }

        return null;
    }

    /** Finds a loaded, living body by UUID in any level of the server. */
    @Nullable
    private static PlayerMobEntity findLoadedBody(MinecraftServer server, UUID entityId) {
        for (ServerLevel where : server.getAllLevels()) {
            if (where.getEntity(entityId) instanceof PlayerMobEntity body && body.isAlive()) {
                return body;
            }
        }

        return null;
    }

    /** A persona body is a {@link PlayerMobEntity} tagged with its owner's UUID. */
    public static boolean isPersonaBody(Entity entity) {
        return entity instanceof PlayerMobEntity
                && entity.getPersistentData().hasUUID(OWNER_TAG);
    }

    public static boolean hasBody(LivingEntity owner, VirtualPersonaData persona) {
        // An entity link counts even while the body is not loaded.
        return getBody(owner, persona) != null || isSeparated(persona);
    }

    /** Where the persona's body stands, loaded or only recorded. */
    @Nullable
    private static BodySpot locateBody(LivingEntity owner, VirtualPersonaData persona) {
        PlayerMobEntity body = getBody(owner, persona);

        if (body != null) {
            return new BodySpot((ServerLevel) body.level(), body.getX(), body.getY(), body.getZ(),
                    body.getYRot(), body.getXRot(), body);
        }

        // Not loaded: fall back to the last known position in the world data.
        UUID bodyId = persona.getEntityId();

        if (bodyId == null || owner.getServer() == null) {
            return null;
        }

        VirtualPersonaWorldData.BodyRecord record =
                VirtualPersonaWorldData.get(owner.getServer()).getRecord(bodyId);

        if (record == null) {
            return null;
        }

        // An unparseable or unknown dimension id yields no spot, so the persona is treated as
        // having no body to reach.
        ResourceLocation dimension = ResourceLocation.tryParse(record.dimension);
        ServerLevel level = dimension == null ? null : owner.getServer()
                .getLevel(ResourceKey.create(Registries.DIMENSION, dimension));

        return level == null ? null
                : new BodySpot(level, record.x, record.y, record.z, owner.getYRot(), owner.getXRot(), null);
    }

    private record BodySpot(ServerLevel level, double x, double y, double z,
                            float yRot, float xRot, @Nullable PlayerMobEntity body) {
    }

    /**
     * Removes a body for good. A loaded body is discarded right away; an
     * unloaded one is marked retired so it is discarded when it next loads.
     */
    private static void retireBody(MinecraftServer server, UUID bodyId) {
        VirtualPersonaWorldData worldData = VirtualPersonaWorldData.get(server);

        for (ServerLevel level : server.getAllLevels()) {
            // A loaded body is discarded outright. Its removal triggers onBodyLeave, but the
            // record is removed here as well in case that event does not run.
            if (level.getEntity(bodyId) instanceof PlayerMobEntity body) {
                if (!body.isRemoved()) {
                    body.discard();
                }

                worldData.remove(bodyId);
                return;
            }
        }

        // The record is dropped before the retire mark so the body no longer counts as existing
        // for pointer checks, while the mark still catches it on its next load.
        worldData.remove(bodyId);
        worldData.retire(bodyId);
    }

    /**
     * Carries the owner to wherever the persona's body stands, loaded or not.
     * A persona with no body makes no trip at all.
     */
    public static boolean travelTo(ServerPlayer owner, VirtualPersonaData persona) {
        BodySpot spot = locateBody(owner, persona);

        if (spot == null) {
            return false;
        }

        EnvisionLocation.envisionLocationTeleport(owner, spot.level(),
                spot.x(), spot.y(), spot.z(), owner.getYRot(), owner.getXRot());

        return true;
    }

    // ----- keeping bodies and world data in step -----

    /**
     * A body just entered the world. Returns true if it must be discarded:
     * it was retired, its persona no longer exists, or another body already
     * holds the persona. Otherwise the body is tracked in the world data.
     */
    public static boolean onBodyJoin(Entity entity) {
        if (!isPersonaBody(entity)
                || !entity.getPersistentData().hasUUID(PERSONA_TAG)
                || !(entity.level() instanceof ServerLevel level) || entity.isRemoved()) {
            return false;
        }

        PlayerMobEntity body = (PlayerMobEntity) entity;
        MinecraftServer server = level.getServer();
        VirtualPersonaWorldData worldData = VirtualPersonaWorldData.get(server);
        UUID bodyId = body.getUUID();

        // A body retired while unloaded is removed the first time it loads again. The retired mark
        // is consumed, so the check happens once per body.
        if (worldData.consumeRetired(bodyId)) {
            worldData.remove(bodyId);
            return true;
        }

        CompoundTag tag = body.getPersistentData();

        // Only an online owner can confirm or reject the body; otherwise it is
        // simply tracked.
        UUID ownerId = tag.getUUID(OWNER_TAG);
        UUID personaId = tag.getUUID(PERSONA_TAG);
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);

        // With the owner offline there is nothing to check against, so the body is tracked as it
        // stands and sorted out by rearm when the owner returns.
        if (owner != null) {
            VirtualPersonaData persona = getData(owner).map(data -> data.getPersona(personaId)).orElse(null);

            if (persona == null) {
                worldData.remove(bodyId);
                return true;
            }

            UUID pointer = persona.getEntityId();

            // Another body counts as the persona's real one only if it is loaded and alive or
            // still recorded in the world data. A dangling pointer does not block adoption.
            if (pointer != null && (findLoadedBody(server, pointer) != null || worldData.getRecord(pointer) != null)) {
                // A second body for the same persona is dropped so one persona never has two
                // bodies in the world at once.
                if (!pointer.equals(bodyId)) {
                    worldData.remove(bodyId);
                    return true;
                }
            } else {
                persona.setEntityId(bodyId); // the persona had no valid body: adopt this one
            }
        }

        worldData.track(body, ownerId, personaId);
        return false;
    }

    /**
     * A body left the world. If it was destroyed, its record is dropped and
     * the persona's link cleared; otherwise its last position is recorded.
     */
    public static void onBodyLeave(Entity entity) {
        if (!isPersonaBody(entity) || !entity.getPersistentData().hasUUID(PERSONA_TAG)
                || !(entity.level() instanceof ServerLevel level)) {
            return;
        }

        PlayerMobEntity body = (PlayerMobEntity) entity;
        MinecraftServer server = level.getServer();
        VirtualPersonaWorldData worldData = VirtualPersonaWorldData.get(server);
        Entity.RemovalReason reason = body.getRemovalReason();

        // Destroyed bodies lose their record. Bodies removed for other reasons, such as unloading,
        // keep a record of where they stood.
        if (reason != null && reason.shouldDestroy()) {
            worldData.remove(body.getUUID());

            ServerPlayer owner = server.getPlayerList()
                    .getPlayer(body.getPersistentData().getUUID(OWNER_TAG));

            if (owner == null) {
                return;
            }

            VirtualPersonaData persona = personaOf(owner, body);

            // The link is cleared only if this body is still the one the persona points at, so
            // removing a stale duplicate does not unlink the live body.
            if (persona != null && body.getUUID().equals(persona.getEntityId())) {
                // A discarded body hands its health back to the persona.
                if (reason == Entity.RemovalReason.DISCARDED) {
                    persona.setHealth(body.getHealth());
                }

                persona.setEntityId(null);
            }

            return;
        }

        // Unloaded, not destroyed: remember where it stood.
        if (reason != Entity.RemovalReason.CHANGED_DIMENSION) {
            worldData.update(body);
        }
    }

    /**
     * Reconnects this SP's personas with the bodies the world data holds
     * under their name.
     *
     * <ul>
     *   <li>the persona points at this body — it stays;</li>
     *   <li>the persona points at nothing, or at a body that is neither loaded
     *       nor recorded — this body becomes the persona's;</li>
     *   <li>the persona points at another existing body, or no longer exists
     *       — this body is retired.</li>
     * </ul>
     */
    public static void rearm(Player owner) {
        if (owner.level().isClientSide() || owner.getServer() == null) {
            return;
        }

        List<VirtualPersonaData> personas = getPersonas(owner);
        MinecraftServer server = owner.getServer();
        VirtualPersonaWorldData worldData = VirtualPersonaWorldData.get(server);

        // Each body recorded under this owner is checked against the owner's current personas:
        // kept, adopted, or retired.
        for (VirtualPersonaWorldData.BodyRecord record : worldData.bodiesOf(owner.getUUID())) {
            VirtualPersonaData persona = getData(owner).map(data -> data.getPersona(record.personaId)).orElse(null);

            if (persona == null) {
                retireBody(server, record.bodyId);
                continue;
            }

            UUID pointer = persona.getEntityId();

            if (record.bodyId.equals(pointer)) {
                continue;
            }
            // The persona already has another body that still exists, so this recorded body is a
            // leftover and is retired.
            if (pointer != null
                    && (findLoadedBody(server, pointer) != null || worldData.getRecord(pointer) != null)) {
                retireBody(server, record.bodyId);
            } else {
                persona.setEntityId(record.bodyId);
            }
        }

        // Runs after adoption so any links still pointing at bodies that are neither loaded nor
        // recorded are cleared before the sequence band is enforced.
        for (VirtualPersonaData persona : personas) {
            getBody(owner, persona); // clears links to bodies that no longer exist
        }

        enforceSequenceBand(owner);

        // The regen loop is started only when there is something to regenerate. regenTick removes
        // itself once the list is empty.
        if (!personas.isEmpty()) {
            EventManager.addToRegularLoop(owner, EFunctions.VIRTUAL_PERSONA_REGEN.get());
        }
    }

    /** Keeps every persona at least one sequence weaker than its owner. */
    public static void enforceSequenceBand(Player owner) {
        if (!BeyonderUtil.isBeyonder(owner)) {
            return;
        }

        // The floor is one sequence weaker than the owner, clamped to 1..9. For example, a
        // sequence-3 owner gets floor 4, and a sequence-0 owner gets floor 1.
        int floor = Mth.clamp(BeyonderUtil.getSequence(owner) + 1, 1, 9);

        for (VirtualPersonaData persona : getPersonas(owner)) {
            // The separation sequence is raised to the floor as well, so a later first separation
            // cannot lock in a sequence the owner has since outgrown.
            if (persona.getSeparationSequence() < floor) {
                persona.setSeparationSequence(floor);
            }
            // Lower numbers are stronger, so any persona at or above the floor number is already
            // weak enough.
            if (persona.getSequence() >= floor) {
                continue;
            }

            persona.setSequence(floor);
            PlayerMobEntity body = getBody(owner, persona);
            if (body != null) {
                body.setSequence(floor);
            }
        }
    }

    // --------------------------------------------------------------------- //
    //  Creation
    // --------------------------------------------------------------------- //

    /** Rolls a random name and creates a persona at the strongest shelf. */
    public static VirtualPersonaData create(Player owner) {
        return create(owner, strongestPersonaSequence(owner));
    }

    /** Rolls a random name and creates a persona born at the chosen point. */
    public static VirtualPersonaData create(Player owner, int birthSequence) {
        PlayerName rolled = NameManager.INSTANCE.getRandomName();
        NameManager.INSTANCE.useName(rolled);

        // Attack chance 1-100.
        return create(owner, rolled.getCombinedNames(), 1 + owner.getRandom().nextInt(100), birthSequence);
    }

    /**
     * Creates a persona from explicit values: the chosen name (blank rolls a
     * random one), the attack chance, and the sequence the persona starts at.
     */
    public static VirtualPersonaData create(Player owner, String requestedName, int attackChance, int birthSequence) {
        // Null is treated like a blank name. Surrounding whitespace is trimmed before the length
        // cap, so a name of only spaces rolls a random one.
        String name = requestedName == null ? "" : requestedName.trim();

        // Cap the name length.
        if (name.length() > VirtualPersonaUtils.MAX_NAME_LENGTH) {
            name = name.substring(0, VirtualPersonaUtils.MAX_NAME_LENGTH);
        }

        PlayerName playerName;

        // A blank name gets a random one.
        if (name.isEmpty()) {
            playerName = NameManager.INSTANCE.getRandomName();
            NameManager.INSTANCE.useName(playerName);
        } else {
            playerName = new PlayerName(name, name);
        }

        // The birth sequence is clamped between the strongest allowed sequence and 9, so
        // out-of-range requests are corrected silently rather than refused.
        int born = requestedSeparationSequence(owner, birthSequence);

        VirtualPersonaData persona = new VirtualPersonaData(UUID.randomUUID(), playerName.getCombinedNames(), born,
                Faith.SPECTATOR, Mth.clamp(attackChance, 0, 100), maxHealthFor(owner));
        persona.setSeparationSequence(born);

        getData(owner).ifPresent(data -> data.addPersona(persona));

        EventManager.addToRegularLoop(owner, EFunctions.VIRTUAL_PERSONA_REGEN.get());

        return persona;
    }

    // --------------------------------------------------------------------- //
    //  Custom mode
    // --------------------------------------------------------------------- //

    public static boolean isCustomMode(LivingEntity owner) {
        return owner.getPersistentData().getInt(CUSTOM_MODE_TAG) == 1;
    }

    public static void toggleCustomMode(LivingEntity owner) {
        owner.getPersistentData().putInt(CUSTOM_MODE_TAG, isCustomMode(owner) ? 0 : 1);
    }

    /** True when the shelf still has room for another persona. */
    public static boolean canCreate(Player owner) {
        int max = getMaxPersonas(owner);

        if (max <= 0) {
            return false;
        }

        if (getPersonas(owner).size() >= max) {
            owner.displayClientMessage(Component.literal("Your mind cannot hold more than " + max
                            + (max == 1 ? " virtual persona" : " virtual personas"))
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        return true;
    }

    /**
     * True when there is room for a persona born at this sequence: on the
     * shelf itself, and inside that sequence's own cap.
     */
    public static boolean canCreate(Player owner, int bornSequence) {
        if (!canCreate(owner)) {
            return false;
        }

        // Uses the same clamp as create, so the cap checked here is the one for the sequence the
        // persona will actually be born at.
        int born = Mth.clamp(bornSequence, strongestPersonaSequence(owner), 9);
        int cap = maxPersonasOfSequence(born);

        if (cap > 0 && countPersonasOfSequence(owner, born) < cap) {
            return true;
        }

        owner.displayClientMessage(Component.literal("You can't hold more than " + cap
                        + " Sequence " + born + (cap == 1 ? " persona" : " personas")
                        + " at once")
                .withStyle(ChatFormatting.RED), true);
        return false;
    }

    // --------------------------------------------------------------------- //
    //  Whereabouts
    // --------------------------------------------------------------------- //

    /** Dismisses the body (if any) and erases the persona's data. */
    public static void dismiss(Player owner, VirtualPersonaData persona) {
        recall(owner, persona);

        getData(owner).ifPresent(data -> data.removePersona(persona.getId()));

        // Stops the regen loop once the last persona is gone, matching the start in create.
        if (getPersonas(owner).isEmpty()) {
            EventManager.removeFromRegularLoop(owner, EFunctions.VIRTUAL_PERSONA_REGEN.get());
        }
    }

    // --------------------------------------------------------------------- //
    //  Separation
    // --------------------------------------------------------------------- //

    /**
     * Separates the persona as its own being.  Its sequence, health and
     * attack chance follow the data it has carried since creation.  Does
     * nothing if it is already separated.
     *
     * @return {@code true} if a body was spawned.
     */
    public static boolean separate(Player owner, VirtualPersonaData persona) {
        if (!(owner.level() instanceof ServerLevel level) || isSeparated(persona)) {
            return false;
        }

        // The first separation commits the chosen sequence. After that the persona's own sequence
        // is used as it stands.
        if (!persona.hasEverSeparated()) {
            // The first separation locks in the chosen separation sequence.
            persona.setSequence(separationSequenceFor(owner, persona));
            persona.setEverSeparated(true);
        }

        PlayerMobEntity body = new PlayerMobEntity(EntityInit.PLAYER_MOB_ENTITY.get(), level);
        body.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());

        body.setUsername(new PlayerName(persona.getName()));
        body.setPathway(BeyonderClassInit.SPECTATOR.get());
        body.setSequence(persona.getSequence());
        body.setFaith(persona.getFaith());
        body.setAttackChance(persona.getAttackChance());
        body.setIsClone(true);
        body.setCreator(owner.getUUID());
        body.setColorMode(PlayerMobEntity.ColorMode.BLUE);

        float maxHealth = maxHealthFor(owner);
        body.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        // Health is at least 1 so the body does not spawn dead when the persona was drained to 0.
        body.setHealth(Math.max(1f, persona.getHealth()));

        // These tags make the entity a persona body. onBodyJoin and onBodyLeave ignore entities
        // without both tags.
        body.getPersistentData().putUUID(OWNER_TAG, owner.getUUID());
        body.getPersistentData().putUUID(PERSONA_TAG, persona.getId());

        level.addFreshEntity(body);

        BeyonderUtil.forceAlly(body, owner);

        // The link is set after addFreshEntity. The join hook has already seen the body, and for
        // an online owner with no valid pointer it adopts the same UUID.
        persona.setEntityId(body.getUUID());

        // Record the body so it can still be found while unloaded.
        VirtualPersonaWorldData.get(level.getServer()).track(body, owner.getUUID(), persona.getId());

        return true;
    }

    /** Dismisses the persona's body but remembers it.  The data persists. */
    public static void recall(Player owner, VirtualPersonaData persona) {
        PlayerMobEntity body = getBody(owner, persona);

        if (body != null) {
            persona.setHealth(body.getHealth());
            body.discard();
        } else if (persona.getEntityId() != null && owner.getServer() != null) {
            VirtualPersonaWorldData.BodyRecord record =
                    VirtualPersonaWorldData.get(owner.getServer()).getRecord(persona.getEntityId());

            if (record != null) {
                persona.setHealth(record.health);
            }

            // Not loaded: retire it so it is removed when it next loads.
            retireBody(owner.getServer(), persona.getEntityId());
        }

        // The link is cleared in every case, so the persona always ends up unseparated.
        persona.setEntityId(null);
    }

    // --------------------------------------------------------------------- //
    //  Possession
    // --------------------------------------------------------------------- //

    /**
     * The owner takes the persona's place: a shell copy of the owner is left
     * behind, the persona's body is recalled, and the owner is moved to where
     * that body stood.
     */
    public static boolean possess(ServerPlayer owner, VirtualPersonaData persona) {
        if (!(owner.level() instanceof ServerLevel)) {
            return false;
        }

        if (isPossessing(owner)) {
            owner.displayClientMessage(Component.literal("You are already wearing a persona's place; sneak twice to come back")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        BodySpot spot = locateBody(owner, persona);

        if (spot == null) {
            owner.displayClientMessage(Component.literal(displayNameOf(persona) + " has no body to step into")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // Capture the spot before the recall removes the body.
        ServerLevel bodyLevel = spot.level();
        double bodyX = spot.x();
        double bodyY = spot.y();
        double bodyZ = spot.z();
        float bodyYRot = spot.yRot();
        float bodyXRot = spot.xRot();

        PlayerMobEntity shell = PlayerMobEntity.playerCopy(owner);
        shell.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        // Flag read elsewhere, keeping the shell from dropping loot when it dies.
        shell.getPersistentData().putBoolean("lotmDontDropLoot", true);
        shell.getPersistentData().putUUID(SHELL_OWNER_TAG, owner.getUUID());
        owner.level().addFreshEntity(shell);
        BeyonderUtil.forceAlly(shell, owner);

        // The recall clears the body and its link before the teleport. The captured spot values
        // stay valid after the body is gone.
        recall(owner, persona);
        EnvisionLocation.envisionLocationTeleport(owner, bodyLevel, bodyX, bodyY, bodyZ, bodyYRot, bodyXRot);

        CompoundTag tag = owner.getPersistentData();
        tag.putUUID(POSSESSED_TAG, persona.getId());
        tag.putUUID(SHELL_TAG, shell.getUUID());

        owner.displayClientMessage(Component.literal("You took " + displayNameOf(persona)
                + "'s place. Sneak twice to return to your body.").withStyle(BeyonderUtil.getStyle(owner)), true);
        return true;
    }

    public static boolean isPossessing(LivingEntity owner) {
        return owner.getPersistentData().hasUUID(POSSESSED_TAG);
    }

    /**
     * Ends a possession: the persona is separated again where the owner
     * stands, and the owner returns to the shell, taking over its health.
     */
    public static boolean endPossession(ServerPlayer owner) {
        CompoundTag tag = owner.getPersistentData();

        if (!tag.hasUUID(POSSESSED_TAG)) {
            return false;
        }

        VirtualPersonaData persona = getData(owner)
                .map(data -> data.getPersona(tag.getUUID(POSSESSED_TAG))).orElse(null);
        PlayerMobEntity shell = resolveShell(owner);

        // Possession state is cleared before separate runs, so a shell death or other re-entry
        // during the rest of this method finds no possession and returns early.
        tag.remove(POSSESSED_TAG);
        tag.remove(SHELL_TAG);

        if (persona != null) {
            // The persona is separated again at the owner's current position, which is where the
            // owner is standing at the end of the possession.
            separate(owner, persona);
        }

        if (shell == null) {
            owner.displayClientMessage(Component.literal("Your body is gone; you are left standing where you were")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }

        EnvisionLocation.envisionLocationTeleport(owner, shell.level(), shell.getX(), shell.getY(), shell.getZ(),
                shell.getYRot(), shell.getXRot());
        // Takes the shell's health, capped at the owner's maximum and never below 1.
        owner.setHealth(Math.max(1f, Math.min(shell.getHealth(), owner.getMaxHealth())));
        shell.discard();

        owner.displayClientMessage(Component.literal("You returned to your own body")
                .withStyle(BeyonderUtil.getStyle(owner)), true);
        return true;
    }

    /** Finds the owner's living shell in any level, if there is one. */
    @Nullable
    private static PlayerMobEntity resolveShell(ServerPlayer owner) {
        CompoundTag tag = owner.getPersistentData();

        if (!tag.hasUUID(SHELL_TAG) || !(owner.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        for (ServerLevel level : serverLevel.getServer().getAllLevels()) {
            if (level.getEntity(tag.getUUID(SHELL_TAG)) instanceof PlayerMobEntity shell && shell.isAlive()) {
                return shell;
            }
        }

        return null;
    }

    /** When a shell dies, its owner's possession ends where they stand. */
    public static void onShellDeath(LivingEntity dead) {
        if (dead.level().isClientSide() || !(dead instanceof PlayerMobEntity shell)) {
            return;
        }

        CompoundTag shellTag = shell.getPersistentData();

        if (!shellTag.hasUUID(SHELL_OWNER_TAG) || !(dead.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        MinecraftServer server = serverLevel.getServer();
        ServerPlayer owner = server.getPlayerList().getPlayer(shellTag.getUUID(SHELL_OWNER_TAG));

        if (owner != null && isPossessing(owner)) {
            // The shell is already dying, so the shell link is dropped first. endPossession then
            // takes the no-shell path and leaves the owner where they stand.
            owner.getPersistentData().remove(SHELL_TAG);
            endPossession(owner);
            owner.displayClientMessage(Component.literal("Your body was destroyed while you wore another's place")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    // --------------------------------------------------------------------- //
    //  Health
    // --------------------------------------------------------------------- //

    /**
     * Once a second: syncs persona health with live bodies and heals every
     * persona by one point toward the ceiling.
     */
    public static void regenTick(LivingEntity owner) {
        if (owner.level().isClientSide() || !(owner instanceof Player player)) {
            return;
        }

        List<VirtualPersonaData> personas = getPersonas(player);

        if (personas.isEmpty()) {
            EventManager.removeFromRegularLoop(owner, EFunctions.VIRTUAL_PERSONA_REGEN.get());
            return;
        }

        // The empty-list check runs every tick so the loop is removed promptly. The work below
        // runs only every 20 ticks, about once a second.
        if (owner.tickCount % 20 != 0) {
            return;
        }

        enforceSequenceBand(player);

        float maxHealth = maxHealthFor(player);
        VirtualPersonaWorldData worldData = player.getServer() == null ? null
                : VirtualPersonaWorldData.get(player.getServer());

        for (VirtualPersonaData persona : personas) {
            PlayerMobEntity body = getBody(player, persona);

            if (body != null) {
                // A live body's health is the true value, so it overwrites the stored health
                // before healing.
                persona.setHealth(body.getHealth());
                if (worldData != null) {
                    worldData.update(body);
                }
            }

            // A persona at or above the ceiling is left as it is. It is not lowered when the
            // owner's mental strength falls.
            if (persona.getHealth() >= maxHealth) {
                continue;
            }

            persona.setHealth(Math.min(maxHealth, persona.getHealth() + 1f));

            if (body != null) {
                body.setHealth(Math.min(body.getMaxHealth(), persona.getHealth()));
            }
        }
    }

    /**
     * Spreads a share of the owner's incoming mental damage across the
     * personas, strongest first, and reduces the damage by what they took.
     */
    public static void absorbMentalDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) {
            return;
        }

        if (!event.getSource().is(DamageTypeInit.MENTAL_DAMAGE)) {
            return;
        }

        List<VirtualPersonaData> personas = getSortedPersonas(player);

        if (personas.isEmpty()) {
            return;
        }

        // Only 70% is offered to the personas. For example, 10 damage offers 7. If the personas
        // hold only 4 health, the owner takes 10 - 4 = 6.
        float remaining = event.getAmount() * ABSORB_SHARE;
        float absorbed = 0f;

        for (VirtualPersonaData persona : personas) {
            if (remaining <= 0f) {
                break;
            }

            float available = persona.getHealth();

            // Drained personas are skipped rather than ending the loop, so weaker personas further
            // down can still take a share.
            if (available <= 0f) {
                continue;
            }

            float taken = Math.min(available, remaining);
            persona.setHealth(available - taken);
            remaining -= taken;
            absorbed += taken;

            PlayerMobEntity body = getBody(player, persona);

            if (body != null) {
                // A body drained to 0 is recalled instead of being set to 0 health. The persona
                // keeps its 0 health and regenerates from there.
                if (persona.getHealth() <= 0f) {
                    recall(player, persona);
                    persona.setHealth(0f);
                    continue;
                }

                body.setHealth(persona.getHealth());
            }
        }

        if (absorbed > 0f) {
            event.setAmount(Math.max(0f, event.getAmount() - absorbed));
        }
    }

    /**
     * When a blow would kill the owner, the strongest persona with a body
     * swaps places with them and the damage is cancelled.
     */
    public static boolean trySwapWithPersonaOnDeath(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer owner) || owner.level().isClientSide()) {
            return false;
        }

        // Only a blow that would bring health to 0 or below triggers the swap. Any smaller hit
        // passes through.
        if (event.getNewDamage() < owner.getHealth()) {
            return false;
        }

        if (!(owner.level() instanceof ServerLevel ownerLevel)) {
            return false;
        }

        for (VirtualPersonaData persona : getSortedPersonas(owner)) {
            BodySpot spot = locateBody(owner, persona);

            if (spot == null) {
                continue;
            }

            // Both positions are captured before the body is moved or recreated, because the move
            // changes where the body stands.
            ServerLevel bodyLevel = spot.level();
            double ownerX = owner.getX();
            double ownerY = owner.getY();
            double ownerZ = owner.getZ();
            double bodyX = spot.x();
            double bodyY = spot.y();
            double bodyZ = spot.z();
            PlayerMobEntity body = spot.body();

            if (body != null) {
                if (!movePersonaBody(persona, body, ownerLevel, ownerX, ownerY, ownerZ)) {
                    continue;
                }
            } else {
                // Unloaded body: bring it back fresh where the owner stands.
                recall(owner, persona);
                if (!separate(owner, persona)) {
                    continue;
                }
            }

            // The owner goes to where the body stood. The persona's body now stands in the owner's
            // old spot.
            EnvisionLocation.envisionLocationTeleport(owner, bodyLevel, bodyX, bodyY, bodyZ, owner.getYRot(),
                    owner.getXRot());
            event.setNewDamage(0f);
            event.setNewDamage(0f);
            BeyonderUtil.cleanse(owner);

            owner.displayClientMessage(Component.literal(displayNameOf(persona)
                    + " took your place as the blow landed").withStyle(BeyonderUtil.getStyle(owner)), true);
            return true;
        }

        return false;
    }

    /** Moves a body to the given spot, recreating it when the level differs. */
    private static boolean movePersonaBody(VirtualPersonaData persona, PlayerMobEntity body, ServerLevel destination,
                                           double x, double y, double z) {
        if (body.level() == destination) {
            body.teleportTo(x, y, z);
            return true;
        }

        // A body cannot be teleported across levels directly here, so a fresh entity of the same
        // type is built in the destination level.
        Entity moved = body.getType().create(destination);

        if (moved == null) {
            return false;
        }

        // Copies the old body's saved state, including its persistent owner and persona tags, so
        // the new entity is still recognised as this persona's body.
        moved.restoreFrom(body);
        moved.moveTo(x, y, z, body.getYRot(), body.getXRot());
        body.discard();
        destination.addFreshEntity(moved);
        // The recreated body gets a new UUID, so the persona's link must follow it or the next
        // lookup would treat the persona as having no body.
        persona.setEntityId(moved.getUUID());
        return true;
    }

    // --------------------------------------------------------------------- //
    //  Combat
    // --------------------------------------------------------------------- //

    /** Nearby persona bodies turn on whoever hurt their owner or a fellow persona. */
    public static void assistOnHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();

        if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }

        Player owner = ownerOf(victim);

        // Hits from the owner or from the owner's allies do not turn the personas.
        if (owner == null || attacker == owner || BeyonderUtil.areAllies(owner, attacker)) {
            return;
        }

        for (VirtualPersonaData persona : getPersonas(owner)) {
            PlayerMobEntity body = getBody(owner, persona);

            // The distance is compared squared, so 32 blocks becomes 1024, with no square root
            // needed.
            if (body != null && body != victim && body.distanceToSqr(victim) <= ASSIST_RADIUS * ASSIST_RADIUS
                    && body.canAttack(attacker)) {
                body.setTarget(attacker);
            }
        }
    }

    /** The persona owner behind an entity: the player itself, or a body's owner. */
    @Nullable
    private static Player ownerOf(LivingEntity entity) {
        // A player counts as an owner only while holding at least one persona.
        if (entity instanceof Player player && !getPersonas(player).isEmpty()) {
            return player;
        }

        if (entity instanceof PlayerMobEntity body && body.getPersistentData().hasUUID(OWNER_TAG)) {
            LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(entity.level(),
                    body.getPersistentData().getUUID(OWNER_TAG));
            return owner instanceof Player ownerPlayer ? ownerPlayer : null;
        }

        return null;
    }

    // --------------------------------------------------------------------- //
    //  Advancement
    // --------------------------------------------------------------------- //

    /**
     * Feeds a Spectator characteristic to a persona body, advancing it by one
     * sequence. The persona can never reach the owner's own sequence.
     */
    public static boolean advance(Player owner, PlayerMobEntity body, ItemStack characteristic) {
        if (!(characteristic.getItem() instanceof BeyonderCharacteristic item)) {
            return false;
        }

        VirtualPersonaData persona = personaOf(owner, body);

        if (persona == null) {
            return false;
        }

        BeyonderClass pathway = item.getPathway(characteristic);

        if (pathway != BeyonderClassInit.SPECTATOR.get()) {
            owner.displayClientMessage(Component.literal("A virtual persona can only take Spectator characteristics")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        int nextSequence = persona.getSequence() - 1;

        // Lower is stronger. For example, a sequence-3 owner cannot raise a sequence-4 persona to
        // 3, so personas stay at least one step weaker.
        if (nextSequence <= BeyonderUtil.getSequence(owner)) {
            owner.displayClientMessage(Component.literal("A virtual persona can never match the mind that made it")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The characteristic must be at least as strong as the target sequence. For example,
        // raising a persona from 6 to 5 needs a characteristic of sequence 5 or lower.
        if (item.getSequence(characteristic) > persona.getSequence() - 1) {
            owner.displayClientMessage(Component.literal("That characteristic is too weak to advance "
                    + displayNameOf(persona)).withStyle(ChatFormatting.RED), true);
            return false;
        }

        persona.setSequence(nextSequence);
        body.setSequence(nextSequence);
        // One characteristic is used up only after every check has passed.
        characteristic.shrink(1);

        owner.displayClientMessage(Component.literal(displayNameOf(persona) + " advanced to Sequence "
                + nextSequence).withStyle(BeyonderUtil.getStyle(owner)), true);
        return true;
    }

    /** The owner's persona data for a body, or null if the body isn't one of theirs. */
    @Nullable
    public static VirtualPersonaData personaOf(Player owner, PlayerMobEntity body) {
        if (!body.getPersistentData().hasUUID(PERSONA_TAG)) {
            return null;
        }

        return getData(owner)
                .map(data -> data.getPersona(body.getPersistentData().getUUID(PERSONA_TAG))).orElse(null);
    }

    public static String displayNameOf(VirtualPersonaData persona) {
        String display = new PlayerName(persona.getName()).getDisplayName();
        // A null or empty display name falls back to a generic label so messages never show a
        // blank name.
        return display != null && !display.isEmpty() ? display : "Virtual Persona";
    }
}
