/*
 * Runs each server tick for an entity on the Secrets Supplicant pathway and takes itself out of
 * the world loop once the entity leaves that pathway. Several features are gated by sequence,
 * where lower numbers are stronger. These are passive healing, darkness clearing, full food,
 * syncing the blood reserve, and corruption from nearby stronger beyonders. Every 500 ticks a
 * monster message goes to players who have not set the ignore flag. Kill and sacrifice counters in
 * persistent data form a short window after a kill: holding sneak through it heals the entity at a
 * cost in spirituality.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.SecretsSupplicant;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.attributes.AttributeHelper;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientFleshBloodDataS2C;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SpamClass;

/**
 * Per-tick handling for Secrets Supplicant beyonders; removes itself once the entity is no longer on
 * that pathway.
 */
public class SecretsSupplicantTickLayer implements IFunction {
    public static int speed = 0;
    public static int strength = 0;
    public static int haste = 0;
    public static int resistance = 0;
    public static int regeneration = 0;
    public static int slowness = 0;
    public static int weakness = 0;
    public static int miningFatigue = 0;

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity player = event.getEntity();
        int sequence = BeyonderUtil.getSequence(player);
        Level level = player.level();
        CompoundTag tag = player.getPersistentData();

        if (level.isClientSide()) return;

