// Stand-in for Photon's com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleRendererSetting: how particles are shown (render mode, facing, stretch).
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting;

public class ParticleRendererSetting extends RendererSetting {
    public enum Mode {
        Billboard,
        StretchedBillboard,
        Horizontal,
        Vertical,
        VerticalBillboard,
        Model
    }

    private Mode renderMode = Mode.Billboard;
    private FacingMode facingMode = FacingMode.CAMERA;
    private boolean useGPUInstance;
    private float lengthScale = 1;
    private float velocityScale;

    public void setRenderMode(Mode renderMode) {
        this.renderMode = renderMode;
    }

    public void setFacingMode(FacingMode facingMode) {
        this.facingMode = facingMode;
    }

    public void setUseGPUInstance(boolean useGPUInstance) {
        this.useGPUInstance = useGPUInstance;
    }

    public void setLengthScale(float lengthScale) {
        this.lengthScale = lengthScale;
    }

    public void setVelocityScale(float velocityScale) {
        this.velocityScale = velocityScale;
    }
}
