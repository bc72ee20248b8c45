// Stand-in for the host's net.minecraft.world.damagesource.DamageSource: a damage type holder with its direct and causing entity and position.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String base = "death.attack." + getMsgId();
        if (causingEntity == null && directEntity == null) {
            LivingEntity credit = killed.getKillCredit();
            return credit != null
                    ? Component.translatable(base + ".player", killed.getDisplayName(), credit.getDisplayName())
                    : Component.translatable(base, killed.getDisplayName());
        }
        // The game also uses a ".item" message that names the killer's held item when that item
        // has a custom name; this stub never does.
        Component killer = causingEntity == null ? directEntity.getDisplayName() : causingEntity.getDisplayName();
        return Component.translatable(base, killed.getDisplayName(), killer);
    }

    public boolean isCreativePlayer() {
        return causingEntity instanceof Player player && player.getAbilities().instabuild;
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public DamageType type() {
        return type.value();
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type().msgId() + ")";
    }
}
