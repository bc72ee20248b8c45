/*
 * Exercises the mod's mobs, spirits and projectiles inside the running server from TestHost. Each
 * test puts its players at its own x and z so tests do not disturb one another. It spawns entities
 * through summon(...), by building them directly or with the /lotmob command, advances server
 * ticks, and then checks targets, health, animation state, timers and removal. Heights come from
 * the MOTION_BLOCKING heightmap, so everything starts on the surface. The two lists record what
 * was created so cleanUp can discard every entity and remove every player after each test.
 */
package net.prinovan.lotm.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.entity.Mobs.AsmannEntity;
import net.prinovan.lotm.entity.Mobs.FleshServantMob;
import net.prinovan.lotm.entity.Mobs.FleshSpiderMob;
import net.prinovan.lotm.entity.Mobs.GiantZombieMob;
import net.prinovan.lotm.entity.Mobs.Spirits.FrostSpirit;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEntity;
import net.prinovan.lotm.entity.Mobs.WerewolfEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: the mod's mobs and spirits spawn through the host and act over ticks. */
class MobTest {
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Only entities added here are discarded in cleanUp; the command-spawned werewolf is added
     * after it is looked up, and the reloaded flesh copies replace their discarded originals.
     */
    private final List<Entity> entities = new ArrayList<>();

    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @AfterEach
    void cleanUp() {
        entities.forEach(Entity::discard);
        players.forEach(p -> TestHost.server().getPlayerList().remove(p));
    }

    /** A player standing on the ground at x, z, away from the other tests' players. */
    private ServerPlayer playerAt(String name, int x, int z) {
        ServerPlayer player = TestHost.player(name);
        players.add(player);
        ServerLevel level = player.serverLevel();
        // The heightmap gives the first free y above the top blocking block, so the player stands
        // on the ground, centred by the + 0.5 offsets.
        player.teleportTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        return player;
    }

    /** As the host's summon line does: create the entity, place it and add it to the level. */
    private <T extends Entity> T summon(EntityType<T> type, ServerLevel level, int x, int z) {
        T entity = type.create(level);
        entity.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        // addFreshEntity returns false when the level refuses the entity, so a failed spawn stops
        // the test here and not at a later assertion.
        assertTrue(level.addFreshEntity(entity));
        entities.add(entity);
        return entity;
    }

    @Test
    void werewolfTargetsAndClosesOnANearbyPlayer() {
        ServerPlayer prey = playerAt("MobPrey", 400, 400);
        WerewolfEntity werewolf = summon(EntityInit.WEREWOLF.get(), prey.serverLevel(), 408, 400);
        // The werewolf starts eight blocks away along x (408 against 400); the vertical distance
        // depends on the terrain.
        double start = werewolf.distanceTo(prey);
        float health = prey.getHealth();

        // Ends on the first tick the prey loses health, or after 100 ticks.
        for (int tick = 0; tick < 100 && prey.getHealth() == health; tick++) {
            TestHost.tick(1);
        }

        assertSame(prey, werewolf.getTarget());
        assertTrue(prey.getHealth() < health, "the werewolf never struck");
        // The werewolf must have closed at least three blocks of its starting distance.
        assertTrue(werewolf.distanceTo(prey) < start - 3, "closed from " + start + " to " + werewolf.distanceTo(prey));
    }

    @Test
    void frostSpiritTurnsOnWhoeverHitsItAndSwings() {
        ServerPlayer hunter = playerAt("MobSpiritHunter", 500, 400);
        FrostSpirit spirit = summon(EntityInit.FROST_SPIRIT.get(), hunter.serverLevel(), 503, 400);

        // The target is set inside hurt itself, before any tick passes.
        spirit.hurt(hunter.damageSources().playerAttack(hunter), 1);
        assertSame(hunter, spirit.getTarget());
        TestHost.tick(1);

        assertEquals(FrostSpirit.FrostAnimation.SWING, spirit.getCurrentAnimation());
        // A cooldown of 140 is read right after the tick that began the swing.
        assertEquals(140, spirit.getAttackCooldown());
    }

    @Test
    void aBoundSpiritParalysesItsTargetUpClose() {
        ServerPlayer bound = playerAt("MobBound", 600, 400);
        ServerPlayer free = playerAt("MobFree", 620, 400);
        // The binding spirit is one block from its player along z; the second pair, twenty blocks
        // off, gets a target but no bind time and serves as the control.
        SpiritEntity binding = summon(EntityInit.SPIRIT.get(), bound.serverLevel(), 600, 401);
        SpiritEntity loose = summon(EntityInit.SPIRIT.get(), free.serverLevel(), 620, 401);
        binding.setTarget(bound);
        binding.setBindTime(40);
        loose.setTarget(free);

        TestHost.tick(1);

        // Going from 40 to 39 in one tick shows the bind time counts down once per tick.
        assertEquals(39, binding.getBindTime());
        assertTrue(BeyonderUtil.hasParalysis(bound));
        assertFalse(BeyonderUtil.hasParalysis(free));
    }

