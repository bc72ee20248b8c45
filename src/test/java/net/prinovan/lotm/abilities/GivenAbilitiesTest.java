/*
 * Checks that ability items granted by a pathway work for a Beyonder of that pathway at a
 * qualifying sequence. Each AbilityUser builds a player, and its use call fires the ability's
 * item. The tests then check the InteractionResult, the spirituality paid, the item cooldown, the
 * flags and timers in persistent data, and any entities the ability spawns. TestHost runs one
 * shared server, and TestHost.tick advances it so that timers count down and spawned entities
 * move. Users are closed by try-with-resources, and spawned entities are discarded so they do not
 * linger near the spawn for the next test.
 */
package net.prinovan.lotm.abilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.capabilities.grazed_abilities.GrazedAbilitySelectionMenu;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.entity.HolyWaterEntity;
import net.prinovan.lotm.entity.LightOfHolinessBeamEntity;
import net.prinovan.lotm.entity.Mobs.QuetzacoatlEntity;
import net.prinovan.lotm.entity.SunHaloEntity;
import net.prinovan.lotm.entity.SunlightTrailEntity;
import net.prinovan.lotm.entity.TornadoEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.MarauderClientData.ClientAppraisalData;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 4, the abilities the pathway classes give (or a left click swaps in) that had no class: a
 * Beyonder of the pathway, at the sequence its class gives the ability, uses the item as the
 * host's "use" line does, pays for it, starts its cooldown and sees its effect.
 */
class GivenAbilitiesTest {

    /**
     * Runs once before any test in the class, so the shared server exists before any AbilityUser
     * is built.
     */
    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    /**
     * The abilities checked here keep their on/off flags and countdowns in this tag, under keys
     * such as "sunHaloActive" or "solarOathTimer".
     */
    private static CompoundTag data(AbilityUser user) {
        return user.player.getPersistentData();
    }

    /**
     * The cooldown sits on the ability's item, which AbilityUser.ability resolves from the id, so
     * the check is per ability rather than per player.
     */
    private static boolean coolingDown(AbilityUser user, String id) {
        return user.player.getCooldowns().isOnCooldown(AbilityUser.ability(id));
    }

    private static <T extends Entity> List<T> near(AbilityUser user, Class<T> type, double radius) {
        return BeyonderUtil.getEntitiesNearby(user.player, type, radius);
    }

