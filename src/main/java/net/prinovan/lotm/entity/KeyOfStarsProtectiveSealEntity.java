package net.prinovan.lotm.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

// Protective seal: teleports non-allied entities away and takes damage for each intrusion,
// breaking once damage reaches max health and regenerating otherwise.
public class KeyOfStarsProtectiveSealEntity extends LOTMEntity {

    // Synced data
    private static final EntityDataAccessor<Integer> MAX_HEALTH =
            SynchedEntityData.m_135353_(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Damage is reduced by 5 times this value every server tick.
     */
    private static final EntityDataAccessor<Integer> REGENERATION =
            SynchedEntityData.m_135353_(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DAMAGE =
            SynchedEntityData.m_135353_(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> MAX_SIZE =
            SynchedEntityData.m_135353_(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(KeyOfStarsProtectiveSealEntity.class, EntityDataSerializers.f_135041_);

    public KeyOfStarsProtectiveSealEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * Every argument after level is ignored, and the constructor builds a GUARDIAN_BOX_ENTITY
     * type.
     */
    public KeyOfStarsProtectiveSealEntity(Level level, double x, double y, double z, float maxRadius) {
        this(EntityInit.GUARDIAN_BOX_ENTITY.get(), level);
    }

    @Override protected int defaultSequence() { return -1; }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // By default the seal breaks after 100 accumulated damage and starts with no owner and no
        // regeneration.
        this.f_19804_.m_135372_(MAX_HEALTH,  100);
        this.f_19804_.m_135372_(DAMAGE,      0);
        this.f_19804_.m_135372_(MAX_SIZE,    10);
        this.f_19804_.m_135372_(OWNER_UUID,  Optional.empty());
        this.f_19804_.m_135372_(REGENERATION, 0);
    }

    @Override public boolean m_6783_(double distance) { return true; }

    @NotNull
    @Override
    public AABB m_6921_() {
        return new AABB(
                m_20185_() - 600, m_20186_() - 600, m_20189_() - 600,
                m_20185_() + 600, m_20186_() + 600, m_20189_() + 600);
    }

    // Accessors

    @Override
    public int getMaxHealth() { return this.f_19804_.m_135370_(MAX_HEALTH); }
    @Override
    public void setMaxHealth(int maxHealth) { this.f_19804_.m_135381_(MAX_HEALTH, maxHealth); }

    public int getDamage() { return this.f_19804_.m_135370_(DAMAGE); }
    public void setDamage(int damage) { this.f_19804_.m_135381_(DAMAGE, damage); }

    @Override
    public Entity lotmOwner() {
        Optional<UUID> id = getOwnerUUID();
        // Resolves the owner from the stored UUID on each call. The result is null if the UUID is
        // absent or no living entity matches.
        return id.map(uuid -> (Entity) BeyonderUtil.getLivingEntityFromUUID(m_9236_(), uuid)).orElse(null);
    }

    public Optional<UUID> getOwnerUUID() { return this.f_19804_.m_135370_(OWNER_UUID); }
    @Override
    public void setOwnerUUID(UUID ownerUUID) { this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(ownerUUID)); }

    public int getMaxSize() { return this.f_19804_.m_135370_(MAX_SIZE); }
    public void setMaxSize(int maxSize) { this.f_19804_.m_135381_(MAX_SIZE, maxSize); }

    public int getRegeneration() { return this.f_19804_.m_135370_(REGENERATION); }
    public void setRegeneration(int regeneration) { this.f_19804_.m_135381_(REGENERATION, regeneration); }

    // NBT

    @Override
    public void m_7378_(CompoundTag compound) {
        if (compound.m_128441_("maxHealth")) setMaxHealth(compound.m_128451_("maxHealth"));
        if (compound.m_128441_("maxSize"))   setMaxSize(compound.m_128451_("maxSize"));
        if (compound.m_128441_("damage"))    setDamage(compound.m_128451_("damage"));
        if (compound.m_128441_("ownerUUID")) setOwnerUUID(compound.m_128342_("ownerUUID"));
        if (compound.m_128441_("regeneration")) setRegeneration(compound.m_128451_("regeneration"));
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        compound.m_128405_("regeneration",  getRegeneration());
        compound.m_128405_("maxHealth",     getMaxHealth());
        compound.m_128405_("damage",        getDamage());
        compound.m_128405_("maxSize",       getMaxSize());
        Optional<UUID> ownerUUID = getOwnerUUID();
        if (ownerUUID.isPresent()) compound.m_128362_("ownerUUID", ownerUUID.get());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (!m_9236_().m_5776_()) {
            float damage = this.getDamage();

            // Recomputed from the entity's scale every tick, so any saved or set maxSize is
            // overwritten.
            this.setMaxSize((int) BeyonderUtil.getScale(this));

            UUID ownerUUID = this.getOwnerUUID().orElse(null);
            if (ownerUUID != null) {
                LivingEntity owner = BeyonderUtil.getLivingEntityFromUUID(m_9236_(), ownerUUID);

                // The owner must be within maxSize * 3.1 blocks, and the check runs only every 50
                // ticks. The action-bar readout is the damage taken against max health.
                if (owner != null && owner.m_20270_(this) < this.getMaxSize() * 3.1
                        && this.f_19797_ % 50 == 0) {

                    if (owner instanceof Player player) {
                        player.m_5661_(
                                Component.m_237113_(damage + " / " + this.getMaxHealth())
                                        .m_130940_(ChatFormatting.AQUA),
                                true);
                    }

                    // Owner sequence 3 gives 10 - 6 = 4, which is 20 damage healed per tick.
                    // Sequence 5 or higher is clamped to 1, which is 5 per tick.
                    this.setRegeneration(Math.max(1, 10 - BeyonderUtil.getSequence(owner) * 2));
                }

                // Entities are only scanned while the seal has an owner UUID. The scan reaches 2
                // blocks past the owner-range radius.
                for (Entity entity : m_9236_().m_45976_(
                        Entity.class,
                        m_20191_().m_82400_(this.getMaxSize() * 3.1 + 2.0))) {

                    boolean isAlly = false;
                    if (owner != null && BeyonderUtil.isEntityAlly(owner, entity)) isAlly = true;

                    if(isAlly && entity instanceof LivingEntity) {
                        // Refreshed to 5 each tick for allies inside the seal.
                        entity.getPersistentData().m_128405_("insideKeyOfStarsProtectiveSeal", 5);
                    }

                    // Handle hostile entities
                    if (!isAlly && entity != this && entity != owner) {
                        if (entity instanceof ItemEntity) {
                            continue;
                        }

                        // Intruders with no usable sequence count as sequence 9, which adds 5
                        // damage. Sequence -1 and 10 are treated as unknown. Projectiles take
                        // their shooter's sequence.
                        int sequence = 9;
                        if (entity instanceof Projectile projectile) {
                            if (projectile.m_19749_() != null && projectile.m_19749_() instanceof LivingEntity living) {
                                if (BeyonderUtil.getSequence(living) != -1 && BeyonderUtil.getSequence(living) != 10) {
                                    sequence = BeyonderUtil.getSequence(living);
                                }
                            }
                        } else if (entity instanceof LivingEntity targetLiving &&
                                (BeyonderUtil.getSequence(targetLiving) != -1 &&
                                        BeyonderUtil.getSequence(targetLiving) != 10)) {
                            sequence = BeyonderUtil.getSequence(targetLiving);

                        }
                        // Teleport the intruder to a random surface spot outside the seal
                        RandomSource random = m_9236_().m_213780_();
                        int maxSize = this.getMaxSize();
                        double angle = random.m_188500_() * 2 * Math.PI;
                        // The destination is a ring between maxSize * 4 + 5 and maxSize * 7 blocks
                        // away. With maxSize 10 that is 45 to 70 blocks. When maxSize is below 2,
                        // the minimum exceeds the maximum.
                        double minDistance = maxSize * 4 + 5;
                        double maxDistance = maxSize * 7;
                        double distance = minDistance + (random.m_188500_() * (maxDistance - minDistance));
                        int randomX = (int) (m_20185_() + (Math.cos(angle) * distance));
                        int randomZ = (int) (m_20189_() + (Math.sin(angle) * distance));
                        // Lands 20 blocks above the topmost block at that spot, so the entity
                        // falls back to the surface.
                        int surfaceY = entity.m_9236_().m_6924_(Heightmap.Types.WORLD_SURFACE, randomX, randomZ) + 20;
                        entity.m_6021_(randomX, surfaceY, randomZ);
                        int projectileMultiplier = 1;
                        if (entity instanceof Projectile sizedProjectile) {
                            // Larger projectiles count more. Hitbox height times width is
                            // truncated to an int and never below 1.
                            projectileMultiplier = (int)Math.max(1, sizedProjectile.m_20206_() * sizedProjectile.m_20205_());
                        }
                        // Damage added is 50 - 5 * sequence. Sequence 0 adds 50, sequence 9 adds
                        // 5. Projectiles multiply this by their size factor.
                        this.setDamage(this.getDamage() + ((50 - (sequence * 5)) * projectileMultiplier));
                        if (entity instanceof Player player) {
                            player.m_5661_(Component.m_237113_("You are not allowed in this protective seal").m_130940_(ChatFormatting.RED), true);
                        }
                    }
                }
            }

            // Break and regeneration are checked each server tick even without an owner, but
            // regeneration only changes while the owner is in range.
            if (this.getDamage() >= this.getMaxHealth()) {
                this.m_146870_();
            } else if (this.getDamage() > 0) {
                this.setDamage(Math.max(0, this.getDamage() - this.getRegeneration() * 5));
            }
        }
    }
}
