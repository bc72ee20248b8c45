/*
 * Exercises handlers and renderers reached only through their hooks: server damage and tick
 * handlers, a client command, mouse input, entity rendering and the block item capability. The
 * integrated server comes from TestHost, and the client from Minecraft.getInstance(), which is
 * stored in mc once the host is up. Players stand on the surface at separate columns so their
 * spawns and searches stay apart, and players and spawned entities are removed after each test.
 * Tests that change shared client state, such as the held item, position, pitch, a placed block,
 * spirit vision or the age snapshot, put it back in a finally block.
 */
package net.prinovan.lotm.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.lowdragmc.lowdraglib2.LDLib2;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.blocks.stations.condensation_chamber.block.CondensationChamberBlockEntity;
import net.prinovan.lotm.entity.MercuryCageEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.CustomRenderType;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientAgeVisionData;
import net.prinovan.lotm.util.ClientData.ClientFaithData;
import net.prinovan.lotm.util.ClientData.ClientSpiritVisionData;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;
import net.prinovan.lotm.util.FaithUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Handlers and renderers that nothing called before they were joined to the client, the host's events, the mod's loop and the mod bus. */
class JoinedHandlersTest {
    /**
     * Static because it is set in the static BeforeAll.
     */
    private static Minecraft mc;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    @BeforeAll
    static void boot() {
        TestHost.host();
        mc = Minecraft.getInstance();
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
        // Y is read from the MOTION_BLOCKING heightmap of that column, so the player's feet rest
        // on the top surface.
        player.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        BeyonderUtil.setPathwayAndSequence(player, pathway, sequence);
        return player;
    }

    /**
     * Spawned the given distance ahead in +z, turned back toward the player, with AI off so it
     * stays where it was put.
     */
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

        // A 1000-point player attack kills the zombie, and the kill raises the supplicant's flesh
        // and blood above 0.
        victim.hurt(supplicant.damageSources().playerAttack(supplicant), 1000);

