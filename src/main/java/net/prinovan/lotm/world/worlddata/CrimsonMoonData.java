package net.prinovan.lotm.world.worlddata;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientCrimsonMoonS2C;

/** World data driving the crimson-moon event: a per-night random roll. */
public class CrimsonMoonData extends SavedData {

    private boolean crimsonMoon;
    /**
     * -1 means no night has been rolled yet, so the first night always rolls, including day 0.
     */
    private long lastRolledDay = -1;

    /**
     * Loads the overworld instance.
     * @param level any server level (resolved against the overworld)
     * @return live data
     */
    public static CrimsonMoonData get(ServerLevel level) {
        // Resolved against the overworld so every dimension reads one shared state.
        return level.getServer().overworld().getDataStorage()
            .computeIfAbsent(new SavedData.Factory<>(CrimsonMoonData::new, (tag, registries) -> load(tag), null), "crimson_moon");
    }

    /** @return whether a crimson moon is active. */
    public boolean isCrimsonMoon() { return crimsonMoon; }

    /** Sets the crimson-moon state, broadcasting a message and syncing only when it actually changes. */
    public void setCrimsonMoon(ServerLevel level, boolean value) {
        // The early return stops repeated calls from re-sending the packet and the chat message.
        if (this.crimsonMoon == value) return;
        this.crimsonMoon = value;
        this.setDirty();
        LOTMNetworkHandler.sendToAllPlayers(new ClientCrimsonMoonS2C(value));
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            player.sendSystemMessage(value
                ? Component.literal("The moon runs red - a crimson moon rises.").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                : Component.literal("The crimson moon sets.").withStyle(ChatFormatting.GRAY));
        }
    }

    /** Each new night rolls 1-in-20 to set the crimson moon; non-night clears it. */
    public static void tick(ServerLevel level) {
        // Only the overworld rolls, so there is exactly one roll per night.
        if (level.dimension() != Level.OVERWORLD) return;
        CrimsonMoonData data = get(level);
        long dayTime = level.getDayTime();
        // Example: dayTime 37000 gives day 1, and 37000 % 24000 = 13000, which counts as night.
        long day = dayTime / 24000L;
        boolean night = dayTime % 24000L >= 13000L;
        if (night) {
            // The day is stored before the roll, so a failed roll is not retried that night. It is
            // also saved, so a restart does not reroll.
            if (data.lastRolledDay != day) {
                data.lastRolledDay = day;
                data.setDirty();
                // nextInt(20) returns 0..19, so this is a 1-in-20 chance.
                if (level.random.nextInt(20) == 0) data.setCrimsonMoon(level, true);
            }
        } else if (data.crimsonMoon) {
            // Daytime clears the moon.
            data.setCrimsonMoon(level, false);
        }
    }

    /** Sends the current crimson-moon state to a single player. */
    public static void syncTo(ServerPlayer player) {
        LOTMNetworkHandler.sendToPlayer(
            new ClientCrimsonMoonS2C(get(player.serverLevel()).isCrimsonMoon()),
            player);
    }

    /**
     * Saves the data.
     * @param nbt tag to write into
     * @param provider registry provider (unused)
     */
    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        nbt.putBoolean("CrimsonMoon", crimsonMoon);
        nbt.putLong("LastRolledDay", lastRolledDay);
        return nbt;
    }

    /**
     * Loads the persisted data.
     * @param nbt saved tag
     * @return restored data
     */
    public static CrimsonMoonData load(CompoundTag nbt) {
        CrimsonMoonData data = new CrimsonMoonData();
        data.crimsonMoon = nbt.getBoolean("CrimsonMoon");
        // A missing key falls back to -1, not getLong's 0, so day 0 still rolls.
        data.lastRolledDay = nbt.contains("LastRolledDay") ? nbt.getLong("LastRolledDay") : -1;
        return data;
    }
}
