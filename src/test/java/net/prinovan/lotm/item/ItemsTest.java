/*
 * Tests artifacts and armor through the entry points the game itself calls: item use, attacks,
 * equipment slots and server ticks. Each test puts its players at its own x coordinate and its
 * zombies right beside them, so one test's area effects do not reach another test's entities.
 * Every player and entity made through the helpers is recorded and removed after each test.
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 8: sealed artifacts, other items and armor, each through the entry point the game calls. */
class ItemsTest {
    /**
     * These lists collect everything the helpers create, and cleanUp empties the world of them
     * after each test.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    /**
     * The host is started once for the whole class, and each test reuses it.
     */
    @BeforeAll
    static void boot() {
        TestHost.host();
    }

    @AfterEach
    void cleanUp() {
        // Both lists belong to the test instance, which JUnit creates anew for each test by
        // default, so each cleanup removes only that test's players and entities.
        entities.forEach(Entity::discard);
        players.forEach(p -> TestHost.server().getPlayerList().remove(p));
    }

    /** A player on the ground at x, z, away from the other tests' players. */
    private ServerPlayer playerAt(String name, int x, int z) {
        ServerPlayer player = TestHost.player(name);
        players.add(player);
        ServerLevel level = player.serverLevel();
        // The MOTION_BLOCKING heightmap gives the surface height at x, z, and the +0.5 offsets
        // centre the player on the block, so they stand on the ground.
        player.teleportTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        return player;
    }

    private Zombie zombieAt(ServerLevel level, int x, int z) {
        // The zombie is placed the same way as in playerAt, then recorded for cleanup.
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        level.addFreshEntity(zombie);
        entities.add(zombie);
        return zombie;
    }

    private static void use(ServerPlayer player, Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.getItemInHand(InteractionHand.MAIN_HAND).use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    @Test
    void symphonyOfHatredFrenziesThoseAroundAndTheHolderBriefly() {
        ServerPlayer holder = playerAt("ItemSymphony", 1000, 400);
        // The zombie stands 4 blocks from the holder, within reach of the symphony.
        Zombie listener = zombieAt(holder.serverLevel(), 1004, 400);

        use(holder, ItemInit.SYMPHONYOFHATRED.get());

        assertTrue(BeyonderUtil.hasFrenzy(listener));
        assertTrue(BeyonderUtil.hasFrenzy(holder));
        assertTrue(holder.getCooldowns().isOnCooldown(ItemInit.SYMPHONYOFHATRED.get()));
        // The holder hears it for 40 ticks, the listeners for 100.
        TestHost.tick(45);
        // 45 ticks lies between the two durations, so only the holder's frenzy has ended.
        assertFalse(BeyonderUtil.hasFrenzy(holder));
        assertTrue(BeyonderUtil.hasFrenzy(listener));
    }

    @Test
    void shadowSaberBlowWithersSlowsAndCorrupts() {
        ServerPlayer wielder = playerAt("ItemSaber", 1100, 400);
        // A sequence 7 Secrets Supplicant, whose blow gives the corruption value expected below.
        BeyonderUtil.setPathwayAndSequence(wielder, BeyonderClassInit.SECRETSSUPPLICANT.get(), 7);
        Zombie victim = zombieAt(wielder.serverLevel(), 1101, 400);
        wielder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.SHADOW_SABER.get()));
        float health = victim.getHealth();

        wielder.attack(victim);

        assertTrue(victim.getHealth() < health);
        assertTrue(victim.hasEffect(MobEffects.WITHER));
        assertTrue(victim.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // One blow leaves exactly 12 Secrets Supplicant corruption on the victim.
        assertEquals(12, BeyonderUtil.getCorruption(victim, BeyonderClassInit.SECRETSSUPPLICANT.get()));
    }

    @Test
    void solomonsMaskWornEnlargesTheWearerUntilTakenOff() {
        ServerPlayer wearer = playerAt("ItemMask", 1200, 400);
        wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ItemInit.SOLOMONS_MASK.get()));

        // Two ticks are enough for the mask's tick function to join the event manager's regular
        // loop and double the wearer's scale.
        TestHost.tick(2);
        assertEquals(2, BeyonderUtil.getScale(wearer), 0.001);
        assertTrue(EventManager.isInRegularLoop(wearer, EFunctions.SOLOMONS_MASK_TICK.get()));

        wearer.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // 12 ticks after the mask is taken off, the scale is back to 1 and the mask's tick has
        // left the loop.
        TestHost.tick(12);
        assertEquals(1, BeyonderUtil.getScale(wearer), 0.001);
        assertFalse(EventManager.isInRegularLoop(wearer, EFunctions.SOLOMONS_MASK_TICK.get()));
    }

    @Test
    void shadowSaberLeavesOtherHandsAndGrowsIntoCullAtSequenceFour() {
        ServerPlayer outsider = playerAt("ItemSaberOutsider", 1300, 400);
        ServerPlayer elder = playerAt("ItemSaberElder", 1310, 400);
        BeyonderUtil.setPathwayAndSequence(elder, BeyonderClassInit.SECRETSSUPPLICANT.get(), 4);
        outsider.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.SHADOW_SABER.get()));
        elder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.SHADOW_SABER.get()));

        // Within 20 ticks the saber is gone from the outsider's hand, while the sequence 4 Secrets
        // Supplicant's saber is replaced by the Cull of Spiritual Flesh sword.
        TestHost.tick(20);

        assertTrue(outsider.getMainHandItem().isEmpty());
        assertSame(ItemInit.CULL_OF_SPIRITUAL_FLESH_SWORD.get(), elder.getMainHandItem().getItem());
    }

    @Test
    void theEarthSpiritsPriceKillsAHolderWithFiveHealthOrLessAsADeath() {
        List<String> messages = new ArrayList<>();
        // This player is made directly instead of through playerAt so its messages can be
        // captured, but it is still added for cleanup.
        ServerPlayer holder = TestHost.player("ItemEarthSpirit", messages);
        players.add(holder);
        holder.teleportTo(1500.5, holder.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING, 1500, 400), 400.5);
        BeyonderUtil.setPathwayAndSequence(holder, BeyonderClassInit.CORPSECOLLECTOR.get(), 5);
        // 4 health is below the five-health threshold the test is named for.
        holder.setHealth(4f);

        use(holder, ItemInit.EARTH_SPIRIT_ITEM.get());

        assertTrue(holder.isDeadOrDying());
        // The death message names the holder, which shows the price is paid as a normal player
        // death.
        assertTrue(messages.stream().anyMatch(m -> m.contains("ItemEarthSpirit")), messages.toString());
    }

    @Test
    void aFleshCloakCarriedInTheInventoryCrumbles() {
        ServerPlayer carrier = playerAt("ItemCloakCarrier", 1400, 400);
        carrier.getInventory().add(new ItemStack(ItemInit.FLESH_CLOAK.get()));

        // Ten ticks are enough for a cloak that is carried in the plain inventory, not worn, to be
        // removed.
        TestHost.tick(10);

        assertFalse(carrier.getInventory().contains(new ItemStack(ItemInit.FLESH_CLOAK.get())));
    }
}