        // The pathway is checked before any other effect, so a former Supplicant gets none of the
        // benefits below on the tick it is removed.
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.SECRETSSUPPLICANT.get())) {
            EventManager.removeFromWorldLoop(player, EFunctions.SECRETS_SUPPLICANT_TICK.get());
            return;
        }

        // When the water-breathing attribute is exactly 1, air is held at 300 underwater.
        if (player.isUnderWater() && AttributeHelper.getWaterBreathing(player) == 1) {
            player.setAirSupply(300);
        }

        //flesh and blood immortality (every tick)
        fleshAndBloodImmortality(player, tag, sequence);

        //clear darkness every second for sequence <= 1
        if (sequence <= 1 && player.tickCount % 20 == 0) {
            SecretsSupplicantClass.clearDarkness(player);
        }

        //constant hunger/saturation for sequence <= 2 players
        if (player instanceof Player foodPlayer) {
            int actualSequence = BeyonderUtil.getActualSequence(foodPlayer);
            if (actualSequence <= 2) {
                // While the warriorProxyHealthCap flag is set, food is pinned at 17 with no
                // saturation instead of full, at actual sequence 2 or lower.
                if (!foodPlayer.getPersistentData().getBoolean("warriorProxyHealthCap")) {
                    foodPlayer.getFoodData().setFoodLevel(20);
                    foodPlayer.getFoodData().setSaturation(20);
                } else {
                    foodPlayer.getFoodData().setFoodLevel(17);
                    foodPlayer.getFoodData().setSaturation(0);
                }
            }
        }

        //blood reserve: synced to the client for seq <= 6, zeroed for seq 7-9
        int fleshAndBloodAmount = tag.getInt("fleshAndBloodAmount");
        // Only sequence 6 and lower keep a reserve, which is sent to the owning client every tick;
        // weaker sequences have it reset to 0.
        if (sequence <= 6) {
            if (player instanceof ServerPlayer serverPlayer) {
                LOTMNetworkHandler.sendToPlayer(new ClientFleshBloodDataS2C(fleshAndBloodAmount), serverPlayer);
            }
        } else {
            tag.putInt("fleshAndBloodAmount", 0);
        }

        //monster chat message every 500 ticks, respects "ignoreListening" flag
        if (player.tickCount % 500 == 0 && player instanceof Player monsterPlayer) {
            boolean listening = tag.getBoolean("ignoreListening");
            if (!listening) {
                SpamClass.sendMonsterMessage(monsterPlayer);
            }
        }

        //proximity corruption check every 200 ticks
        if (player.tickCount % 200 == 0) {
            boolean ignoreListening = tag.getBoolean("ignoreListening");
            // Only sequence 2 and higher are checked, and only against beyonders of sequence 4 or
            // lower that are stronger and not close in sequence.
            if (!ignoreListening && sequence >= 2) {
                boolean messageSent = false;
                for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(player, LivingEntity.class, 80)) {
                    int pSequence = BeyonderUtil.getSequence(livingEntity);
                    if (livingEntity == player || BeyonderUtil.getPathway(livingEntity) == null) continue;
                    boolean shouldCorrupt = (!BeyonderUtil.isCloseSequence(player, livingEntity)
                            && BeyonderUtil.getSequence(player) > BeyonderUtil.getSequence(livingEntity));
                    if (pSequence <= 4 && shouldCorrupt && BeyonderUtil.getPathway(livingEntity) != null) {
                        // The amount falls with the source's sequence and with distance capped at
                        // 20 blocks. For example, sequence 3 at 10 blocks gives 80-45-10 = 25, and
                        // sequence 4 at 30 blocks gives 80-60-20 = 0. Every such source adds its
                        // own amount, but the warning is sent once per check.
                        int addAmount = (int) Math.max(0, 80 - (pSequence * 15) - Math.min(20, player.distanceTo(livingEntity)));
                        BeyonderUtil.addCorruption(player, BeyonderUtil.getPathway(livingEntity), addAmount);
                        if (!messageSent) {
                            player.sendSystemMessage(Component.literal("You are being corrupted for being near a high level entity").withStyle(ChatFormatting.RED));
                            messageSent = true;
                        }
                    }
                }
            }
        }

        //kill-window tick-down and sacrifice counting
        int kill = tag.getInt("secretsSupplicantKill");
        int sacrifice = tag.getInt("secretsSupplicantSacrifice");
        // While the kill window is open, each tick spent sneaking adds one to the sacrifice count,
        // and mobs always count as sneaking. The window itself counts down by one per tick.
        if (kill >= 1) {
            if (player.isShiftKeyDown() || (player instanceof Mob)) {
                tag.putInt("secretsSupplicantSacrifice", sacrifice + 1);
            }
            tag.putInt("secretsSupplicantKill", kill - 1);
        }
        // When the window reaches 0, the sacrifice progress is lost.
        if (tag.getInt("secretsSupplicantKill") == 0) {
            tag.putInt("secretsSupplicantSacrifice", 0);
        }

        //sacrifice-to-heal
        int shiftTimeNeeded = 100;
        if (sequence == 7) {
            shiftTimeNeeded = 70;
        } else if (sequence == 5) {
            shiftTimeNeeded = 50;
        } else if (sequence == 4) {
            shiftTimeNeeded = 40;
        } else if (sequence == 3) {
            shiftTimeNeeded = 30;
        } else if (sequence == 2) {
            shiftTimeNeeded = 20;
        } else if (sequence == 1) {
            shiftTimeNeeded = 10;
        } else if (sequence == 0) {
            shiftTimeNeeded = 5;
        }
        // This compares the count read at the top of this block, before this tick's increment or
        // reset. A success heals a tenth of max health and spends the same amount of spirituality.
        if (sacrifice >= shiftTimeNeeded) {
            tag.putInt("secretsSupplicantSacrifice", 0);
            tag.putInt("secretsSupplicantKill", 0);
            player.setHealth(player.getHealth() + player.getMaxHealth() / 10);
            BeyonderUtil.useSpirituality(player, (int) (player.getMaxHealth() / 10));
        } else if (sacrifice >= 1) {
            // Letting go of sneak before the threshold throws the progress away.
            if (!player.isShiftKeyDown() && !(player instanceof Mob)) {
                tag.putInt("secretsSupplicantSacrifice", 0);
            }
        }
    }

    /**
     * Taking damage sets a block of 50 ticks plus the remaining hurt time, and any further hit
     * refreshes it. Healing only starts after the block runs out, and only at sequences 0 to 3.
     * Health then rises by 4 minus the sequence each tick, up to max health: 1 per tick at
     * sequence 3 and 4 at sequence 0.
     */
    private static void fleshAndBloodImmortality(LivingEntity living, CompoundTag tag, int sequence) {
        if (living.hurtTime > 0) {
            tag.putInt("secretsSupplicantRegenBlock", 50 + living.hurtTime);
            return;
        }

        int block = tag.getInt("secretsSupplicantRegenBlock");
        if (block >= 1) {
            tag.putInt("secretsSupplicantRegenBlock", block - 1);
            return;
        }

        if (sequence < 0 || sequence > 3) return;
        if (living.isDeadOrDying()) return;

        float health = living.getHealth();
        float maxHealth = living.getMaxHealth();
        if (health <= 0.0F || health >= maxHealth) return;

        float restoreAmount = 4 - sequence;
        living.setHealth(Math.min(maxHealth, health + restoreAmount));
    }

    @Override
    public String getID() {
        return "SecretsSupplicantEventID";
    }
}
