/*
 * Builds every effect id in the "lotm" namespace and maps entity types to the effects drawn on
 * them. Each EntityFX holds per-entity functions for the effect id, anchor, scale, radius, length,
 * visibility, and optional start, end and rotation; callers evaluate them with an entity and a
 * partial tick. entityFX() builds the type-to-effect map on its first call and caches it in a
 * static field, reading each EntityInit entry with get() at that point rather than at class load.
 * Several entries divide sizes by the entity's own base scale, and ray columns find their ground
 * end through rayEnd.
 */
package net.prinovan.lotm.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.BeamEntity;
import net.prinovan.lotm.entity.DawnRayEntity;
import net.prinovan.lotm.entity.DivineHandLeftEntity;
import net.prinovan.lotm.entity.DivineHandRightEntity;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.GuardianBoxEntity;
import net.prinovan.lotm.entity.HurricaneOfLightEntity;
import net.prinovan.lotm.entity.MercuryPortalEntity;
import net.prinovan.lotm.entity.SilverLightEntity;
import net.prinovan.lotm.entity.TwilightLightEntity;
import net.prinovan.lotm.init.EntityInit;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * Registry of effect ids and of the effects attached to entity types.
 */
public final class LOTMFX {
    /**
     * Only static members are used, so no instances are made.
     */
    private LOTMFX() {
    }

    /**
     * Each id below is resolved through id(), so its full form is "lotm:" plus the given path; the
     * path prefix groups effects by family (bard/, warrior/, sailor/, beam/).
     */
    public static final ResourceLocation LIGHT_OF_HOLINESS = id("bard/light_of_holiness");

    public static final ResourceLocation LIGHT_OF_HOLINESS_CAST = id("bard/light_of_holiness_cast");

    public static final ResourceLocation HURRICANE_OF_LIGHT = id("warrior/hurricane_of_light");

    public static final ResourceLocation DAWN_RAY = id("warrior/dawn_ray");

    /**
     * Chosen for a dawn ray whose beam colour is BLUE, and DAWN_RAY_PURPLE for PURPLE; any other
     * colour falls back to DAWN_RAY.
     */
    public static final ResourceLocation DAWN_RAY_BLUE = id("warrior/dawn_ray_blue");

    public static final ResourceLocation DAWN_RAY_PURPLE = id("warrior/dawn_ray_purple");

    /**
     * Twilight ray column; each instance picks the lit variant by hashing its
     * uuid, so only ~1 in 4 is lit.
     */
    public static final ResourceLocation TWILIGHT_RAY = id("warrior/twilight_ray");

    /**
     * The lit variant of the twilight ray column (~1 in 4 instances).
     */
    public static final ResourceLocation TWILIGHT_RAY_LIT = id("warrior/twilight_ray_lit");

    /**
     * Replaces HURRICANE_OF_LIGHT for a hurricane entity whose isTwilightAge() is true.
     */
    public static final ResourceLocation HURRICANE_OF_TWILIGHT = id("warrior/hurricane_of_twilight");

    public static final ResourceLocation LIGHTNING_PILLAR = id("sailor/lightning_pillar");

    public static final ResourceLocation SHADOW_ENCLOSURE = id("secrets_supplicant/shadow_enclosure");

    public static final ResourceLocation BLACK_HOLE = id("black_hole");

    public static final ResourceLocation STARFALL_IMPACT = id("starfall_impact");

    /**
     * The beam ids are picked per DragonBreathEntity texture in entityFX(); BEAM_WHITE is used for
     * the pure white ray.
     */
    public static final ResourceLocation BEAM_GOLD = id("beam/gold");

    public static final ResourceLocation BEAM_TWILIGHT = id("beam/twilight");

    public static final ResourceLocation BEAM_FIRE = id("beam/fire");

    public static final ResourceLocation BEAM_GAMMA = id("beam/gamma");

    public static final ResourceLocation BEAM_GREEN = id("beam/green");

