package net.prinovan.lotm.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.prinovan.lotm.integration.xaero.XaeroRadarDisguise;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands the entity list that Xaero's minimap radar reads to {@link XaeroRadarDisguise}, so a
 * morphed entity shows on the radar as its disguise. The minimap is optional: its class is named
 * as a string and nothing here is required to apply.
 */
@Pseudo
@Mixin(targets = "xaero.hud.minimap.radar.state.RadarStateUpdater", remap = false)
public class XaeroRadarMixin {

    /**
     * With require = 0, if update no longer makes this call, the redirect is skipped instead of
     * failing.
     */
    @Redirect(
        method = "update",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;entitiesForRendering()Ljava/lang/Iterable;"),
        require = 0
    )
    private Iterable<Entity> lotm$radarEntities(ClientLevel level) {
        // The radar's loop gets the wrapper in place of the level's own list, so it must stay an
        // Iterable of entities.
        return XaeroRadarDisguise.wrap(level.entitiesForRendering());
    }
}
