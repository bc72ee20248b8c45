package net.prinovan.lotm.client.fx;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.gui.editor.FXProject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.LOTMFX;

/**
 * Builds the Photon effects from code and writes them out as .fx files, both into
 * src/main/resources/assets and into the live assets directory.
 *
 * Each section of the mod is its own class next to this one; this class puts the
 * tables together, owns the round-trip check and registers the /lotmfx commands.
 */
@OnlyIn(Dist.CLIENT)
public final class FXGenerator {

    private FXGenerator() {}

    /** Every effect the mod plays, keyed the way LOTMFX names them. */
    static Map<ResourceLocation, Supplier<FX>> effects() {
        // A LinkedHashMap keeps registration order, so exports, checks and command suggestions
        // follow the order of the register calls below.
        Map<ResourceLocation, Supplier<FX>> effects = new LinkedHashMap<>();
        // A later register call that puts an already used key replaces the earlier effect without
        // any warning.
        WeaponProficiencyEffects.register(effects);
        WarriorEffects.register(effects);
        BeamEffects.register(effects);
        return effects;
    }

    /**
     * Rebuilds every effect from code, writes it where both live loading and the
     * build find it, then reads each one straight back from the live directory and
     * checks that it still has all of its parts.
     *
     * @return how many effects were written
     * @throws IOException if writing fails or an effect reads back with a different number of parts
     */
    public static int exportAll() throws IOException {
        Path gameDir = Minecraft.getInstance().gameDirectory.toPath().toAbsolutePath().normalize();
        // The source tree is taken to be the parent of the game directory; if the game runs from
        // anywhere else, the .fx files are written to whatever path that gives.
        Path source = gameDir.getParent().resolve("src/main/resources/assets");
        Path live = LDLib2.getAssetsDir().toPath();

        int count = 0;
        for (var entry : effects().entrySet()) {
            ResourceLocation id = entry.getKey();
            CompoundTag tag = entry.getValue().get().serializeNBT(Platform.getFrozenRegistry());
            // The version is stamped onto every file after serialising, so each one records the
            // FXProject version it was written under.
            tag.putInt("version", FXProject.VERSION);
            for (Path root : new Path[]{source, live}) {
                Path file = root.resolve(id.getNamespace()).resolve("fx").resolve(id.getPath() + ".fx");
                // Directories are created for both roots before each write, so a fresh checkout or
                // an empty live directory does not fail.
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(tag, file);
            }
            count++;
        }

        // The cache is cleared so later plays load the files just written rather than copies held
        // from before.
        FXHelper.clearCache();
        // Calling effects() again builds every FX a second time, and the part count below comes
        // from yet another fresh build, so it does not depend on the objects already written.
        for (var entry : effects().entrySet()) {
            ResourceLocation id = entry.getKey();
            // Only the live copy is read back; the file under the source tree is never checked.
            Path file = live.resolve(id.getNamespace()).resolve("fx").resolve(id.getPath() + ".fx");
            FX loaded = new FX();
            loaded.deserializeNBT(Platform.getFrozenRegistry(), NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            int expected = entry.getValue().get().getFxData().objects().size();
            // Only the number of parts is compared, so a part that loads with changed settings but
            // is still counted passes the check.
            if (loaded.getFxData().objects().size() != expected) {
                throw new IOException(id + " came back with " + loaded.getFxData().objects().size() + " of its " + expected + " parts");
            }
        }
        return count;
    }

    // ── Commands ───────────────────────────────────────────────────────────

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("lotmfx")
            .then(Commands.literal("export").executes(FXGenerator::export))
            .then(Commands.literal("play")
                .then(Commands.argument("id", StringArgumentType.string())
                    .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                        effects().keySet().stream().map(r -> "\"" + r.getPath() + "\""), b))
                    .executes(ctx -> play(ctx, 1f, 1f))
                    .then(Commands.argument("scale", FloatArgumentType.floatArg(0.05f, 1000f))
                        .executes(ctx -> play(ctx, FloatArgumentType.getFloat(ctx, "scale"), 1f))
                        .then(Commands.argument("radius", FloatArgumentType.floatArg(0.05f, 1000f))
                            .executes(ctx -> play(ctx, FloatArgumentType.getFloat(ctx, "scale"),
                                FloatArgumentType.getFloat(ctx, "radius"))))))));
    }

    private static int export(CommandContext<CommandSourceStack> ctx) {
        try {
            int count = exportAll();
            ctx.getSource().sendSystemMessage(Component.literal("Exported " + count
                + " effects to src/main/resources/assets/lotm/fx"));
            return count;
        } catch (Exception e) {
            LOTM.LOGGER.error("Failed to export the Photon effects", e);
            ctx.getSource().sendFailure(Component.literal("Export failed: " + e));
            return 0;
        }
    }

    private static int play(CommandContext<CommandSourceStack> ctx, float scale, float range) {
        // The namespace is always lotm, so an effect registered under another namespace cannot be
        // played from this command.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("lotm", StringArgumentType.getString(ctx, "id"));
        LocalPlayer player = Minecraft.getInstance().player;
        // When there is no local player the command does nothing but still returns 1.
        if (player != null) {
            ClientUtil.playFXOnEntity(id, player, LOTMFX.Anchor.FEET, scale, range, 100);
        }
        return 1;
    }

}
