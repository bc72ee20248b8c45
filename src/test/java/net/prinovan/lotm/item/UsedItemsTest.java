/*
 * Uses three items through ItemStack.use on Sailor 9 players placed far apart, then checks the
 * world after server ticks. The reset potion is checked at once. The holy water bottle is followed
 * as a thrown entity until it lingers on a zombie. The Shroud of Secrets is measured by comparing
 * spirituality spent and anti-divination over one second with it off and then on. Players and
 * entities are collected in lists and removed after each test.
 */
package net.prinovan.lotm.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.entity.HolyWaterEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The reset potion, the holy water bottle and the Shroud of Secrets, each used as a player would. */
class UsedItemsTest {
    /**
     * These lists collect the players and entities each test creates, and cleanUp removes them
     * afterwards.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        entities.forEach(Entity::discard);
        players.forEach(p -> TestHost.server().getPlayerList().remove(p));
    }

    /** A Sailor 9 on the ground at x, z, facing +z. */
    private ServerPlayer sailorAt(String name, int x, int z) {
        ServerPlayer player = TestHost.player(name);
        players.add(player);
        ServerLevel level = player.serverLevel();
        // Yaw 0 faces +z, which the holy water test relies on: the zombie is placed 4 blocks along
        // +z, in the throw's path.
        player.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        BeyonderUtil.setPathwayAndSequence(player, BeyonderClassInit.SAILOR.get(), 9);
        return player;
    }

    private static ItemStack use(ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
        // Returns the main-hand stack after use, which is empty when the item was drunk or thrown.
        return player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void theResetPotionLeavesASailorANonBeyonder() {
        ServerPlayer player = sailorAt("ResetDrinker", 5000, 6000);

        assertTrue(use(player, ItemInit.BEYONDER_RESET_POTION.get()).isEmpty(), "the potion is drunk");

        assertFalse(BeyonderUtil.isBeyonder(player));
        // Spirituality drops to 0 along with the pathway.
        assertEquals(0, BeyonderUtil.getSpirituality(player));
    }

    @Test
    void aThrownHolyWaterBottleLandsAndPurifiesTheMobItHits() {
        ServerPlayer player = sailorAt("HolyWaterThrower", 5200, 6000);
        ServerLevel level = player.serverLevel();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The zombie stands 4 blocks along +z, in the player's path, with yaw 180 so it faces back
        // toward the player.
        zombie.moveTo(player.getX(), player.getY(), player.getZ() + 4, 180, 0);
        zombie.setNoAi(true); // stands still, so the bottle meets it where it was put
        level.addFreshEntity(zombie);
        entities.add(zombie);
        Vec3 hitAt = zombie.position();

        assertTrue(use(player, ItemInit.HOLY_WATER_BOTTLE.get()).isEmpty(), "the bottle is thrown");
        // The thrown bottle is searched for in a box 8 blocks around the zombie. Exactly one must
        // exist and be owned by the thrower. It is added to the cleanup list because it lingers.
        List<HolyWaterEntity> thrown = level.getEntitiesOfClass(HolyWaterEntity.class, zombie.getBoundingBox().inflate(8), e -> true);
        assertEquals(1, thrown.size());
        assertSame(player, thrown.get(0).getOwner());
        entities.addAll(thrown);

        TestHost.tick(20);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the lingering holy water hurts the undead");
        assertFalse(thrown.get(0).isRemoved(), "it lingers where it landed");
        assertTrue(thrown.get(0).position().distanceTo(hitAt) < 1.5, "it landed where it hit the zombie");
    }

    @Test
    void theShroudDrainsEachSecondAndHidesTheWearerFromDivination() {
        ServerPlayer wearer = sailorAt("ShroudWearer", 5400, 6000);
        ServerPlayer diviner = sailorAt("ShroudDiviner", 5400, 6010);
        // Starting 20 below the maximum keeps spirituality off the cap, so changes in either
        // direction over a second show up in the difference.
        int start = BeyonderUtil.getMaxSpirituality(wearer) - 20;

        BeyonderUtil.setSpirituality(wearer, start);
        TestHost.tick(20);
        // spentOff is the change over one second with the shroud off and may be negative if
        // spirituality grows; antiOff is the anti-divination baseline. The shroud's effect is
        // measured as differences from these two values.
        int spentOff = start - BeyonderUtil.getSpirituality(wearer);
        int antiOff = BeyonderUtil.getAntiDivination(wearer);
        assertTrue(DivinationTaskManager.get().canLocateEntity(diviner, wearer));

        // Using the shroud toggles it on. Spirituality is reset to the same start, so the second
        // with the shroud on can be compared with the first.
        use(wearer, ItemInit.SHROUD_OF_SECRETS.get());
        BeyonderUtil.setSpirituality(wearer, start);
        TestHost.tick(20);
        // For example, if the baseline second cost 0, the shroud second must cost exactly 1, and
        // anti-divination must sit exactly 5 above the baseline.
        assertEquals(spentOff + 1, start - BeyonderUtil.getSpirituality(wearer), "one spirituality a second");
        assertEquals(antiOff + 5, BeyonderUtil.getAntiDivination(wearer));
        assertFalse(DivinationTaskManager.get().canLocateEntity(diviner, wearer));

        // Unable to pay, the shroud stops hiding the wearer though it stays toggled on.
        BeyonderUtil.setSpirituality(wearer, 0);
        // With 0 spirituality the anti-divination bonus is gone, and the value is back at the
        // baseline.
        TestHost.tick(20);
        assertEquals(antiOff, BeyonderUtil.getAntiDivination(wearer));
    }
}