    public static final ResourceLocation BEAM_WHITE = id("beam/white");

    public static final ResourceLocation FURIOUS_CHARGE = id("warrior/furious_charge");

    public static final ResourceLocation MERCURY_RESURRECTION_EVAPORATE = id("warrior/mercury_resurrection_evaporate");

    public static final ResourceLocation MERCURY_RESURRECTION_REBORN = id("warrior/mercury_resurrection_reborn");

    public static final ResourceLocation MERCURY_CAGE = id("warrior/mercury_cage");

    public static final ResourceLocation GUARDIAN_BOX = id("warrior/guardian_box");

    public static final ResourceLocation TWILIGHT_HELD = id("warrior/twilight_held");

    public static final ResourceLocation AURA_OF_GLORY = id("warrior/aura_of_glory");

    public static final ResourceLocation AURA_OF_TWILIGHT = id("warrior/aura_of_twilight");

    public static final ResourceLocation GLOBE_OF_TWILIGHT = id("warrior/globe_of_twilight");

    public static final ResourceLocation TWILIGHT_FREEZE_RINGS = id("warrior/twilight_freeze_rings");

    public static final ResourceLocation GLOBE_OF_TWILIGHT_CLOSING = id("warrior/globe_of_twilight_closing");

    public static final ResourceLocation SILVER_RAPIER_FORM = id("warrior/silver_rapier_form");

    public static final ResourceLocation TWILIGHT_ACCELERATE = id("warrior/twilight_accelerate");

    public static final ResourceLocation TWILIGHT_ACCELERATE_ENEMY = id("warrior/twilight_accelerate_enemy");

    public static final ResourceLocation SKILL_REVOKE = id("warrior/skill_revoke");

    public static final ResourceLocation SKILL_REVOKE_TORN = id("warrior/skill_revoke_torn");

    public static final ResourceLocation TWILIGHT_MANIFESTATION = id("warrior/twilight_manifestation");

    public static final ResourceLocation DIVINE_HAND_LEFT = id("warrior/divine_hand_left");

    public static final ResourceLocation DIVINE_HAND_RIGHT = id("warrior/divine_hand_right");

    public static final ResourceLocation PROXY = id("warrior/proxy");

    public static final ResourceLocation DAWN_ARMORY = id("warrior/dawn_armory");

    public static final ResourceLocation SWORD_OF_DAWN = id("warrior/sword_of_dawn");

    public static final ResourceLocation SWORD_OF_TWILIGHT = id("warrior/sword_of_twilight");

    public static final ResourceLocation SPEAR_OF_DAWN = id("warrior/spear_of_dawn");

    public static final ResourceLocation SPEAR_OF_DAWN_LAUNCH = id("warrior/spear_of_dawn_launch");

    public static final ResourceLocation SPEAR_OF_DAWN_TRAIL = id("warrior/spear_of_dawn_trail");

    public static final ResourceLocation SILVER_SWORD_TRAIL = id("warrior/silver_sword_trail");

    public static final ResourceLocation SILVER_RAPIER_TRAIL = id("warrior/silver_rapier_trail");

    public static final ResourceLocation SILVER_RAPIER_BURST = id("warrior/silver_rapier_burst");

    public static final ResourceLocation LIGHT_CONCEALMENT = id("warrior/light_concealment");

    public static final ResourceLocation SPEAR_OF_DAWN_IMPACT = id("warrior/spear_of_dawn_impact");

    public static final ResourceLocation GIGANTIFICATION = id("warrior/gigantification");

    public static final ResourceLocation GIGANTIFICATION_TWILIGHT = id("warrior/gigantification_twilight");

    public static final ResourceLocation PICKAXE_OF_DAWN = id("warrior/pickaxe_of_dawn");

    /**
     * Stat names in bit order, joined with '_' into a proficiency glow id.
     */
    public static final String[] PROFICIENCY_STATS = {"defense", "speed", "melee", "mining"};

