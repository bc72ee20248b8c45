/*
 * Provides the operator-only /lotmob summon command, which spawns an entity of a chosen type at a
 * position and gives it a Beyonder pathway and a sequence from 0 to 9. summonLOTMob resolves the
 * type, checks the position, creates the entity and then dispatches. PlayerMobEntity instances go
 * through summonPlayerMob, which also runs finalizeSpawn; other LOTMob entities are configured
 * inline; anything else is rejected. Each failure is raised as one of the three command
 * exceptions, so Brigadier reports it to the source.
 */
package net.prinovan.lotm.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;

public class LOTMobCommand {
    /**
     * Thrown when the level refuses the configured entity, that is, when addFreshEntity returns
     * false.
     */
    private static final SimpleCommandExceptionType SUMMON_FAILED =
            new SimpleCommandExceptionType(Component.literal("Failed to summon LOTMob"));
    /**
     * Thrown when the position, floored to a block, fails the level's isInWorldBounds check.
     */
    private static final SimpleCommandExceptionType INVALID_POS =
            new SimpleCommandExceptionType(Component.literal("Invalid summon position"));
    /**
     * Thrown when the id names no entity type, when creation yields null, or when the created
     * entity is neither a PlayerMobEntity nor a LOTMob.
     */
    private static final SimpleCommandExceptionType INVALID_MOB =
            new SimpleCommandExceptionType(Component.literal("Invalid LOTMob ID"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        // Every argument is required, so the command only executes once mob, pos, pathway and
        // sequence are all given. Brigadier rejects a sequence outside 0 to 9 before summonLOTMob
        // runs.
        dispatcher.register(
                Commands.literal("lotmob")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("summon")
                                .then(Commands.argument("mob", ResourceArgument.resource(buildContext, Registries.ENTITY_TYPE))
                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                .then(Commands.argument("pathway", BeyonderClassArgument.beyonderClass())
                                                        .then(Commands.argument("sequence", IntegerArgumentType.integer(0, 9))
                                                                .executes(ctx -> summonLOTMob(
                                                                        ctx.getSource(),
                                                                        ResourceArgument.getResource(ctx, "mob", Registries.ENTITY_TYPE)
                                                                                .key().location().toString(),
                                                                        Vec3Argument.getVec3(ctx, "pos"),
                                                                        BeyonderClassArgument.getBeyonderClass(ctx, "pathway"),
                                                                        IntegerArgumentType.getInteger(ctx, "sequence")
                                                                )))))))
        );
    }

    private static int summonLOTMob(CommandSourceStack source, String mobid, Vec3 pos,
                                    BeyonderClass pathway, int sequence) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        // The caller turns the chosen registry entry into its id string, and the string is parsed
        // back here and looked up again in the built-in entity registry.
        ResourceLocation rl = ResourceLocation.parse(mobid);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
        // BlockPos.containing floors each coordinate, so (10.7, 64.0, -3.2) becomes block (10, 64,
        // -4) for the bounds check and, on the player-mob path, the difficulty lookup.
        BlockPos blockPos = BlockPos.containing(pos);

        if (!level.isInWorldBounds(blockPos)) {
            throw INVALID_POS.create();
        }

        // create can return null, and instanceof is false for null, so a missing type or failed
        // creation falls through to INVALID_MOB.
        Entity created = type == null ? null : type.create(level);
        // PlayerMobEntity is tested before LOTMob, so those entities always take the path that
        // also runs finalizeSpawn.
        if (created instanceof PlayerMobEntity playerMob) {
            return summonPlayerMob(source, level, playerMob, blockPos, pos, pathway, sequence);
        }

        if (created instanceof LOTMob lotMob) {
            // The source rotation is a pitch/yaw pair whose y component is the yaw and x the
            // pitch, matching moveTo's parameter order.
            lotMob.moveTo(pos.x, pos.y, pos.z, source.getRotation().y, source.getRotation().x);
            lotMob.setPathway(pathway);
            lotMob.setSequence(sequence);
            // Marks the mob so the normal despawn rules do not remove it.
            lotMob.setPersistenceRequired();
            if (!level.addFreshEntity(lotMob)) {
                throw SUMMON_FAILED.create();
            }
            // The int cast truncates the coordinates, so -3.7 prints as -3. The pathway shown is
            // entry 9 of its sequence names whatever sequence was chosen, and the true flag also
            // broadcasts the message to other operators.
            source.sendSuccess(() -> Component.literal("Spawned " + lotMob.getName().getString() + " at " +
                            (int) pos.x + ", " + (int) pos.y + ", " + (int) pos.z + ". Pathway is ")
                    .append(pathway.sequenceNames().get(9))
                    .append(Component.literal(" and Sequence is " + sequence).withStyle(ChatFormatting.GREEN)), true);
            return 1;
        }

        throw INVALID_MOB.create();
    }

    private static int summonPlayerMob(CommandSourceStack source, ServerLevel level, PlayerMobEntity playerMob,
                                       BlockPos blockPos, Vec3 pos, BeyonderClass pathway,
                                       int sequence) throws CommandSyntaxException {
        playerMob.moveTo(pos.x, pos.y, pos.z, source.getRotation().y, source.getRotation().x);
        // Runs spawn initialisation with COMMAND as the spawn reason and no group data. Pathway
        // and sequence are written afterwards, so the command's values are the last ones set.
        playerMob.finalizeSpawn(level, level.getCurrentDifficultyAt(blockPos), MobSpawnType.COMMAND, null);
        playerMob.setPathway(pathway);
        playerMob.setSequence(sequence);
        playerMob.setPersistenceRequired();
        if (!level.addFreshEntity(playerMob)) {
            throw SUMMON_FAILED.create();
        }

        source.sendSuccess(() -> Component.literal("Spawned " + playerMob.getName().getString() + " at " +
                        (int) pos.x + ", " + (int) pos.y + ", " + (int) pos.z + ". Pathway is ")
                .append(pathway.sequenceNames().get(9))
                .append(Component.literal(" and Sequence is " + sequence).withStyle(ChatFormatting.GREEN)), true);
        return 1;
    }
}