        assertFalse(victim.isAlive());
        assertTrue(BeyonderUtil.getFleshAndBlood(supplicant) > 0);
    }

    @Test
    void aTransfiguredVictimTicksThroughTheLoopAndTurnsBack() {
        ServerPlayer prisoner = beyonder("JoinedPrisoner", BeyonderClassInit.PRISONER.get(), 3, -8800);
        Zombie victim = zombieAhead(prisoner, 3);
        prisoner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.TRANSFIGURATION_CURSE.get()));
        // Using the curse with the zombie 3 blocks ahead sets its timer to 300 and puts the
        // transfiguration layer in its regular loop.
        prisoner.getItemInHand(InteractionHand.MAIN_HAND).use(prisoner.level(), prisoner, InteractionHand.MAIN_HAND);

        assertEquals(300, victim.getPersistentData().getInt("transfiguredTimer"));
        assertTrue(EventManager.isInRegularLoop(victim, EFunctions.TRANSFIGURATION_TICK.get()));

        // The victim's own loop counts down: 300 becomes 299.
        TestHost.tick(1);
        assertEquals(299, victim.getPersistentData().getInt("transfiguredTimer"));
        // 302 ticks in all, past the 300-tick timer, remove both the animal tag and the layer.
        TestHost.tick(301);
        assertFalse(victim.getPersistentData().contains("transfiguredAnimal"));
        assertFalse(EventManager.isInRegularLoop(victim, EFunctions.TRANSFIGURATION_TICK.get()));
    }

    /**
     * Like beyonder(), but on the z -7000 row and with no pathway.
     */
    private ServerPlayer player(String name, int x) {
        ServerPlayer player = TestHost.player(name);
        players.add(player);
        ServerLevel level = player.serverLevel();
        int z = -7000;
        player.moveTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        return player;
    }

    @Test
    void lotmfxExportTypedOnTheClientRunsTheFxGenerator() throws IOException {
        // The export target under LDLib2's assets directory is deleted first, so any .fx file
        // found later was written by this run.
        Path live = LDLib2.getAssetsDir().toPath().resolve("lotm/fx");
        if (Files.exists(live)) {
            try (Stream<Path> files = Files.walk(live)) {
                // Reverse order deletes files before their directories.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Sent through the client's connection, so the client-side command is the one that runs.
        mc.getConnection().sendCommand("lotmfx export");
        // If the export made no directory, Files.walk throws, and that also fails the test.
        try (Stream<Path> files = Files.walk(live)) {
            assertTrue(files.anyMatch(file -> file.toString().endsWith(".fx")));
        }
    }

    /**
     * Presses and releases mouse button 0, then ticks the client once so the queued click is
     * handled.
     */
    private void leftClick() {
        mc.mouseHandler.onPress(0L, 0, InputConstants.PRESS, 0);
        mc.mouseHandler.onPress(0L, 0, InputConstants.RELEASE, 0);
        mc.tick();
    }

    /** A Notary's left click on the air arms the sealed contract, one on a block notarizes it: the parties become allies. */
    @Test
    void aNotarysTwoLeftClicksNotarizeASealedContract() {
        ServerPlayer first = player("ContractFirst", -7000);
        ServerPlayer second = player("ContractSecond", -7000);
        ItemStack paper = new ItemStack(ItemInit.NOTARY_PAPER.get());
        // Both parties shift-use the one shared paper stack in turn, so whatever each use records
        // lands on that one stack.
        for (ServerPlayer party : List.of(first, second)) {
            party.setShiftKeyDown(true);
            party.setItemInHand(InteractionHand.MAIN_HAND, paper);
            paper.use(party.level(), party, InteractionHand.MAIN_HAND);
        }
        // The host's player becomes a Sequence 6 Bard holding the same stack.
        ServerPlayer notary = TestHost.host().player;
        BeyonderUtil.setPathwayAndSequence(notary, BeyonderClassInit.BARD.get(), 6);
        notary.setItemInHand(InteractionHand.MAIN_HAND, paper);
        // With no screen open, the mouse press reaches the game instead of a screen.
        mc.setScreen(null);
        // The client's player needs its own paper item for the client-side click handler.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.NOTARY_PAPER.get()));
        Vec3 at = mc.player.position();
        // The player is moved above an empty floor position; at pitch 0 the first click meets only
        // air, so the parties are not yet allies.
        BlockPos floor = new BlockPos(-3000, 299, -3000);
        mc.player.setPos(-3000.5, 300, -2999.5);
        try {
            leftClick();
            assertFalse(BeyonderUtil.areAllies(first, second));

            // Stone is placed at the floor position and the pitch turned straight down, so the
            // second click lands on a block.
            mc.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
            mc.player.setXRot(90);
            leftClick();
            assertTrue(BeyonderUtil.areAllies(first, second));
        } finally {
            // Ending both contracts keeps their alliance out of later tests.
            NotaryContractEvents.endContract(first);
            NotaryContractEvents.endContract(second);
            mc.level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
            mc.player.setXRot(0);
            mc.player.setPos(at.x, at.y, at.z);
            mc.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            notary.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            BeyonderUtil.removePathway(notary);
        }
    }

    /** The dead raised by Zombie Manipulation never take their master as a target, but may take anyone else. */
    @Test
    void raisedDeadNeverTargetTheirMaster() {
        ServerPlayer master = player("UndeadMaster", -6800);
        ServerPlayer stranger = player("UndeadStranger", -6800);
        BeyonderUtil.setPathwayAndSequence(master, BeyonderClassInit.PRISONER.get(), 6);
        master.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.ZOMBIE_MANIPULATION.get()));
        // Using Zombie Manipulation raises the dead; mobs within 12 blocks carrying
        // zombieSummonTimer are taken as the raised ones.
        master.getItemInHand(InteractionHand.MAIN_HAND).use(master.level(), master, InteractionHand.MAIN_HAND);
        List<Mob> raised = master.level().getEntitiesOfClass(Mob.class, master.getBoundingBox().inflate(12),
                mob -> mob.getPersistentData().contains("zombieSummonTimer"));
        entities.addAll(raised);

        assertFalse(raised.isEmpty());
        for (Mob mob : raised) {
            // Setting the master as target leaves no target, while the stranger sticks, so only
            // the master is refused.
            mob.setTarget(master);
            assertNull(mob.getTarget());
            mob.setTarget(stranger);
            assertSame(stranger, mob.getTarget());
        }
    }

    /** The "Age N%" label is drawn over a mob the client draws, only while spirit vision is on. */
    @Test
    void ageLabelIsDrawnOverAMobWhileSpiritVisionIsOn() {
        mc.renderFrame(0);
        Zombie zombie = EntityType.ZOMBIE.create(mc.level);
        zombie.moveTo(mc.player.getX(), mc.player.getY(), mc.player.getZ() + 3, 180, 0);
        mc.level.addEntity(zombie);
        entities.add(zombie);
        // The snapshot maps this zombie's entity id to 40.
        ClientAgeVisionData.setSnapshot(new HashMap<>(Map.of(zombie.getId(), 40)));
        List<Float> scales = new ArrayList<>();
        // Records the y factor of every scale call; a y scale of -0.025 is taken as the sign the
        // label was drawn.
        PoseStack pose = new PoseStack() {
            @Override
            public void scale(float x, float y, float z) {
                scales.add(y);
                super.scale(x, y, z);
            }
        };
        try {
            // The zombie is drawn 3 blocks ahead with yaw 180.
            mc.getEntityRenderDispatcher().render(zombie, 0, 0, 3, 180, 0, pose, mc.renderBuffers().bufferSource(), 0xF000F0);
            assertFalse(scales.contains(-0.025F), "no label without spirit vision");

            ClientSpiritVisionData.setSpiritVision(true);
            // The same pose is reused, so scales holds calls from both renders; the check passes
            // only if the second render added -0.025.
            mc.getEntityRenderDispatcher().render(zombie, 0, 0, 3, 180, 0, pose, mc.renderBuffers().bufferSource(), 0xF000F0);
            assertTrue(scales.contains(-0.025F));
        } finally {
            // Spirit vision and the age snapshot are client-wide, so both are reset.
            ClientSpiritVisionData.setSpiritVision(false);
            ClientAgeVisionData.clearAll();
        }
    }

    /** Within 100 ticks a Sequence 3 Beyonder's client learns the faith of a villager nearby; a Sequence 4 one's does not. */
    @Test
    void faithIconsReachASequenceThreeBeyonder() {
        ServerPlayer seer = player("FaithSeer", -6600);
        Villager villager = EntityType.VILLAGER.create(seer.serverLevel());
        // The villager stands 2 blocks along +x of the seer and is given the SEER faith.
        villager.moveTo(seer.getX() + 2, seer.getY(), seer.getZ(), 0, 0);
        seer.serverLevel().addFreshEntity(villager);
        entities.add(villager);
        FaithUtil.setFaith(villager, Faith.SEER);

        BeyonderUtil.setPathwayAndSequence(seer, BeyonderClassInit.SEER.get(), 4);
        // At Sequence 4, 100 ticks send nothing, and the client still reads NONE for that entity
        // id.
        TestHost.tick(100);
        assertEquals(Faith.NONE, ClientFaithData.getFaith(villager.getId()));

        BeyonderUtil.setPathwayAndSequence(seer, BeyonderClassInit.SEER.get(), 3);
        // At Sequence 3, the next 100 ticks bring the villager's faith to the client.
        TestHost.tick(100);
        assertEquals(Faith.SEER, ClientFaithData.getFaith(villager.getId()));
    }

    /** A mercury cage in the client level is drawn as mercury bars. */
    @Test
    void mercuryCageIsDrawnByItsRenderer() {
        MercuryCageEntity cage = new MercuryCageEntity(EntityInit.MERCURY_CAGE_ENTITY.get(), mc.level);
        cage.moveTo(mc.player.getX(), mc.player.getY(), mc.player.getZ() + 3, 0, 0);
        cage.tickCount = 20;
        mc.level.addEntity(cage);
        entities.add(cage);
        // One builder collects the mercury render type; every other type gets a throwaway builder.
        BufferBuilder mercury = new BufferBuilder(CustomRenderType.getMercury().mode(), CustomRenderType.getMercury().format());
        MultiBufferSource buffers = type -> type == CustomRenderType.getMercury() ? mercury : new BufferBuilder(type.mode(), type.format());

        mc.getEntityRenderDispatcher().render(cage, 0, 0, 3, 0, 0, new PoseStack(), buffers, 0xF000F0);

        // build() gives null when no vertices were added, so a non-null result means the cage was
        // drawn into the mercury type.
        assertNotNull(mercury.build());
    }

    /** Pipes and hoppers find the condensation chamber's own inventory at any part of it. */
    @Test
    void condensationChamberOffersItsInventoryAsItsItemCapability() {
        ServerLevel level = TestHost.server().overworld();
        // The chamber's position is the ground height of that column, and the item is used on the
        // top face of the block below it.
        BlockPos at = new BlockPos(-6400, level.getHeight(Heightmap.Types.MOTION_BLOCKING, -6400, -7000), -7000);
        ServerPlayer maker = player("ChamberPiper", -6400);
        // The maker stands 2 blocks south of the spot, facing north toward it.
        maker.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 2.5, 180, 0);
        maker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ItemInit.CONDENSATION_CHAMBER.get()));
        maker.getItemInHand(InteractionHand.MAIN_HAND).useOn(new UseOnContext(maker, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at.below()), Direction.UP, at.below(), false)));
        CondensationChamberBlockEntity chamber = (CondensationChamberBlockEntity) level.getBlockEntity(at);

        assertSame(chamber.getItemHandler(), Capabilities.ItemHandler.BLOCK.getCapability(level, at, null, null, Direction.UP));
        // at.above() is the chamber's upper block; the same handler instance comes back there,
        // from a different side.
        assertSame(chamber.getItemHandler(), Capabilities.ItemHandler.BLOCK.getCapability(level, at.above(), null, null, Direction.NORTH));
    }
}
