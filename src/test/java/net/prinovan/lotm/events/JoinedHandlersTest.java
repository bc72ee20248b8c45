package net.prinovan.lotm.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Handlers that nothing called before they were joined to the host's events and the mod's loop. */
class JoinedHandlersTest {
    private final List<ServerPlayer> players = new ArrayList<>();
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

    /** A Beyonder standing on the ground far from the other tests, facing +z. */
    private ServerPlayer beyonder(String name, BeyonderClass pathway, int sequence, int x) {
        ServerPlayer player = TestHost.player(name);
        players.add(player);
        ServerLevel level = player.serverLevel();
        int z = -9000;
        player.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        BeyonderUtil.setPathwayAndSequence(player, pathway, sequence);
        return player;
    }

    private Zombie zombieAhead(ServerPlayer player, double distance) {
        Zombie zombie = EntityType.ZOMBIE.create(player.serverLevel());
        zombie.moveTo(player.getX(), player.getY(), player.getZ() + distance, 180, 0);
        zombie.setNoAi(true);
        player.serverLevel().addFreshEntity(zombie);
        entities.add(zombie);
        return zombie;
    }

    @Test
    void aSecretsSupplicantsKillFeedsTheirFleshAndBlood() {
        ServerPlayer supplicant = beyonder("JoinedSupplicant", BeyonderClassInit.SECRETSSUPPLICANT.get(), 6, -9000);
        Zombie victim = zombieAhead(supplicant, 1);

        victim.hurt(supplicant.damageSources().playerAttack(supplicant), 1000);

        assertFalse(victim.isAlive());
        assertTrue(BeyonderUtil.getFleshAndBlood(supplicant) > 0);
    }

    @Test
    void aTransfiguredVictimTicksThroughTheLoopAndTurnsBack() {
        ServerPlayer prisoner = beyonder("JoinedPrisoner", BeyonderClassInit.PRISONER.get(), 3, -8800);
        Zombie victim = zombieAhead(prisoner, 3);
        prisoner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.TRANSFIGURATION_CURSE.get()));
        prisoner.getItemInHand(InteractionHand.MAIN_HAND).use(prisoner.level(), prisoner, InteractionHand.MAIN_HAND);

        assertEquals(300, victim.getPersistentData().getInt("transfiguredTimer"));
        assertTrue(EventManager.isInRegularLoop(victim, EFunctions.TRANSFIGURATION_TICK.get()));

        TestHost.tick(1);
        assertEquals(299, victim.getPersistentData().getInt("transfiguredTimer"));
        TestHost.tick(301);
        assertFalse(victim.getPersistentData().contains("transfiguredAnimal"));
        assertFalse(EventManager.isInRegularLoop(victim, EFunctions.TRANSFIGURATION_TICK.get()));
    }
}