    @Test
    void aSpiritKeepsThePlayerItsPeriodicSearchFinds() {
        ServerPlayer prey = playerAt("MobSpiritPrey", 900, 400);
        SpiritEntity spirit = summon(EntityInit.SPIRIT.get(), prey.serverLevel(), 904, 400);

        // The search runs once every 1000 polls of the target goals; the spirit drifts about
        // meanwhile, so the prey steps up to it just before.
        TestHost.tick(990);
        // The prey is placed four blocks from wherever the spirit has drifted, just before the
        // search in the comment above runs.
        prey.teleportTo(spirit.getX(), spirit.getY(), spirit.getZ() + 4);
        for (int tick = 0; tick < 100 && spirit.getTarget() == null; tick++) {
            TestHost.tick(1);
        }
        assertSame(prey, spirit.getTarget());
        // Two more ticks show the target is kept and not dropped on the next goal poll.
        TestHost.tick(2);
        assertSame(prey, spirit.getTarget());
    }

    @Test
    void aBoneFlyingTowardNegativeXAndZHurtsWhatItPasses() {
        ServerPlayer owner = playerAt("MobBoneOwner", 1000, 400);
        Pig pig = summon(EntityType.PIG, owner.serverLevel(), 1004, 400);
        float health = pig.getHealth();
        BoneProjectileEntity bone = new BoneProjectileEntity(EntityInit.BONE_PROJECTILE.get(), owner.serverLevel());
        bone.setOwner(owner);
        // Placed 0.3 and 0.4 off the pig's centre and moving by (-0.3, 0, -0.4), the bone's first
        // step of length 0.5 carries it back over the pig's x and z.
        bone.moveTo(pig.getX() + 0.3, pig.getY() + 0.5, pig.getZ() + 0.4, 0, 0);
        bone.setDeltaMovement(-0.3, 0, -0.4);
        assertTrue(owner.serverLevel().addFreshEntity(bone));
        entities.add(bone);

        TestHost.tick(1);

        assertTrue(pig.getHealth() < health, "health " + pig.getHealth());
    }

    @Test
    void aSpiritTakesNoDamageFromItsOwner() {
        ServerPlayer owner = playerAt("MobSpiritOwner", 700, 400);
        ServerPlayer stranger = playerAt("MobSpiritStranger", 702, 400);
        SpiritEntity spirit = summon(EntityInit.SPIRIT.get(), owner.serverLevel(), 701, 403);
        spirit.setOwner(owner);
        float health = spirit.getHealth();

        // A 5-point hit from the owner must leave health unchanged.
        spirit.hurt(owner.damageSources().playerAttack(owner), 5);
        assertEquals(health, spirit.getHealth());
        TestHost.tick(20); // past the hit's invulnerability
        spirit.hurt(stranger.damageSources().playerAttack(stranger), 5);
        assertTrue(spirit.getHealth() < health);
    }

    @Test
    void lotmobSummonSpawnsAPathwayMobAndRefusesOtherEntities() {
        List<String> messages = new ArrayList<>();
        ServerPlayer op = TestHost.player("MobSummoner", messages);
        players.add(op);
        // The summoner stands on the surface at (800.5, 400.5), apart from the other tests.
        op.teleportTo(800.5, op.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING, 800, 400), 400.5);
        // A box reaching ten blocks each way holds the spawn point four blocks ahead and no mob
        // from another test.
        AABB around = op.getBoundingBox().inflate(10);

        // Arguments are the entity id, a position relative to the summoner, a pathway id and a
        // sequence.
        TestHost.run(op, "/lotmob summon lotm:werewolf ~ ~ ~4 lotm:bard 5");
        List<WerewolfEntity> summoned = op.serverLevel().getEntitiesOfClass(WerewolfEntity.class, around);
        assertEquals(1, summoned.size());
        entities.addAll(summoned);
        assertSame(BeyonderClassInit.BARD.get(), BeyonderUtil.getPathway(summoned.get(0)));
        assertEquals(5, BeyonderUtil.getSequence(summoned.get(0)));
        // Only the last message is checked, so any earlier lines do not matter.
        assertTrue(messages.get(messages.size() - 1).startsWith("Spawned"), messages.toString());

