package net.prinovan.lotm.abilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.TestHost;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A Beyonder player for one ability test, standing alone far from the other tests' players and
 * facing +z, with its messages logged; {@link #close} takes it and what it summoned away again.
 */
final class AbilityUser implements AutoCloseable {
    /**
     * Spots run from x = 4000 upward in steps of 200, away from HostEventsTest's spots, which
     * start at -6000 and go downward.
     */
    private static int nextSpot;

    final ServerPlayer player;
    final List<String> messages = new ArrayList<>();
    private final List<Entity> summoned = new ArrayList<>();

    AbilityUser(String name, BeyonderClass pathway, int sequence) {
        player = TestHost.player(name, messages);
        ServerLevel level = player.serverLevel();
        int x = 4000 + 200 * nextSpot++;
        int z = 4000;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        player.moveTo(x + 0.5, y, z + 0.5, 0, 0);
        BeyonderUtil.setPathwayAndSequence(player, pathway, sequence);
    }

    static Item ability(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("lotm", id));
    }

    /** As the host's "use" line: the ability in the main hand, used on the air. */
    InteractionResult use(String id) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ability(id)));
        // This calls ItemStack.use directly rather than going through gameMode, and returns only
        // the interaction result.
        return player.getItemInHand(InteractionHand.MAIN_HAND)
                .use(player.level(), player, InteractionHand.MAIN_HAND).getResult();
    }

    /** The ability in the main hand, used on a living entity (a right click on it). */
    InteractionResult useOn(String id, Zombie target) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ability(id)));
        return player.getItemInHand(InteractionHand.MAIN_HAND)
                .interactLivingEntity(player, target, InteractionHand.MAIN_HAND);
    }

    /** A zombie the given distance straight ahead, at the player's feet level. */
    Zombie zombieAhead(double distance) {
        ServerLevel level = player.serverLevel();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // Multiplying y by 0 keeps the zombie level with the player. At yaw 0 and pitch 0 the look
        // vector is (0, 0, 1), so a distance of 3 is three blocks along +z, and -3 is three blocks
        // behind.
        Vec3 at = player.position().add(player.getLookAngle().multiply(distance, 0, distance));
        // A yaw of 180 turns the zombie to face back toward the player.
        zombie.moveTo(at.x, player.getY(), at.z, 180, 0);
        level.addFreshEntity(zombie);
        summoned.add(zombie);
        return zombie;
    }

    int spirituality() {
        return BeyonderUtil.getSpirituality(player);
    }

    @Override
    public void close() {
        // Summoned entities are discarded before the player is removed from the player list.
        summoned.forEach(Entity::discard);
        TestHost.server().getPlayerList().remove(player);
    }
}
