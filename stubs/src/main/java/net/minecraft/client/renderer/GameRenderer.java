// Stand-in for the host's net.minecraft.client.renderer.GameRenderer: owns the main camera (set up from the
// camera entity each frame) and names the game's shaders; shaders are plain named objects, made once each.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final Map<String, ShaderInstance> SHADERS = new ConcurrentHashMap<>();

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private float fov = 70.0F;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Sets the camera up from the camera entity, as each frame does. */
    public void setupCamera(float partialTick) {
        if (minecraft.level != null && minecraft.getCameraEntity() != null) {
            mainCamera.setup(minecraft.level, minecraft.getCameraEntity(), !minecraft.options.getCameraType().isFirstPerson(),
                    minecraft.options.getCameraType().isMirrored(), partialTick);
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                    mainCamera.getYRot(), mainCamera.getXRot(), 0.0F);
            NeoForge.EVENT_BUS.post(angles);
            mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
            ViewportEvent.ComputeFov computeFov = new ViewportEvent.ComputeFov(this, mainCamera, partialTick,
                    minecraft.options.fov().get(), true);
            NeoForge.EVENT_BUS.post(computeFov);
            fov = (float) computeFov.getFOV();
        }
    }

    public float getFov() {
        return fov;
    }

    private static ShaderInstance shader(String name) {
        return SHADERS.computeIfAbsent(name, ShaderInstance::new);
    }

    public static ShaderInstance getPositionColorShader() {
        return shader("position_color");
    }

    public static ShaderInstance getPositionTexShader() {
        return shader("position_tex");
    }

    public static ShaderInstance getPositionTexColorShader() {
        return shader("position_tex_color");
    }

    public static ShaderInstance getRendertypeSolidShader() {
        return shader("rendertype_solid");
    }

    public static ShaderInstance getRendertypeEntityCutoutNoCullShader() {
        return shader("rendertype_entity_cutout_no_cull");
    }

    public static ShaderInstance getRendertypeEntityTranslucentShader() {
        return shader("rendertype_entity_translucent");
    }

    public static ShaderInstance getRendertypeEntityTranslucentEmissiveShader() {
        return shader("rendertype_entity_translucent_emissive");
    }

    public static ShaderInstance getRendertypeEyesShader() {
        return shader("rendertype_eyes");
    }

    public static ShaderInstance getRendertypeEnergySwirlShader() {
        return shader("rendertype_energy_swirl");
    }

    public static ShaderInstance getRendertypeBeaconBeamShader() {
        return shader("rendertype_beacon_beam");
    }

    public static ShaderInstance getRendertypeLightningShader() {
        return shader("rendertype_lightning");
    }

    public static ShaderInstance getRendertypeLinesShader() {
        return shader("rendertype_lines");
    }

    public static ShaderInstance getRendertypeEndPortalShader() {
        return shader("rendertype_end_portal");
    }

    public static ShaderInstance getRendertypeGuiOverlayShader() {
        return shader("rendertype_gui_overlay");
    }
}