        TestHost.run(op, "/lotmob summon minecraft:pig ~ ~ ~4 lotm:bard 5");
        // A vanilla entity id is refused, and the box check below shows no pig was spawned.
        assertEquals("Invalid LOTMob ID", messages.get(messages.size() - 1));
        assertTrue(op.serverLevel().getEntitiesOfClass(Pig.class, around).isEmpty());
    }

    @Test
    void anAsmannTurnsOnWhoeverHitsItUpClose() {
        ServerPlayer attacker = playerAt("MobAsmannAttacker", 900, 400);
        AsmannEntity asmann = summon(EntityInit.ASMANN.get(), attacker.serverLevel(), 902, 400);

        asmann.hurt(attacker.damageSources().playerAttack(attacker), 1);
        TestHost.tick(1);

        assertSame(attacker, asmann.getTarget());
    }

    @Test
    void aGiantZombiesBlowReachesATargetNineBlocksAhead() {
        // The prey is at z = 409 and the zombie at z = 400, nine blocks apart along z.
        ServerPlayer prey = playerAt("MobGiantPrey", 1000, 409);
        GiantZombieMob zombie = summon(EntityInit.GIANT_ZOMBIE.get(), prey.serverLevel(), 1000, 400);
        zombie.setNoAi(true); // it stands facing the prey, as it does when it swings
        float health = prey.getHealth();

        zombie.triggerAttack();
        // Twenty-five ticks leave room for the blow to land after triggerAttack.
        TestHost.tick(25);

        assertTrue(prey.getHealth() < health, "the blow missed a target inside its hit box");
    }

    @Test
    void aGiantZombiesSlamHurtsATargetNineBlocksAway() {
        ServerPlayer prey = playerAt("MobSlamPrey", 1200, 409);
        GiantZombieMob zombie = summon(EntityInit.GIANT_ZOMBIE.get(), prey.serverLevel(), 1200, 400);
        zombie.setNoAi(true);
        float health = prey.getHealth();

        zombie.triggerSlam();
        // The slam gets thirty ticks, time for either of its waves to reach the prey.
        TestHost.tick(30);

        assertTrue(prey.getHealth() < health, "neither wave of the slam reached the target");
    }

    @Test
    void aRoarsExplosionSparesItsOwner() {
        ServerPlayer owner = playerAt("MobRoarOwner", 1300, 400);
        // The owner is given a pathway and sequence before the roar is created with the owner
        // passed in.
        BeyonderUtil.setPathwayAndSequence(owner, BeyonderClassInit.SAILOR.get(), 4);
        Pig pig = summon(EntityType.PIG, owner.serverLevel(), 1303, 400);
        float ownerHealth = owner.getHealth();
        float pigHealth = pig.getHealth();
        RoarEntity roar = new RoarEntity(owner.serverLevel(), owner, 0, 0, 0);
        // Starting the roar on the pig makes its first tick act on the pig, three blocks from the
        // owner.
        roar.moveTo(pig.getX(), pig.getY(), pig.getZ(), 0, 0);
        assertTrue(owner.serverLevel().addFreshEntity(roar));
        entities.add(roar);

        TestHost.tick(1);

        assertTrue(pig.getHealth() < pigHealth, "the roar never exploded");
        // Unchanged owner health, three blocks from a blast that hurt the pig, shows the owner is
        // excluded.
        assertEquals(ownerHealth, owner.getHealth());
    }

    @Test
    void aProtectiveSealStandsWhereAndAsLargeAsItIsMade() {
        ServerLevel level = playerAt("MobSealWatcher", 1400, 400).serverLevel();
        // Made at (1410.5, 70, 420.5) with size 4; after a tick, position and size must be
        // unchanged and its type must create the same class again.
        KeyOfStarsProtectiveSealEntity seal = new KeyOfStarsProtectiveSealEntity(level, 1410.5, 70, 420.5, 4);
        assertTrue(level.addFreshEntity(seal));
        entities.add(seal);

        TestHost.tick(1);

        assertEquals(1410.5, seal.getX());
        assertEquals(420.5, seal.getZ());
        assertEquals(4, seal.getMaxSize());
        assertTrue(seal.getType().create(level) instanceof KeyOfStarsProtectiveSealEntity, "its type builds another kind of entity");
    }

    @Test
    void summonedFleshStillExpiresAfterASaveAndLoad() {
        ServerLevel level = playerAt("MobFleshWatcher", 1100, 400).serverLevel();
        FleshServantMob servant = summon(EntityInit.FLESH_SERVANT.get(), level, 1100, 410);
        FleshSpiderMob spider = summon(EntityInit.FLESH_SPIDER.get(), level, 1110, 410);
        // A lifetime of 40 ticks is set on both mobs, and 10 of them pass before the save.
        servant.setMaxLife(40);
        spider.setMaxLife(40);
        TestHost.tick(10);

        List<Entity> reloaded = new ArrayList<>();
        for (Entity flesh : List.of(servant, spider)) {
            // saveWithoutId followed by load on a fresh instance of the same type copies the
            // entity through NBT the way a save and reload would.
            CompoundTag saved = flesh.saveWithoutId(new CompoundTag());
            // The original is discarded before its copy is added, so only the copy keeps ticking.
            flesh.discard();
            Entity copy = flesh.getType().create(level);
            copy.load(saved);
            assertTrue(level.addFreshEntity(copy));
            entities.add(copy);
            reloaded.add(copy);
        }
        // 45 ticks alone exceed the 40-tick lifetime, so removal holds even if age restarts at
        // load, provided the lifetime limit survived the save.
        TestHost.tick(45);

        assertTrue(reloaded.stream().allMatch(Entity::isRemoved), "a reloaded summon outlived its lifetime");
    }
}