    /**
     * The glow id for a stat-bit combination (order defense, speed, melee,
     * mining).
     */
    public static ResourceLocation proficiencyGlow(int stats) {
        // Bit i of stats selects PROFICIENCY_STATS[i]; bits above 3 are ignored, and stats 0
        // yields the bare path "weapon_proficiency/".
        var path = new StringBuilder("weapon_proficiency/");
        for (int i = 0; i < PROFICIENCY_STATS.length; i++) {
            if ((stats & (1 << i)) != 0) {
                // The '_' separator is skipped only while the path still ends in '/', i.e. for the
                // first name appended; for stats 5 (bits 0 and 2) this yields
                // "weapon_proficiency/defense_melee".
                path.append(path.charAt(path.length() - 1) == '/' ? "" : "_").append(PROFICIENCY_STATS[i]);
            }
        }
        return id(path.toString());
    }

    public static int proficiencyStats(boolean defense, boolean speed, boolean melee, boolean mining) {
        // Packs the flags into the bit order proficiencyGlow reads; speed plus mining gives 2 | 8
        // = 10, which proficiencyGlow turns into "weapon_proficiency/speed_mining".
        return (defense ? 1 : 0) | (speed ? 2 : 0) | (melee ? 4 : 0) | (mining ? 8 : 0);
    }

    /**
     * The alchemy burst for a potion: {@code warrior/alchemy/<potion id path>},
     * or {@code warrior/alchemy/unknown} when the potion has no registry key.
     */
    public static ResourceLocation alchemyBurst(Holder<Potion> potion) {
        // unwrapKey() is empty for a holder without a registry key, which is when the "unknown"
        // fallback path applies.
        return id("warrior/alchemy/" + potion.unwrapKey().map(key -> key.location().getPath()).orElse("unknown"));
    }

    /**
     * The point on an entity an effect is placed at.
     */
    public enum Anchor {
        FEET, CENTER, EYE, HEAD, EYE_LOOK, FEET_FACING;

        /**
         * Only resolves a position; EYE_LOOK and FEET_FACING give the same point as EYE and FEET
         * here. CENTER adds half the bounding-box height, so an entity 1.8 tall gets a point 0.9
         * above its feet.
         */
        public Vec3 at(Entity entity, float partial) {
            var feet = entity.getPosition(partial);
            return switch (this) {
                case FEET, FEET_FACING -> feet;
                case CENTER -> feet.add(0, entity.getBbHeight() / 2.0, 0);
                case EYE, EYE_LOOK -> entity.getEyePosition(partial);
                case HEAD -> feet.add(0, entity.getBbHeight(), 0);
            };
        }
    }

