package net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.attributes.BaseAttributes;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionLocation;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class LanguageOfTheDead extends SimpleAbilityItem {

    public LanguageOfTheDead(Properties properties) {
        super(properties,BeyonderClassInit.CORPSECOLLECTOR, 6, 100,70);
    }

    @Override
    public InteractionResult useAbility(Level level, LivingEntity player, InteractionHand hand) {
        // Only after checkAll passes are spirituality spent and the cooldown started, so a use
        // that fails the check costs nothing.
        if (!checkAll(player)) return InteractionResult.FAIL;
        useSpirituality(player);
        addCooldown(player);
        shootLanguageOfTheDead(player);
        return InteractionResult.SUCCESS;
    }

    public static void shootLanguageOfTheDead(LivingEntity livingEntity) {
        // Only the server tracks waves; a client call returns at once.
        if (livingEntity.level().isClientSide()) return;
        CompoundTag playerNBT = livingEntity.getPersistentData();
        // Each slot is one wave's countdown; 0 means free, and getInt gives 0 for a key that was
        // never written.
        int languageOne = playerNBT.getInt("languageOfTheDead");
        int languageTwo = playerNBT.getInt("languageOfTheDead2");
        int languageThree = playerNBT.getInt("languageOfTheDead3");
        int languageFour = playerNBT.getInt("languageOfTheDead4");
        if (languageOne == 0) {
            // The countdown starts at the current damage cast to int, so 18.7 starts a wave
            // counting from 18; a damage value that truncates to 0 leaves the slot free and no
            // wave starts.
            playerNBT.putInt("languageOfTheDead", (int) BeyonderUtil.getDamage(livingEntity, ItemInit.LANGUAGE_OF_THE_DEAD.get()));
        } else if (languageTwo == 0) {
            playerNBT.putInt("languageOfTheDead2", (int) BeyonderUtil.getDamage(livingEntity, ItemInit.LANGUAGE_OF_THE_DEAD.get()));
        } else if (languageThree == 0) {
            playerNBT.putInt("languageOfTheDead3", (int) BeyonderUtil.getDamage(livingEntity, ItemInit.LANGUAGE_OF_THE_DEAD.get()));
        } else if (languageFour == 0) {
            playerNBT.putInt("languageOfTheDead4", (int) BeyonderUtil.getDamage(livingEntity, ItemInit.LANGUAGE_OF_THE_DEAD.get()));
        } else {
            if (livingEntity instanceof Player player) {
                // The true flag shows the warning above the hotbar instead of in chat; when called
                // from useAbility the cost and cooldown have already been paid.
                player.displayClientMessage(Component.literal("Too many languages of the dead going on at once.").withStyle(ChatFormatting.RED), true);
            }
        }
        // The loop is registered even when every slot was full, so the waves already out keep
        // running.
        if (!EventManager.isInRegularLoop(livingEntity, EFunctions.LANGUAGE_OF_THE_DEAD_TICK.get())) {
            EventManager.addToRegularLoop(livingEntity, EFunctions.LANGUAGE_OF_THE_DEAD_TICK.get());
        }
    }

    public static void languageOfTheDeadTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        // Losing the ability clears all four waves; there is no return here, so the empty-slot
        // check below sees four zeros, removes the tick and ends it.
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.LANGUAGE_OF_THE_DEAD.get())) {
            CompoundTag tag = entity.getPersistentData();
            tag.putInt("languageOfTheDead", 0);
            tag.putInt("languageOfTheDead2", 0);
            tag.putInt("languageOfTheDead3", 0);
            tag.putInt("languageOfTheDead4", 0);
            EventManager.removeFromRegularLoop(entity, EFunctions.LANGUAGE_OF_THE_DEAD_TICK.get());
        }
        CompoundTag playerNBT = entity.getPersistentData();
        int languageOne = playerNBT.getInt("languageOfTheDead");
        int languageTwo = playerNBT.getInt("languageOfTheDead2");
        int languageThree = playerNBT.getInt("languageOfTheDead3");
        int languageFour = playerNBT.getInt("languageOfTheDead4");
        if (languageOne == 0 && languageTwo == 0 && languageThree == 0 && languageFour == 0) {
            EventManager.removeFromRegularLoop(entity, EFunctions.LANGUAGE_OF_THE_DEAD_TICK.get());
            return;
        }
        // Each wave grows by one block per tick; entities within two blocks of its edge are hit
        int baseRadius = (int) BeyonderUtil.getDamage(entity, ItemInit.LANGUAGE_OF_THE_DEAD.get());
        // Wave one. The counter is written back one lower while the radius is taken from the old
        // value, so with damage 20 the radius runs 0, 1, up to 19 over 20 ticks and the slot frees
        // itself on reaching 0. baseRadius is read fresh each tick, so a change in damage mid-wave
        // shifts the ring.
        if (languageOne >= 1) {
            playerNBT.putInt("languageOfTheDead", languageOne - 1);
            // currentDiameter is used as a radius: for the particle sphere and for the hit
            // distance below.
            int currentDiameter = baseRadius - languageOne;
            spawnMusicParticleOnSphere(entity, currentDiameter);
            // The search reaches 10 blocks past the wave, wider than the 4-block ring actually
            // kept.
            for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(entity, currentDiameter + 10)) {
                float distance = livingEntity.distanceTo(entity);
                // Soul-bound player copies and spectating players are left out, so neither the
                // body a separated player left behind nor their spectating soul gains more points.
                boolean affectedValidEntity =
                        distance >= currentDiameter - 2 &&
                                distance <= currentDiameter + 2 &&
                                !(livingEntity instanceof PlayerMobEntity playerMob && playerMob.getSoulBound()) &&
                                !(livingEntity instanceof ServerPlayer serverPlayer && serverPlayer.isSpectator());
                if (affectedValidEntity) {
                    // The 20-tick cooldown is shared by all four waves, so a target that stays in
                    // a ring for several ticks, or stands where two rings overlap, gains points at
                    // most once per 20 ticks.
                    if (livingEntity.getPersistentData().getInt("affectedByLanguageCooldown") != 0) continue;
                    int amountToAdd = calculateLanguageDamage(entity, livingEntity);
                    EventManager.addToRegularLoop(livingEntity, EFunctions.AFFECTED_BY_LANGUAGE_TICK.get());
                    // Points add to whatever remains from earlier hits; at equal strength each hit
                    // gives 35, and with about 20 ticks of decay between hits the total climbs
                    // roughly 35, 50, 65, 80, 95 and then past 100.
                    livingEntity.getPersistentData().putInt("affectedByLanguageOfTheDead", amountToAdd + livingEntity.getPersistentData().getInt("affectedByLanguageOfTheDead"));
                    livingEntity.getPersistentData().putInt("affectedByLanguageCooldown", 20);
                }
            }
        }
        // Wave two, the same steps as wave one on its own slot; all four waves run in the same
        // tick and a target just hit by one is ignored by the others.
        if (languageTwo >= 1) {
            playerNBT.putInt("languageOfTheDead2", languageTwo - 1);
            int currentDiameter = baseRadius - languageTwo;
            spawnMusicParticleOnSphere(entity, currentDiameter);
            for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(entity, currentDiameter + 10)) {
                float distance = livingEntity.distanceTo(entity);
                boolean affectedValidEntity =
                        distance >= currentDiameter - 2 &&
                                distance <= currentDiameter + 2 &&
                                !(livingEntity instanceof PlayerMobEntity playerMob && playerMob.getSoulBound()) &&
                                !(livingEntity instanceof ServerPlayer serverPlayer && serverPlayer.isSpectator());
                if (affectedValidEntity) {
                    if (livingEntity.getPersistentData().getInt("affectedByLanguageCooldown") != 0) continue;
                    int amountToAdd = calculateLanguageDamage(entity, livingEntity);
                    EventManager.addToRegularLoop(livingEntity, EFunctions.AFFECTED_BY_LANGUAGE_TICK.get());
                    livingEntity.getPersistentData().putInt("affectedByLanguageOfTheDead", amountToAdd + livingEntity.getPersistentData().getInt("affectedByLanguageOfTheDead"));
                    livingEntity.getPersistentData().putInt("affectedByLanguageCooldown", 20);
                }
            }
        }
        // Wave three, the same steps as wave one on its own slot.
        if (languageThree >= 1) {
            playerNBT.putInt("languageOfTheDead3", languageThree - 1);
            int currentDiameter = baseRadius - languageThree;
            spawnMusicParticleOnSphere(entity, currentDiameter);
            for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(entity, currentDiameter + 10)) {
                float distance = livingEntity.distanceTo(entity);
                boolean affectedValidEntity =
                        distance >= currentDiameter - 2 &&
                                distance <= currentDiameter + 2  &&
                                !(livingEntity instanceof PlayerMobEntity playerMob && playerMob.getSoulBound()) &&
                                !(livingEntity instanceof ServerPlayer serverPlayer && serverPlayer.isSpectator());
                if (affectedValidEntity) {
                    if (livingEntity.getPersistentData().getInt("affectedByLanguageCooldown") != 0) continue;
                    int amountToAdd = calculateLanguageDamage(entity, livingEntity);
                    EventManager.addToRegularLoop(livingEntity, EFunctions.AFFECTED_BY_LANGUAGE_TICK.get());
                    livingEntity.getPersistentData().putInt("affectedByLanguageOfTheDead", amountToAdd + livingEntity.getPersistentData().getInt("affectedByLanguageOfTheDead"));
                    livingEntity.getPersistentData().putInt("affectedByLanguageCooldown", 20);
                }
            }
        }
        // Wave four; while all four slots count down, a fifth use is turned away in
        // shootLanguageOfTheDead.
        if (languageFour >= 1) {
            playerNBT.putInt("languageOfTheDead4", languageFour - 1);
            int currentDiameter = baseRadius - languageFour;
            spawnMusicParticleOnSphere(entity, currentDiameter);
            for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(entity, currentDiameter + 10)) {
                float distance = livingEntity.distanceTo(entity);
                boolean affectedValidEntity =
                        distance >= currentDiameter - 2 &&
                                distance <= currentDiameter + 2  &&
                                !(livingEntity instanceof PlayerMobEntity playerMob && playerMob.getSoulBound()) &&
                                !(livingEntity instanceof ServerPlayer serverPlayer && serverPlayer.isSpectator());
                if (affectedValidEntity) {
                    if (livingEntity.getPersistentData().getInt("affectedByLanguageCooldown") != 0) continue;
                    int amountToAdd = calculateLanguageDamage(entity, livingEntity);
                    EventManager.addToRegularLoop(livingEntity, EFunctions.AFFECTED_BY_LANGUAGE_TICK.get());
                    livingEntity.getPersistentData().putInt("affectedByLanguageOfTheDead", amountToAdd + livingEntity.getPersistentData().getInt("affectedByLanguageOfTheDead"));
                    livingEntity.getPersistentData().putInt("affectedByLanguageCooldown", 20);
                }
            }
        }
    }

    /**
     * Scatters radius * 15 + 1 soul particles over the sphere's surface, so bigger waves draw
     * more: radius 4 gives 61, radius 0 one particle at the centre, a negative radius none.
     */
    private static void spawnMusicParticleOnSphere(LivingEntity entity, int radius) {
        // sendParticles needs a ServerLevel, so client calls do nothing.
        if (!(entity.level() instanceof ServerLevel level)) return;
        RandomSource random = level.random;
        for (int i = 0; i <= radius * 15; i++) {
            double theta = random.nextDouble() * 2 * Math.PI;
            // Taking phi as the arccos of a uniform value in [-1, 1] spreads points evenly over
            // the sphere instead of bunching them at the poles.
            double phi = Math.acos(2 * random.nextDouble() - 1);

            double x = radius * Math.sin(phi) * Math.cos(theta);
            double y = radius * Math.sin(phi) * Math.sin(theta);
            double z = radius * Math.cos(phi);

            // A count of 1 with zero offsets puts each particle exactly on its point; the last
            // argument, a random value from 0 to 1, is its speed.
            level.sendParticles(ParticleTypes.SOUL, entity.getX() + x, entity.getY() + y, entity.getZ() + z, 1, 0, 0, 0, random.nextDouble());
        }
    }

    public static void affectedByLanguageOfTheDeadTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        
        CompoundTag tag = entity.getPersistentData();
        // Three counters drive this tick: the hit cooldown, the decaying points and the
        // soul-separation timer; the entity stays in the loop while any of them is nonzero.
        int cooldown = tag.getInt("affectedByLanguageCooldown");
        int languageAffected = tag.getInt("affectedByLanguageOfTheDead");
        int soulSeparationTimer = tag.getInt("languageOfTheDeadSoulTimer");

        // setNoAi(false) runs on every mob that leaves, whether or not its AI had been turned off.
        if (cooldown == 0 && languageAffected == 0 && soulSeparationTimer == 0) {
            if (entity instanceof Mob mob) {
                mob.setNoAi(false);
            }
            tag.putBoolean("shouldSpawnLanguageOfTheDeadMob", false);
            EventManager.removeFromRegularLoop(entity, EFunctions.AFFECTED_BY_LANGUAGE_TICK.get());
            return;
        }
        
        if (cooldown >= 1) {
            tag.putInt("affectedByLanguageCooldown", cooldown - 1);
        }
        
        // Points fall by one per tick, while the bands below test the value read before the drop;
        // 80 lies in both bands and so gives slowness and darkness together.
        if (languageAffected >= 1) {
            tag.putInt("affectedByLanguageOfTheDead", languageAffected - 1);
            if (languageAffected >= 40 && languageAffected <= 80) {
                BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 20, 2, false, false);
            }
            if (languageAffected >= 80 && languageAffected <= 99) {
                BeyonderUtil.applyMobEffect(entity, MobEffects.DARKNESS, 20, 2, false, false);
            }
            // At 100 or more the soul is driven out. The timer is max(150, 500 - mental strength):
            // strength 200 gives 300 ticks, and any strength of 350 or more gets the floor of 150.
            // Sight and control effects are stripped, and the points reset to 0, overwriting the
            // decrement written above.
            if (languageAffected >= 100) {
                tag.putInt("languageOfTheDeadSoulTimer", (int) Math.max(150, 500 - BeyonderUtil.getMentalStrength(entity)));
                if (entity.hasEffect(MobEffects.DARKNESS)) {
                    entity.removeEffect(MobEffects.DARKNESS);
                }
                if (entity.hasEffect(MobEffects.BLINDNESS)) {
                    entity.removeEffect(MobEffects.BLINDNESS);
                }
                BeyonderUtil.removeAwe(entity);
                BeyonderUtil.removeStun(entity);
                BeyonderUtil.removeParalysis(entity);
                tag.putInt("affectedByLanguageOfTheDead", 0);
                // Only players get a separate soul and a copy of their body; other entities just
                // run the timer.
                if (entity instanceof Player) {
                    tag.putBoolean("shouldSpawnLanguageOfTheDeadMob", true);
                }
            }
        }

        if (soulSeparationTimer >= 1) {
            tag.putInt("languageOfTheDeadSoulTimer", soulSeparationTimer - 1);
            // The flag makes the copy spawn once, on the first timer tick after separation; it is
            // cleared before spawning so later ticks cannot spawn another.
            boolean shouldSpawnMob = tag.getBoolean("shouldSpawnLanguageOfTheDeadMob");
            if (shouldSpawnMob && entity instanceof ServerPlayer player) {
                tag.putBoolean("shouldSpawnLanguageOfTheDeadMob", false);
                // The copy is soul-bound, which is what the waves skip and what
                // risenTargetPriority ranks as a separated body.
                PlayerMobEntity playerMob = PlayerMobEntity.playerCopy(player);
                playerMob.setSoulBound(true);
                playerMob.setCreator(player);
                playerMob.setAttackChance(100);
                // The copy takes the player's position before the teleport below moves the player,
                // so it stands where the body was.
                playerMob.moveTo(player.getX(), player.getY(), player.getZ(), player.getXRot(), player.getYRot());
                // The soul is sent 80 blocks up and a random distance sideways.
                EnvisionLocation.envisionLocationTeleport(player, player.level(),
                        player.getX() + BeyonderUtil.getRandomInRange(80.0F), player.getY() + 80, player.getZ() + BeyonderUtil.getRandomInRange(80.0F));
                entity.level().addFreshEntity(playerMob);
                // The stored UUID is how later ticks find the body; if the body cannot be found,
                // the player dies.
                tag.putUUID("soulboundMobUUID", playerMob.getUUID());
                player.setGameMode(GameType.SPECTATOR);
            }

            // On the last timer tick the player is brought back and put in survival, whatever game
            // mode they had before separation.
            if (soulSeparationTimer == 1 && entity instanceof ServerPlayer player1) {
                if (player1.isSpectator()) {
                    player1.setGameMode(GameType.SURVIVAL);
                }
                // The copy is looked up in the player's current level; if it is there the player
                // is teleported onto it, otherwise the tag is dropped and the player is killed.
                if (tag.contains("soulboundMobUUID") && player1.level() instanceof ServerLevel serverLevel) {
                    UUID soulboundUUID = tag.getUUID("soulboundMobUUID");
                    Entity soulboundEntity = serverLevel.getEntity(soulboundUUID);
                    if (soulboundEntity != null && !soulboundEntity.isRemoved()) {
                        Level destinationLevel = soulboundEntity.level();
                        EnvisionLocation.envisionLocationTeleport(player1, destinationLevel,
                            soulboundEntity.getX(), soulboundEntity.getY(), soulboundEntity.getZ());
                    } else {
                        tag.remove("soulboundMobUUID");
                        player1.kill();
                    }
                }
                // Attribute modifiers are wiped and rebuilt from the player's current pathway and
                // sequence.
                BeyonderClass pathway = BeyonderUtil.getPathway(player1);
                if (pathway != null) {
                    BaseAttributes.cleanAll(player1);
                    int sequence = BeyonderUtil.getSequence(player1);
                    pathway.applyAllModifiers(player1, sequence);
                }
            } else if (entity instanceof Mob) {
                // A mob whose soul was driven out is made to attack on every tick of its timer.
                BeyonderUtil.forceAutoAttack(entity, 20, true);
            } else if (entity instanceof Player player2) {
                if (tag.contains("soulboundMobUUID")) {
                    UUID soulboundUUID = tag.getUUID("soulboundMobUUID");
                    Entity soulboundEntity = ((ServerLevel) player2.level()).getEntity(soulboundUUID);
                    if (soulboundEntity != null && !soulboundEntity.isRemoved()) {
                        // While the body stands, startFlying is called again on each tick of the
                        // timer.
                        BeyonderUtil.startFlying(player2, 0.1f, 2);
                    } else {
                        // If the body was killed or removed early, attributes are restored and the
                        // player dies at once rather than at the timer's end.
                        BeyonderClass pathway = BeyonderUtil.getPathway(player2);
                        if (pathway != null) {
                            BaseAttributes.cleanAll(player2);
                            int sequence = BeyonderUtil.getSequence(player2);
                            pathway.applyAllModifiers(player2, sequence);
                        }
                        tag.remove("soulboundMobUUID");
                        player2.kill();
                    }
                }
            } else {
                // Living entities that are neither mob nor player are stunned a few ticks at a
                // time for the whole timer.
                BeyonderUtil.applyStun(entity, 5);
            }
        }
    }

    private static int calculateLanguageDamage(LivingEntity caster, LivingEntity target) {
        float casterMentalStrength = BeyonderUtil.getMentalStrength(caster);
        float targetMentalStrength = BeyonderUtil.getMentalStrength(target);
        // A strength that is missing, invalid or not positive counts as 10, so the ratio below
        // never divides by zero or becomes NaN.
        if (Float.isNaN(casterMentalStrength) || Float.isInfinite(casterMentalStrength) || casterMentalStrength <= 0.0f) {
            casterMentalStrength = 10.0f;
        }
        if (Float.isNaN(targetMentalStrength) || Float.isInfinite(targetMentalStrength) || targetMentalStrength <= 0.0f) {
            targetMentalStrength = 10.0f;
        }
        float ratio = casterMentalStrength / targetMentalStrength;
        int amountToAdd;
        // From ratio 1 upward the points rise linearly from 35 to 100 at ratio 4 and stay there; a
        // ratio of 2.5 gives 35 + 1.5 × 21.67 = 67.
        if (ratio >= 1.0f) {
            amountToAdd = (int) (35.0f + (Math.min(ratio, 4.0f) - 1.0f) * (65.0f / 3.0f));
        } else {
            // Below ratio 1 the points run from 10 at 0.25 up toward 35 just under 1; a ratio of
            // 0.5 gives 10 + 0.25 × 33.3 = 18. Both lines meet at 35, so the scale has no jump.
            amountToAdd = (int) (10.0f + (Math.max(ratio, 0.25f) - 0.25f) * (100.0f / 3.0f));
        }
        // The clamp holds the result between 10 and 100.
        return Math.max(10, Math.min(100, amountToAdd));
    }

    /**
     * The slot suffixes of the four withering winds a caster can have out at once, in the same
     * order as the four language waves: "witheringWindTicks", "witheringWindTicks2", and so on.
     */
    private static final String[] WITHERING_WIND_SLOTS = {"", "2", "3", "4"};

    /**
     * Runs per tick on a caster with withering winds out. Each slot holds a tick counter, and the
     * origin and direction the wind blows from. Every tick a wind withers the non-allies inside
     * it, then its counter drops by one; the caster leaves the loop once every slot is empty.
     */
    public static void witheringWindTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Particles need a ServerLevel, so the client never runs this.
        if (!(entity.level() instanceof ServerLevel level)) return;
        CompoundTag tag = entity.getPersistentData();
        // As with the language waves, a caster who can no longer use the ability loses every wind.
        if (!BeyonderUtil.canUseAbility(entity, ItemInit.LANGUAGE_OF_THE_DEAD.get())) {
            for (String slot : WITHERING_WIND_SLOTS) {
                tag.putInt("witheringWindTicks" + slot, 0);
            }
        }
        // The damage value also sets the wind's size (length and radius), with a floor of 6.
        int damage = (int) Math.max(6.0F, BeyonderUtil.getDamage(entity, ItemInit.LANGUAGE_OF_THE_DEAD.get()));
        // If the ability was lost, every slot has just been zeroed, anyActive stays false and the
        // caster leaves the loop in this same tick.
        boolean anyActive = false;
        for (String slot : WITHERING_WIND_SLOTS) {
            int ticks = tag.getInt("witheringWindTicks" + slot);
            if (ticks <= 0) continue;
            anyActive = true;
            // The counter is written one lower before the wind acts, so a slot holding 5 acts on 5
            // ticks.
            tag.putInt("witheringWindTicks" + slot, ticks - 1);
            Vec3 origin = new Vec3(tag.getDouble("witheringWindOriginX" + slot), tag.getDouble("witheringWindOriginY" + slot), tag.getDouble("witheringWindOriginZ" + slot));
            Vec3 dir = new Vec3(tag.getDouble("witheringWindDirX" + slot), tag.getDouble("witheringWindDirY" + slot), tag.getDouble("witheringWindDirZ" + slot));
            // A slot saved without a direction blows along the caster's look.
            dir = dir.lengthSqr() < 1.0E-4 ? entity.getLookAngle() : dir.normalize();
            // Each active slot draws and applies its own wind in turn.
            spawnWitheringWindParticles(level, origin, dir, damage);
            applyWitheringWind(entity, origin, dir, damage);
        }
        if (!anyActive) {
            tag.putBoolean("witheringWindActive", false);
            EventManager.removeFromRegularLoop(entity, EFunctions.WITHERING_WIND.get());
        }
    }

    /**
     * The wind is a cylinder along dir, from damage/2 behind the origin to damage in front, with
     * radius damage/2, measured to each target's mid-height. Chip damage lands on ticks where the
     * target's own tickCount is a multiple of 10; the decay is refreshed every tick.
     */
    private static void applyWitheringWind(LivingEntity caster, Vec3 origin, Vec3 dir, int damage) {
        // The cube reaches 1.5 × damage around the origin, enough to hold the whole cylinder: with
        // damage 10 it spans ±15, while the cylinder's farthest point lies about 11.2 away.
        AABB search = new AABB(origin, origin).inflate(damage + damage / 2.0);
        for (LivingEntity target : BeyonderUtil.getEntitiesInArea(caster, LivingEntity.class, search)) {
            // && binds tighter than ||, so only players are tested for creative or spectator mode.
            if (target == caster || BeyonderUtil.areAllies(caster, target)
                    || target instanceof Player player && (BeyonderUtil.isCreative(player) || player.isSpectator())
                    || BeyonderUtil.isProtectedCorpse(target)) continue;
            // rel runs from the origin to the target's mid-height; dir arrives at unit length, so
            // along is the distance along the wind.
            Vec3 rel = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(origin);
            double along = rel.dot(dir);
            // With damage 10, a target counts if it lies between 5 behind and 10 ahead of the
            // origin and within 5 of the axis.
            if (along < -(damage / 2.0) || along > damage) continue;
            if (rel.subtract(dir.scale(along)).length() > damage / 2.0) continue;
            // Keyed to each target's own tickCount, so different targets take their 1 damage on
            // different ticks.
            if (target.tickCount % 10 == 0) {
                target.hurt(BeyonderUtil.genericSource(caster, target), 1.0f);
            }
            // Decay length grows with damage: damage 10 gives 40 + 40 = 80 ticks.
            applyWitheringWindDecay(target, 40 + damage * 4);
        }
    }

    /**
     * Snowflakes and smoke scattered along the wind, one sample per block of its length.
     */
    private static void spawnWitheringWindParticles(ServerLevel level, Vec3 origin, Vec3 dir, int damage) {
        RandomSource random = level.random;
        double half = damage / 2.0;
        // With damage 10, t steps from -5 to 10, giving 16 points of two snowflake and two smoke
        // particles each, scattered by up to half the wind's length on every axis.
        for (double t = -half; t <= damage; t += 1.0) {
            Vec3 point = origin.add(dir.scale(t));
            level.sendParticles(ParticleTypes.SNOWFLAKE, point.x, point.y, point.z, 2, half, half, half, 0.05);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, point.x, point.y, point.z, 2, half, half, half, random.nextDouble() * 0.1);
        }
    }

    /**
     * Puts the target under withering wind decay for the given ticks. A fresh hit refreshes the
     * timer rather than adding to it, so a wind touching the target every tick keeps the decay at
     * its full length without stacking it.
     */
    public static void applyWitheringWindDecay(LivingEntity target, int ticks) {
        if (target.level().isClientSide() || ticks <= 0) return;
        CompoundTag tag = target.getPersistentData();
        tag.putInt("witheringWindHit", Math.max(tag.getInt("witheringWindHit"), ticks));
        // Adding the target on every hit keeps the decay tick running; that tick removes itself
        // when the timer ends.
        EventManager.addToRegularLoop(target, EFunctions.WITHERING_WIND_AFFECTED.get());
    }

    /**
     * Runs per tick on a target under withering wind decay: it withers, is slowed, and cannot
     * regenerate above the health it had when the decay began, until the timer runs out.
     */
    public static void witheringWindAffectedTick(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;
        CompoundTag tag = entity.getPersistentData();
        int ticks = tag.getInt("witheringWindHit");
        // A dead target or an expired timer clears the tag and leaves the loop, so a later hit
        // starts fresh.
        if (ticks <= 0 || !entity.isAlive()) {
            tag.remove("witheringWindHit");
            EventManager.removeFromRegularLoop(entity, EFunctions.WITHERING_WIND_AFFECTED.get());
            return;
        }
        tag.putInt("witheringWindHit", ticks - 1);
        // The effects are renewed once a second for a little longer than that, so they end within
        // a second of the decay.
        if (entity.tickCount % 20 == 0) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.WITHER, 30, 1, false, false);
            BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false);
            // min(ticks, 30) keeps the no-regeneration from outlasting the decay; with 12 ticks
            // left it lasts 12.
            BeyonderUtil.applyNoRegeneration(entity, Math.min(ticks, 30));
        }
    }

    /**
     * Within radius of the caster, the language reaches every non-ally's soul and tries to bind it
     * to the caster. The chance is the language's points against that target (10 to 100, from the
     * mental strength ratio). A failed attempt turns a mob without a target on the caster.
     */
    public static void enslavement(LivingEntity caster, float radius) {
        if (caster.level().isClientSide()) return;
        // The sphere is drawn at the radius cast to int, so 7.9 draws radius 7.
        spawnMusicParticleOnSphere(caster, (int) radius);
        for (LivingEntity target : BeyonderUtil.getNonAlliesNearby(caster, radius)) {
            // Copies, creative players and spectators are never bound.
            if (target == caster || BeyonderUtil.isCopy(target) || BeyonderUtil.isCreative(target)
                    || target instanceof Player player && player.isSpectator()) continue;
            // Claiming is a toggle, so a target the caster already owns is left alone.
            if (OwnershipUtils.isClaimedBy(target, caster)) continue;
            // The roll succeeds when the points reach the random value; the points are 35 at equal
            // strength and 100 at four times the target's strength.
            if (calculateLanguageDamage(caster, target) >= BeyonderUtil.getPositiveRandomInRange(100f)) {
                InternalUnderworld.enslave(caster, target);
                // The claim is checked again, since only a target that enslave actually claimed is
                // made an ally and, if it is a mob aiming at the caster, loses that target.
                if (OwnershipUtils.isClaimedBy(target, caster)) {
                    BeyonderUtil.forceAlly(target, caster);
                    if (target instanceof Mob mob && mob.getTarget() == caster) {
                        mob.setTarget(null);
                    }
                }
            } else {
                InternalUnderworld.retaliateOnFailedEnslave(caster, target);
            }
        }
    }

    /**
     * Sort key for the targets of risen underworld mobs, highest first. A body whose soul the
     * language has driven out ranks above everyone, then the points a target has gathered toward
     * separation, then players above other entities.
     */
    public static int risenTargetPriority(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        // Points are the base score; a player holding 60 scores 110, and a non-player body whose
        // soul is out scores at least 200.
        int priority = tag.getInt("affectedByLanguageOfTheDead");
        // A player's own soul timer earns no bonus; the bonus goes to their soul-bound copy, the
        // body left behind. Other entities have their points reset to 0 at separation, so just
        // after it the 200 is their whole score.
        if (target instanceof PlayerMobEntity playerMob && playerMob.getSoulBound()
                || !(target instanceof Player) && tag.getInt("languageOfTheDeadSoulTimer") > 0) {
            priority += 200;
        }
        if (target instanceof Player) {
            priority += 50;
        }
        return priority;
    }
    
    @Override
    public void appendHoverText(@NotNull ItemStack stack, @Nullable TooltipContext level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The cost and cooldown shown are fixed strings, not read from the values the constructor
        // passes.
        tooltipComponents.add(Component.literal("Upon use, create an expanding sphere of magical language " +
                "that, upon hitting a certain amount of times depending on the difference in strength " +
                "between you and them, will cause their spirit to be urged out of their body, " +
                "requiring them to fly back to their body in order to access it. " +
                "In this spirit state, their body can still be hurt and their soul can still be corrupted by abilities and affected by mental attacks."));
        tooltipComponents.add(Component.translatable("itemdescription.sprituality").append(Component.literal("100").withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(Component.translatable("itemdescription.cooldown").append(Component.literal("3.5").withStyle(ChatFormatting.YELLOW).append(Component.translatable("itemdescription.seconds")).withStyle(ChatFormatting.YELLOW)));
        tooltipComponents.add(getPathwayText(requiredClass.get()));
        tooltipComponents.add(getClassText(requiredSequence, requiredClass.get()));
        super.baseHoverText(stack, level, tooltipComponents, tooltipFlag);
    }
    
    public @NotNull Component getName(ItemStack pStack) {
        // copy() comes first, so the style is set on a new component rather than on the one the
        // superclass returned.
        return super.getName(pStack).copy().withStyle(ChatFormatting.GREEN);
    }

    @Override
    public int getPriority(LivingEntity livingEntity, @Nullable LivingEntity target) {
        // Returns 30 whenever a target is given and 0 otherwise; the entity itself is not
        // consulted.
        if (target != null) {
            return 30;
        }
        return 0;
    }
}