    /**
     * A Sequence 7 Bard is the weakest that qualifies, going by the refusal message in
     * anotherPathwayIsRefused.
     */
    @Test
    void bardSunHaloFollowsTheBard() {
        try (AbilityUser user = new AbilityUser("GivenBard", BeyonderClassInit.BARD.get(), 7)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("sun_halo"));
            assertTrue(data(user).getBoolean("sunHaloActive"));
            assertEquals(before - 50, user.spirituality());
            assertTrue(coolingDown(user, "sun_halo"));
            // Two ticks give the halo time to appear and take up its place beside its owner.
            TestHost.tick(2);
            SunHaloEntity halo = near(user, SunHaloEntity.class, 3).get(0);
            assertEquals(user.player, halo.getOwner());
            // The halo should hover about head height, 1.6 above the feet; the 0.5 tolerance
            // accepts anything from 1.1 to 2.1.
            assertEquals(user.player.getY() + 1.6, halo.getY(), 0.5);
            halo.discard();
        }
    }

    @Test
    void bardOathsCompleteAsSolarOathAndPraiseTheSun() {
        // Two separate Bards are used so each oath's state stays in its own player's data; the
        // first must not pick up the other's "praiseTheSunActive".
        try (AbilityUser oath = new AbilityUser("GivenSolarOath", BeyonderClassInit.BARD.get(), 4);
             AbilityUser praise = new AbilityUser("GivenPraiseTheSun", BeyonderClassInit.BARD.get(), 2)) {
            int before = oath.spirituality();
            assertEquals(InteractionResult.SUCCESS, oath.use("solar_oath"));
            assertEquals(InteractionResult.SUCCESS, praise.use("praise_the_sun"));
            // Solar Oath starts as a 100-tick countdown instead of taking effect at once.
            assertEquals(100, data(oath).getInt("solarOathTimer"));
            assertEquals(before - 400, oath.spirituality());
            assertTrue(coolingDown(praise, "praise_the_sun"));
            // At 101 ticks the countdown has run out, so the oath should be active.
            TestHost.tick(101);
            assertTrue(data(oath).getInt("solarOathActive") > 0);
            assertEquals(0, data(oath).getInt("praiseTheSunActive"));
            assertTrue(data(praise).getInt("praiseTheSunActive") > 0);
            assertTrue(praise.messages.contains("You praise the sun, and its purifying radiance suffuses your every blow."),
                    praise.messages.toString());
        }
    }

    @Test
    void bardFormsTurnOnAndOff() {
        try (AbilityUser envoy = new AbilityUser("GivenSolarEnvoy", BeyonderClassInit.BARD.get(), 2);
             AbilityUser light = new AbilityUser("GivenSunlight", BeyonderClassInit.BARD.get(), 2)) {
            int before = envoy.spirituality();
            assertEquals(InteractionResult.SUCCESS, envoy.use("solar_envoy"));
            assertEquals(InteractionResult.SUCCESS, light.use("sunlight_transformation"));
            assertTrue(data(envoy).getBoolean("solarEnvoyActive"));
            assertTrue(MorphUtil.hasMorph(envoy.player));
            assertTrue(data(light).getBoolean("sunlightTransformation"));

            // One tick first lets the sunlight form start before the move, so the 3-block step
            // along z becomes the trail's end offset checked below.
            TestHost.tick(1);
            light.player.moveTo(light.player.getX(), light.player.getY(), light.player.getZ() + 3);
            TestHost.tick(20);
            // The envoy layer drains on top of the cost of turning the form on.
            assertTrue(envoy.spirituality() < before - 500, String.valueOf(envoy.spirituality()));
            assertTrue(light.player.isInvisible());
            SunlightTrailEntity trail = near(light, SunlightTrailEntity.class, 4).get(0);
            assertEquals(3.0, trail.getEndOffset().z, 0.01);

            // The second use of each form is a switch-off. It must not charge anything, so
            // spirituality is compared to this value.
            int left = envoy.spirituality();
            assertEquals(InteractionResult.SUCCESS, envoy.use("solar_envoy"));
            assertEquals(InteractionResult.SUCCESS, light.use("sunlight_transformation"));
            assertFalse(data(envoy).getBoolean("solarEnvoyActive"));
            assertFalse(MorphUtil.hasMorph(envoy.player));
            assertEquals(left, envoy.spirituality());
            assertFalse(data(light).getBoolean("sunlightTransformation"));
            assertFalse(light.player.isInvisible());
            trail.discard();
        }
    }

    @Test
    void aDrainedBardStillTurnsItsFormsOff() {
        // Sequence 1 has access to both forms. The test only needs them switched on; it does not
        // check their cost.
        try (AbilityUser user = new AbilityUser("GivenDrainedBard", BeyonderClassInit.BARD.get(), 1)) {
            assertEquals(InteractionResult.SUCCESS, user.use("incarnation_of_order"));
            assertEquals(InteractionResult.SUCCESS, user.use("holy_eye"));
            // The cooldowns are cleared and spirituality emptied so that the second uses are
            // blocked by neither. They must still succeed, because turning a form off needs no
            // payment.
            user.player.getCooldowns().removeCooldown(AbilityUser.ability("incarnation_of_order"));
            user.player.getCooldowns().removeCooldown(AbilityUser.ability("holy_eye"));
            BeyonderUtil.setSpirituality(user.player, 0);
            assertEquals(InteractionResult.SUCCESS, user.use("incarnation_of_order"));
            assertEquals(InteractionResult.SUCCESS, user.use("holy_eye"));
            assertFalse(data(user).getBoolean("incarnationOfOrderActive"));
            assertFalse(data(user).getBoolean("holyEyeActive"));
        }
    }

    @Test
    void aSecondUseShrinksAGiantAndClosesTheEyeDuringTheirCooldowns() {
        // Each ability is used twice in a row, so the second use falls inside the cooldown the
        // first one started. It must still succeed and switch the flag off.
        try (AbilityUser user = new AbilityUser("GivenWarriorToggles", BeyonderClassInit.WARRIOR.get(), 4)) {
            assertEquals(InteractionResult.SUCCESS, user.use("gigantification"));
            assertEquals(InteractionResult.SUCCESS, user.use("gigantification"));
            assertFalse(data(user).getBoolean("warriorGiant"));

            assertEquals(InteractionResult.SUCCESS, user.use("eye_of_demon_hunting"));
            assertEquals(InteractionResult.SUCCESS, user.use("eye_of_demon_hunting"));
            assertFalse(data(user).getBoolean("demonHuntingEye"));
        }
    }

    @Test
    void bardLightNullificationAndHolyWaterReachTheZombie() {
        try (AbilityUser bard = new AbilityUser("GivenBardStrikes", BeyonderClassInit.BARD.get(), 5)) {
            // The zombie is frozen with no AI so it stays where the beam is aimed and where the
            // position checks expect it. The speed effect is there for Nullification to strip.
            Zombie zombie = bard.zombieAhead(5);
            zombie.setNoAi(true);
            zombie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400));
            assertEquals(InteractionResult.SUCCESS, bard.use("nullification"));
            assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SPEED));

            assertEquals(InteractionResult.SUCCESS, bard.use("light_of_holiness"));
            LightOfHolinessBeamEntity beam = near(bard, LightOfHolinessBeamEntity.class, 30).get(0);
            assertEquals(zombie.getX(), beam.getX(), 0.01);
            // The beam only strikes once its descent is over. Three ticks past DESCENT_END leave
            // room for the hit, which may wound or kill the zombie.
            TestHost.tick(LightOfHolinessBeamEntity.DESCENT_END + 3);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth() || !zombie.isAlive());

            assertEquals(InteractionResult.SUCCESS, bard.use("sun_holy_water"));
            HolyWaterEntity water = near(bard, HolyWaterEntity.class, 5).get(0);
            assertEquals(bard.player, water.getOwner());
            // At Sequence 5 the thrown holy water carries a scale of 2.
            assertEquals(2, water.getPersistentData().getInt("HolyScale"));
            beam.discard();
            water.discard();
        }
    }

    @Test
    void marauderAppraisesTheChestBeside() {
        try (AbilityUser user = new AbilityUser("GivenMarauder", BeyonderClassInit.MARAUDER.get(), 9)) {
            ServerLevel level = user.player.serverLevel();
            // The chest is two blocks east, within appraisal range. It holds one stack of five
            // gold ingots in its first slot.
            BlockPos at = user.player.blockPosition().east(2);
            level.setBlockAndUpdate(at, BlockInit.SEQUENCE_7_FACTION_CHEST.get().defaultBlockState());
            ((Container) level.getBlockEntity(at)).setItem(0, new ItemStack(Items.GOLD_INGOT, 5));
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("resource_appraisal"));
            assertEquals(before - 30, user.spirituality());
            assertTrue(coolingDown(user, "resource_appraisal"));
            // The server-side use fills ClientAppraisalData's static fields, which the test reads
            // straight away. One container scanned means only this chest was counted.
            assertEquals(1, ClientAppraisalData.scannedContainers);
            assertEquals("minecraft:gold_ingot", ClientAppraisalData.entries.get(0).itemId);
            assertEquals(5, ClientAppraisalData.entries.get(0).total);
            level.removeBlock(at, false);
        }
    }

    @Test
    void cryptologistDecryptsAHiddenZombie() {
        try (AbilityUser user = new AbilityUser("GivenCryptologist", BeyonderClassInit.MARAUDER.get(), 7)) {
            Zombie zombie = user.zombieAhead(5);
            // Invisible for 200 ticks, so the zombie would still be hidden when Decryption runs
            // unless the ability lifts it.
            BeyonderUtil.setInvisible(zombie, true, 200);
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("decryption"));
            assertFalse(zombie.isInvisible());
            assertTrue(zombie.hasEffect(MobEffects.GLOWING));
            assertTrue(user.messages.contains(zombie.getName().getString() + ": not a Beyonder"), user.messages.toString());
            assertEquals(before - 60, user.spirituality());
            assertTrue(coolingDown(user, "decryption"));
        }
    }

    @Test
    void secretsSupplicantGrazesOnlyAWornDownSoul() {
        try (AbilityUser user = new AbilityUser("GivenShepherd", BeyonderClassInit.SECRETSSUPPLICANT.get(), 5)) {
            Zombie zombie = user.zombieAhead(5);
            int before = user.spirituality();
            // A zombie at full health is refused: no kill and no charge.
            assertEquals(InteractionResult.FAIL, user.use("grazing"));
            assertTrue(zombie.isAlive());
            assertEquals(before, user.spirituality());

            // At a quarter of its health the soul counts as worn down. Grazing then kills it,
            // opens the grazed-ability menu and charges 200.
            zombie.setHealth(zombie.getMaxHealth() / 4);
            assertEquals(InteractionResult.SUCCESS, user.use("grazing"));
            assertFalse(zombie.isAlive());
            assertInstanceOf(GrazedAbilitySelectionMenu.class, user.player.containerMenu);
            assertEquals(before - 200, user.spirituality());
            assertTrue(coolingDown(user, "grazing"));
            // The menu is closed so that closing the user does not happen with it still open.
            user.player.closeContainer();
        }
    }

    @Test
    void corpseCollectorAndQuetzacoatlSummonUnderworldHelpers() {
        try (AbilityUser user = new AbilityUser("GivenGatekeeper", BeyonderClassInit.CORPSECOLLECTOR.get(), 2)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("summon_underworld_helpers"));
            assertEquals(before - 1000, user.spirituality());
            assertTrue(coolingDown(user, "summon_underworld_helpers"));
            // Five helpers are expected within 8 blocks. Each gets a 1200-tick life timer, is
            // owned by the summoner and is allied with it.
            List<Mob> helpers = near(user, Mob.class, 8);
            assertEquals(5, helpers.size());
            for (Mob helper : helpers) {
                assertEquals(1200, helper.getPersistentData().getInt("underworldHelperTimer"));
                assertEquals(user.player, OwnershipUtils.getOwner(helper));
                assertTrue(BeyonderUtil.areAllies(user.player, helper));
            }
            helpers.forEach(Entity::discard);

            // Quetzacoatl casts it as a mob, through the same item.
            QuetzacoatlEntity quetzacoatl = EntityInit.QUETZACOATL.get().create(user.player.level());
            // The mob stands 50 blocks away, well outside the 8-block search used below. Its
            // helpers are picked out by owner, so the player's helpers cannot be counted with
            // them.
            quetzacoatl.moveTo(user.player.getX() + 50, user.player.getY(), user.player.getZ(), 0, 0);
            user.player.level().addFreshEntity(quetzacoatl);
            // Full spirituality lets the mob pay for the summon. useAbilityAsMobNoCooldown runs
            // the same item without a cooldown.
            quetzacoatl.setSpirituality(quetzacoatl.getMaxSpirituality());
            BeyonderUtil.useAbilityAsMobNoCooldown(quetzacoatl, ItemInit.SUMMON_UNDERWORLD_HELPERS.get());
            List<LivingEntity> summoned = BeyonderUtil.getEntitiesNearby(quetzacoatl, LivingEntity.class, 8,
                    helper -> OwnershipUtils.getOwner(helper) == quetzacoatl);
            assertFalse(summoned.isEmpty());
            summoned.forEach(Entity::discard);
            quetzacoatl.discard();
        }
    }

    @Test
    void sailorBecomesTheTornadoUntilItBlowsOut() {
        try (AbilityUser user = new AbilityUser("GivenSailor", BeyonderClassInit.SAILOR.get(), 2)) {
            int before = user.spirituality();
            assertEquals(InteractionResult.SUCCESS, user.use("calamity_incarnation_tornado"));
            assertEquals(before - 1000, user.spirituality());
            assertTrue(coolingDown(user, "calamity_incarnation_tornado"));
            // Using the tornado form also puts the tsunami form on cooldown.
            assertTrue(coolingDown(user, "calamity_incarnation_tsunami"));
            TornadoEntity tornado = near(user, TornadoEntity.class, 2).get(0);
            assertEquals(user.player, tornado.getOwner());

            // The player moves 6 blocks east; after two ticks the tornado must have followed to
            // the same x.
            user.player.moveTo(user.player.getX() + 6, user.player.getY(), user.player.getZ());
            TestHost.tick(2);
            assertEquals(user.player.getX(), tornado.getX(), 0.01);
            assertTrue(user.player.isInvisible());
            assertTrue(data(user).getInt("calamityIncarnationTornado") > 0);

            // After 200 more ticks the form has ended: its counter is at 0 and the tornado entity
            // is removed.
            TestHost.tick(200);
            assertEquals(0, data(user).getInt("calamityIncarnationTornado"));
            assertTrue(tornado.isRemoved());
        }
    }

    @Test
    void allyMakerListsBothWaysAndRefusesTheLawyer() {
        try (AbilityUser first = new AbilityUser("GivenAllyFirst", BeyonderClassInit.BARD.get(), 9);
             AbilityUser second = new AbilityUser("GivenAllySecond", BeyonderClassInit.MARAUDER.get(), 9);
             AbilityUser lawyer = new AbilityUser("GivenAllyLawyer", BeyonderClassInit.LAWYER.get(), 9)) {
            // Face to face, five blocks apart.
            second.player.moveTo(first.player.getX(), first.player.getY(), first.player.getZ() + 5, 180, 0);
            // Ally Maker costs 10. The first use alone lists nobody, because the pair becomes
            // allies only once the second player has also used it on the first.
            int before = first.spirituality();
            assertEquals(InteractionResult.SUCCESS, first.use("ally_maker"));
            assertFalse(BeyonderUtil.areAllies(first.player, second.player));
            assertEquals(before - 10, first.spirituality());
            assertTrue(coolingDown(first, "ally_maker"));
            assertEquals(InteractionResult.SUCCESS, second.use("ally_maker"));
            assertTrue(BeyonderUtil.areAllies(first.player, second.player));

            // Eleven ticks pass before the first user's next use. This use, after the pair was
            // listed, removes the alliance again.
            TestHost.tick(11);
            // Back face to face, as the ground at this spot may have let the second one drop.
            second.player.moveTo(first.player.getX(), first.player.getY(), first.player.getZ() + 5, 180, 0);
            assertEquals(InteractionResult.SUCCESS, first.use("ally_maker"));
            assertFalse(BeyonderUtil.areAllies(first.player, second.player));

            // The Lawyer stands 5 blocks on the other side, facing the first user. The use fails
            // and starts no cooldown.
            lawyer.player.moveTo(first.player.getX(), first.player.getY(), first.player.getZ() - 5, 0, 0);
            assertEquals(InteractionResult.FAIL, lawyer.use("ally_maker"));
            assertFalse(coolingDown(lawyer, "ally_maker"));
        }
    }

    @Test
    void anotherPathwayIsRefused() {
        // A Sailor with a Bard ability is refused. Nothing is charged, no flag or cooldown is set,
        // and the player is told the pathway and sequence needed.
        try (AbilityUser sailor = new AbilityUser("GivenWrongPathway", BeyonderClassInit.SAILOR.get(), 2)) {
            int before = sailor.spirituality();
            assertEquals(InteractionResult.FAIL, sailor.use("sun_halo"));
            assertFalse(data(sailor).getBoolean("sunHaloActive"));
            assertEquals(before, sailor.spirituality());
            assertFalse(coolingDown(sailor, "sun_halo"));
            assertTrue(sailor.messages.contains("You need to be a Bard of Sequence 7 or stronger to use this ability."),
                    sailor.messages.toString());
        }
    }
}