    /**
     * Where a ray column ends: the ground under {@code ray} at offset (dx, dz)
     * when its chunk is loaded and the ground lies below the ray; otherwise a
     * point 250 blocks below it.
     */
    private static Vec3 rayEnd(Entity ray, float dx, float dz) {
        double x = ray.getX() + dx;
        double z = ray.getZ() + dz;
        double y = ray.getY() - 250;
        var level = ray.level();
        // The chunk must be loaded before the heightmap is read; otherwise the 250-block fallback
        // stays.
        if (level.hasChunkAt(BlockPos.containing(x, ray.getY(), z))) {
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));
            // The heightmap top is used only if it is above the build floor and below the ray;
            // with the ray at y 100, a top of 64 ends the column at 64, while a top of 120 keeps
            // the fallback of 100 - 250 = -150.
            if (top > level.getMinBuildHeight() && top < ray.getY()) {
                y = top;
            }
        }
        return new Vec3(x, y, z);
    }

    /**
     * The effect attached to an entity type.
     *
     * @param fx     The effect id for the entity.
     * @param anchor The point on the entity the effect sits at.
     * @param scale  The effect's scale.
     * @param radius The effect's radius.
     * @param length The effect's length.
     * @param end    Where the effect ends, or null.
     * @param shown  Whether the effect is currently shown.
     * @param at     Where the effect starts when not at the anchor, or null.
     * @param turn   The effect's rotation, or null.
     */
    public record EntityFX(Function<Entity, ResourceLocation> fx, Anchor anchor, ToDoubleFunction<Entity> scale,
                           ToDoubleFunction<Entity> radius, ToDoubleFunction<Entity> length,
                           @Nullable BiFunction<Entity, Float, Vec3> end, Predicate<Entity> shown,
                           @Nullable BiFunction<Entity, Float, Vec3> at,
                           @Nullable BiFunction<Entity, Float, Quaternionf> turn) {
        /**
         * Shorter constructor for effects without a rotation; turn is set to null.
         */
        public EntityFX(Function<Entity, ResourceLocation> fx, Anchor anchor, ToDoubleFunction<Entity> scale,
                        ToDoubleFunction<Entity> radius, ToDoubleFunction<Entity> length,
                        @Nullable BiFunction<Entity, Float, Vec3> end, Predicate<Entity> shown,
                        @Nullable BiFunction<Entity, Float, Vec3> at) {
            this(fx, anchor, scale, radius, length, end, shown, at, null);
        }

        /**
         * Uses one function for both scale and radius, a length of 1, always shown, with no start,
         * end or turn.
         */
        static EntityFX of(ResourceLocation fx, Anchor anchor, ToDoubleFunction<Entity> scale) {
            return new EntityFX(e -> fx, anchor, scale, scale, e -> 1, null, e -> true, null);
        }

        /**
         * Fixes scale and length at 1 at the feet and lets only the radius vary.
         */
        static EntityFX aura(ResourceLocation fx, ToDoubleFunction<Entity> radius) {
            return new EntityFX(e -> fx, Anchor.FEET, e -> 1, radius, e -> 1, null, e -> true, null);
        }

        @Nullable
        public BiFunction<Entity, Float, Vec3> end() {
            return end;
        }

        @Nullable
        public BiFunction<Entity, Float, Vec3> at() {
            return at;
        }

        @Nullable
        public BiFunction<Entity, Float, Quaternionf> turn() {
            return turn;
        }
    }

    /**
     * Null until the first entityFX() call, then holds the map that call built.
     */
    private static Map<EntityType<?>, EntityFX> entityFX;

    /**
     * The entity's own base scale, at least 0.01.
     */
    private static double ownScale(Entity entity) {
        // The floor of 0.01 keeps the divisions by this value finite; a hurricane of radius 6 on
        // an entity of base scale 2 gets scale 6 / 2 = 3, and a base scale of 0 is treated as
        // 0.01.
        return Math.max(0.01, ScaleTypes.BASE.getScaleData(entity).getScale());
    }

    private static Quaternionf handTurn(float yaw, float pitch) {
        // Turns by yaw about Y first, then by the negated pitch about X, both given in degrees.
        return new Quaternionf().rotateY((float) Math.toRadians(yaw)).rotateX((float) Math.toRadians(-pitch));
    }

    private static Quaternionf pointing(Vec3 direction) {
        // Rotates the +Y axis onto the normalized direction, so an effect modelled along +Y ends
        // up pointing along direction.
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), direction.normalize().toVector3f());
    }

    /**
     * A random turn seeded by the entity uuid, so it stays the same for the
     * entity.
     */
    private static Quaternionf randomTurn(Entity entity) {
        // A new Random seeded with the uuid's low bits gives the same three angles every frame, so
        // the partial tick does not change the result.
        var random = new Random(entity.getUUID().getLeastSignificantBits());
        return new Quaternionf()
                .rotateY(random.nextFloat() * Mth.PI * 2)
                .rotateX(random.nextFloat() * Mth.PI)
                .rotateZ(random.nextFloat() * Mth.PI * 2);
    }

    /**
     * Entity type → its effect, built on first use.
     */
    public static Map<EntityType<?>, EntityFX> entityFX() {
        // Later calls return the cached map without rebuilding.
        if (entityFX != null) {
            return entityFX;
        }
        var map = new HashMap<EntityType<?>, EntityFX>();
        // Fixed-size effects with scale 1 at the eye use EntityFX.of.
        map.put(EntityInit.LIGHT_OF_HOLINESS_BEAM_ENTITY.get(), EntityFX.of(LIGHT_OF_HOLINESS, Anchor.EYE, e -> 1));
        // Scale and radius follow the hurricane's radius over the entity's own scale,
        // length follows its height.
        map.put(EntityInit.HURRICANE_OF_LIGHT_ENTITY.get(), new EntityFX(
                e -> ((HurricaneOfLightEntity) e).isTwilightAge() ? HURRICANE_OF_TWILIGHT : HURRICANE_OF_LIGHT,
                Anchor.FEET,
                e -> Math.max(1, ((HurricaneOfLightEntity) e).getHurricaneRadius()) / ownScale(e),
                e -> Math.max(1, ((HurricaneOfLightEntity) e).getHurricaneRadius()) / ownScale(e),
                e -> Math.max(1, ((HurricaneOfLightEntity) e).getHurricaneHeight()), null, e -> true, null));
        // Lightning pillar, shadow enclosure and black hole all follow the same fixed-scale,
        // eye-anchored pattern.
        map.put(EntityInit.LIGHTNING_PILLAR.get(), EntityFX.of(LIGHTNING_PILLAR, Anchor.EYE, e -> 1));
        map.put(EntityInit.SHADOW_ENCLOSURE_ENTITY.get(), EntityFX.of(SHADOW_ENCLOSURE, Anchor.EYE, e -> 1));
        map.put(EntityInit.BLACK_HOLE_ENTITY.get(), EntityFX.of(BLACK_HOLE, Anchor.EYE, e -> 1));
        // The id follows the ray's beam colour, and the column ends at rayEnd below the ray's foot
        // offset for the given partial tick.
        map.put(EntityInit.DAWN_RAY_ENTITY.get(), new EntityFX(e -> switch (((DawnRayEntity) e).getBeamColor()) {
            case BLUE -> DAWN_RAY_BLUE;
            case PURPLE -> DAWN_RAY_PURPLE;
            default -> DAWN_RAY;
        },
                Anchor.FEET, e -> 1, e -> 1, e -> 1,
                (e, partial) -> rayEnd(e, ((DawnRayEntity) e).getFootX(partial), ((DawnRayEntity) e).getFootZ(partial)),
                e -> true, null));
        // floorMod keeps the result in 0..3 even when hashCode() is negative, so exactly one
        // residue of four picks the lit id.
        map.put(EntityInit.TWILIGHT_LIGHT.get(), new EntityFX(e ->
                Math.floorMod(e.getUUID().hashCode(), 4) == 0 ? TWILIGHT_RAY_LIT : TWILIGHT_RAY,
                Anchor.FEET, e -> 1, e -> 1, e -> 1,
                (e, partial) -> rayEnd(e, ((TwilightLightEntity) e).getFootX(partial), ((TwilightLightEntity) e).getFootZ(partial)),
                e -> true, null));
        map.put(EntityInit.SPEAR_OF_DAWN_ENTITY.get(), EntityFX.of(SPEAR_OF_DAWN_TRAIL, Anchor.CENTER, e -> 1));
        // getShouldTeleport() switches between the rapier and sword trail; scale is 1.5 over the
        // entity's own scale, so own scale 3 gives 0.5.
        map.put(EntityInit.SILVER_LIGHT_ENTITY.get(), new EntityFX(
                e -> ((SilverLightEntity) e).getShouldTeleport() ? SILVER_RAPIER_TRAIL : SILVER_SWORD_TRAIL,
                Anchor.CENTER, e -> 1.5 / ownScale(e), e -> 1, e -> 1, null, e -> true, null));
        // Texture names map to beam ids; any texture not listed falls back to the twilight or gold
        // beam, reading the flag through BeamEntity.
        map.put(EntityInit.DRAGON_BREATH_ENTITY.get(), beamFX(e -> switch (((DragonBreathEntity) e).getBeamTexture()) {
            case GAMMA -> BEAM_GAMMA;
            case GREEN -> BEAM_GREEN;
            case ORANGE -> BEAM_FIRE;
            default -> ((BeamEntity) e).getIsTwilight() ? BEAM_TWILIGHT : BEAM_GOLD;
        }));
        // The pure white ray shares beamFX, so it too is shown only while firing.
        map.put(EntityInit.PURE_WHITE_RAY_ENTITY.get(), beamFX(e -> BEAM_WHITE));
        // Each globe gets its own fixed random turn.
        map.put(EntityInit.GLOBE_OF_TWILIGHT_ENTITY.get(), new EntityFX(
                e -> GLOBE_OF_TWILIGHT,
                Anchor.FEET, e -> 1, e -> 1, e -> 1, null, e -> true, null,
                (e, partial) -> randomTurn(e)));
        // The form points along the portal's pitch and yaw.
        map.put(EntityInit.MERCURY_PORTAL_ENTITY.get(), new EntityFX(e -> SILVER_RAPIER_FORM, Anchor.FEET,
                e -> 1.5 / ownScale(e), e -> 1, e -> 1, null, e -> true, null,
                (e, partial) -> pointing(Vec3.directionFromRotation(((MercuryPortalEntity) e).getPitch(), ((MercuryPortalEntity) e).getYaw()))));
        // The mercury cage uses scale and radius 1 at the feet.
        map.put(EntityInit.MERCURY_CAGE_ENTITY.get(), EntityFX.of(MERCURY_CAGE, Anchor.FEET, e -> 1));
        // Scale and radius both follow the box's max size, at least 1; a non-box entity gets 1.
        map.put(EntityInit.GUARDIAN_BOX_ENTITY.get(), EntityFX.of(GUARDIAN_BOX, Anchor.FEET,
                e -> e instanceof GuardianBoxEntity box ? Math.max(1, box.getMaxSize()) : 1));
        // Each divine hand turns by its own yaw and pitch through handTurn.
        map.put(EntityInit.DIVINE_HAND_LEFT_ENTITY.get(), new EntityFX(e -> DIVINE_HAND_LEFT, Anchor.FEET,
                e -> 1, e -> 1, e -> 1, null, e -> true, null,
                (e, partial) -> handTurn(((DivineHandLeftEntity) e).getYaw(), ((DivineHandLeftEntity) e).getPitch())));
        map.put(EntityInit.DIVINE_HAND_RIGHT_ENTITY.get(), new EntityFX(e -> DIVINE_HAND_RIGHT, Anchor.FEET,
                e -> 1, e -> 1, e -> 1, null, e -> true, null,
                (e, partial) -> handTurn(((DivineHandRightEntity) e).getYaw(), ((DivineHandRightEntity) e).getPitch())));
        // Assigns the cache and returns the same map, so later calls reach the early return.
        return entityFX = map;
    }

    private static EntityFX beamFX(Function<Entity, ResourceLocation> fx) {
        // Beams sit at the entity centre, run from beamStart to beamEnd at the given partial tick,
        // and are shown only while isFiring() is true. The radius is the beam size over own scale,
        // so size 2 at own scale 0.5 gives radius 4, while scale is 1 / own scale.
        return new EntityFX(fx, Anchor.CENTER,
                // Beam size is divided by the entity's own scale.
                e -> 1 / ownScale(e), e -> ((BeamEntity) e).getSize() / ownScale(e), e -> 1,
                (e, partial) -> ((BeamEntity) e).beamEnd(partial), e -> ((BeamEntity) e).isFiring(),
                (e, partial) -> ((BeamEntity) e).beamStart(partial));
    }

    private static ResourceLocation id(String path) {
        // Every id built here shares the "lotm" namespace; only the path differs.
        return ResourceLocation.fromNamespaceAndPath("lotm", path);
    }
}
