package net.prinovan.lotm.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.prinovan.lotm.util.ClientData.ClientEvilAbominationData;

import org.joml.Matrix4f;

/**
 * While the evil abomination state is active for a player, their model is
 * covered in chaotic flesh: the biped re-drawn as swollen boxes with drips,
 * arms ending in bone-tipped fingers that curl and sway, and growths that
 * sprout from the surface: skulls with champing jaws, eyeballs whose pupils
 * wander, and mouths with flicking tongues.
 *
 * <p>Everything is drawn in the space of the model parts, animated with
 * sin/cos over the entity's age.</p>
 */
public class EvilAbominationPlayerLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Plain white texture — the layer recolours it per quad. */
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("lotm",
            "textures/misc/white.png");

    public EvilAbominationPlayerLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.isSpectator() || player.isInvisible()) {
            return;
        }
        if (!ClientEvilAbominationData.isActive(player.getUUID())) {
            return;
        }

        // One cutout, no-cull buffer on a white texture serves every box, so colour comes only
        // from the per-vertex RGB.
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        float t = ageInTicks;
        // Stable per-player seed so the flesh shape doesn't flicker frame to frame.
        Random random = new Random(player.getUUID().getLeastSignificantBits());

        // Head: bloated, melted skull.
        begin(poseStack, model.head);
        // Each part is drawn a little larger than the vanilla box (for example the 8-wide head as
        // 8.8) so the flesh covers the skin beneath.
        box(vc, poseStack, -4.4F, -8.4F, -4.4F, 4.4F, 0.3F, 4.4F, 20, 8, 16, light);
        // The same random instance feeds every growths call in a fixed order, so adding or
        // reordering calls reshuffles all later growths.
        growths(vc, poseStack, random, t, light, 3, -4.0F, 4.0F, -8.0F, 0.0F, 4.4F, 4.4F);
        poseStack.popPose();

        // Torso: inflated, bulging sinew.
        begin(poseStack, model.body);
        box(vc, poseStack, -4.4F, -0.3F, -2.4F, 4.4F, 12.3F, 2.4F, 18, 7, 14, light);
        drips(vc, poseStack, t, light, -4.0F, 4.0F, 12.3F, -2.0F, 2.0F, 5, 0.0F);
        growths(vc, poseStack, random, t, light, 7, -4.0F, 4.0F, 0.0F, 12.0F, 2.4F, 4.4F);
        poseStack.popPose();

        // Arms: the originals become the tumorous upper arm; three wet,
        // bone-tipped fingers grow down from the fist, each curling and
        // writhing on its own beat.
        arm(vc, poseStack, model.rightArm, random, t, light, -1.0F, 0.0F);
        // The left arm gets a 1.7 phase offset so the two hands do not sway in step.
        arm(vc, poseStack, model.leftArm, random, t, light, 1.0F, 1.7F);

        // Legs: swollen flesh.
        for (ModelPart leg : new ModelPart[] { model.rightLeg, model.leftLeg }) {
            begin(poseStack, leg);
            box(vc, poseStack, -2.4F, -0.3F, -2.4F, 2.4F, 12.3F, 2.4F, 16, 6, 12, light);
            poseStack.popPose();
        }
    }

    /** Puts the part's local space at the model's part scale (1/16). */
    private static void begin(PoseStack poseStack, ModelPart part) {
        poseStack.pushPose();
        // Follows the part's pivot and rotation so the flesh moves with the animated limb.
        part.translateAndRotate(poseStack);
        // After this, coordinates are in model pixels, 16 to a block.
        poseStack.scale(1.0F / 16.0F, 1.0F / 16.0F, 1.0F / 16.0F);
    }

    /**
     * One melted arm in part-local space: the upper arm inflated into a
     * tumour with drips, a forearm below it and a swaying hand of curling
     * fingers.
     */
    private static void arm(VertexConsumer vc, PoseStack poseStack, ModelPart part,
                            Random random, float t, int light, float centre, float phase) {
        begin(poseStack, part);
        float x0 = centre - 2.4F;
        float x1 = centre + 2.4F;
        box(vc, poseStack, x0, -2.4F, -2.4F, x1, 10.4F, 2.4F, 20, 8, 16, light);
        // Sway lies in [-1, 1], so the hand length ranges from 10 to 12.
        float sway = (float) Math.sin(t * 0.08F + phase);
        // Forearm below the upper arm; the hand's length sways with it.
        float length = 11.0F + sway;
        // The forearm overlaps the upper arm from 10.0 to 10.4 so no gap shows at the joint.
        box(vc, poseStack, centre - 2.0F, 10.0F, -2.0F, centre + 2.0F, 16.0F, 2.0F,
                24, 9, 19, light);
        // Mass of knuckles and fingers.
        poseStack.pushPose();
        poseStack.translate(centre, 16.0F, 0.0F);
        // Sway of ±1 tilts the hand by at most ±6 degrees.
        poseStack.mulPose(Axis.XP.rotationDegrees(sway * 6.0F));
        box(vc, poseStack, -1.6F, 0.0F, -1.6F, 1.6F, length - 6.0F, 1.6F, 28, 10, 22, light);
        for (int finger = 0; finger < 3; finger++) {
            // Fingers sit at x = -1.3, 0 and 1.3, relative to the hand centre.
            float fx = -1.3F + finger * 1.3F;
            float curl = (float) Math.sin(t * 0.12F + finger + phase) * 8.0F;
            poseStack.pushPose();
            // Each finger is rooted at the end of the hand box, which reaches length - 6 (4 to 6
            // pixels).
            poseStack.translate(fx, length - 6.0F, 0.0F);
            // A 15-degree base bend plus ±8 degrees of curl gives 7 to 23 degrees.
            poseStack.mulPose(Axis.XP.rotationDegrees(15.0F + curl));
            box(vc, poseStack, -0.3F, 0.0F, -0.35F, 0.3F, 4.5F, 0.35F, 222, 212, 188, light);
            poseStack.popPose();
        }
        drips(vc, poseStack, t, light, -1.4F, 1.4F, length - 6.0F, -1.2F, 1.2F, 3, phase);
        // This pops only the hand pose, so the later drips and growths sit in arm space again.
        poseStack.popPose();
        // Drips off the bottom of the upper arm.
        drips(vc, poseStack, t, light, x0 + 0.4F, x1 - 0.4F, 10.4F, -2.0F, 2.0F, 2, phase + 0.5F);
        // Growths along the arm.
        growths(vc, poseStack, random, t, light, 4, x0 + 0.5F, x1 - 0.5F, -1.0F, 10.0F, 2.4F, 2.4F);
        // Closes the push made by begin at the start of this method.
        poseStack.popPose();
    }

    /**
     * Glistening drips descending along a face: each current has its own
     * length and cycle phase and ends in a bulbous blob, so the whole body
     * seems to be sloughing off while standing still.
     */
    private static void drips(VertexConsumer vc, PoseStack poseStack, float t, int light,
                              float xMin, float xMax, float y, float zMin, float zMax,
                              int count, float phase) {
        for (int i = 0; i < count; i++) {
            // A single drip is centred; otherwise drips spread evenly from xMin to xMax, including
            // both ends.
            float along = count == 1 ? 0.5F : (float) i / (count - 1);
            float x = xMin + (xMax - xMin) * along;
            // Drips alternate between the front and back faces.
            float z = (i % 2 == 0) ? zMin : zMax;
            // Each drip loops about every 33 ticks; for a negative phase Java's % can yield a
            // negative cycle, which shortens the drip.
            float cycle = (t * 0.03F + i * 0.37F + phase) % 1.0F;
            // Length runs from 0.8 to 5.3 pixels as the cycle goes from 0 to 1.
            float length = 0.8F + cycle * 4.5F;
            box(vc, poseStack, x - 0.25F, y, z - 0.25F, x + 0.25F, y + length, z + 0.25F,
                    34, 10, 26, light);
            // Bulb at the tip.
            box(vc, poseStack, x - 0.4F, y + length - 0.3F, z - 0.4F, x + 0.4F, y + length + 0.4F, z + 0.4F,
                    34, 10, 26, light);
        }
    }

    /**
     * Organic growths bulging out of a random face (0 front, 1 back,
     * 2 right, 3 left) of the part; each is a skull, an eyeball or a
     * tongued mouth, placed and sized from the seeded random.
     */
    private static void growths(VertexConsumer vc, PoseStack poseStack, Random random, float t,
                                int light, int count, float xMin, float xMax, float yMin, float yMax,
                                float frontDepth, float sideDepth) {
        for (int i = 0; i < count; i++) {
            // Every draw comes from the seeded random in a fixed order each frame, so positions
            // stay stable; changing the number or order of draws moves every later growth.
            int face = random.nextInt(4);
            int type = random.nextInt(3);
            float phase = random.nextFloat() * 6.28F;
            float y = yMin + random.nextFloat() * (yMax - yMin);
            float across = random.nextFloat();
            poseStack.pushPose();
            switch (face) {
                case 0 -> { // front
                    poseStack.translate(xMin + across * (xMax - xMin), y, -frontDepth);
                    // Turns the growth so that its +z, the side it bulges out along, faces the
                    // front.
                    poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
                }
                case 1 -> { // back
                    poseStack.translate(xMin + across * (xMax - xMin), y, frontDepth);
                }
                case 2 -> { // right (model +x)
                    // Pushes the growth out to the side surface. With xMax = 4 and sideDepth = 4.4
                    // this gives 4.4.
                    poseStack.translate(xMax + (sideDepth - Math.abs(xMax)), y,
                            -frontDepth * 0.6F + across * frontDepth * 1.2F);
                    poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
                }
                default -> { // left (model -x)
                    poseStack.translate(xMin - (sideDepth - Math.abs(xMin)), y,
                            -frontDepth * 0.6F + across * frontDepth * 1.2F);
                    poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
                }
            }
            // Random attitude so no two growths are alike, plus a slow
            // breathing scale — living, distressed tissue.
            poseStack.mulPose(Axis.XP.rotationDegrees((random.nextFloat() - 0.5F) * 40.0F));
            // The breathing term stays within ±0.08; the random extra of up to 0.25 is drawn again
            // every frame from the reseeded sequence, so it is the same each time.
            float pulse = 0.85F + 0.08F * (float) Math.sin(t * 0.15F + phase) + random.nextFloat() * 0.25F;
            poseStack.scale(pulse, pulse, pulse);
            switch (type) {
                case 0 -> skull(vc, poseStack, t, phase, light);
                case 1 -> eyeball(vc, poseStack, t, phase, light);
                default -> tongue(vc, poseStack, t, phase, light);
            }
            poseStack.popPose();
        }
    }

    /** Bone skull on a dark stalk, with a chattering jaw and a row of teeth. */
    private static void skull(VertexConsumer vc, PoseStack poseStack, float t, float phase, int light) {
        // Stalk into the surface.
        box(vc, poseStack, -0.6F, -0.6F, -0.2F, 0.6F, 0.6F, 0.4F, 34, 10, 26, light);
        // Bone-white skull.
        box(vc, poseStack, -1.5F, -1.8F, 0.4F, 1.5F, 1.0F, 3.2F, 226, 216, 192, light);
        // Dark eye sockets.
        box(vc, poseStack, -1.1F, -0.9F, 3.15F, -0.25F, 0.1F, 3.3F, 10, 6, 8, light);
        box(vc, poseStack, 0.25F, -0.9F, 3.15F, 1.1F, 0.1F, 3.3F, 10, 6, 8, light);
        // Nasal pit.
        box(vc, poseStack, -0.2F, 0.25F, 3.15F, 0.2F, 0.8F, 3.3F, 10, 6, 8, light);
        // Jaw opening and closing, with a row of teeth.
        float jaw = 0.15F + 0.35F * (float) Math.max(0.0, Math.sin(t * 0.2F + phase));
        box(vc, poseStack, -1.1F, 1.0F + jaw, 0.8F, 1.1F, 1.7F + jaw, 3.0F, 214, 204, 180, light);
        for (int tooth = 0; tooth < 4; tooth++) {
            float tx = -0.9F + tooth * 0.55F;
            box(vc, poseStack, tx, 0.9F, 2.7F, tx + 0.3F, 1.25F, 3.0F, 240, 236, 225, light);
        }
    }

    /** A bulging, veined eyeball on a stalk whose pupil keeps wandering. */
    private static void eyeball(VertexConsumer vc, PoseStack poseStack, float t, float phase, int light) {
        // Stalk into the surface.
        box(vc, poseStack, -0.45F, -0.45F, -0.2F, 0.45F, 0.45F, 1.3F, 40, 10, 28, light);
        // White eyeball; the animated pupil drifts every which way.
        box(vc, poseStack, -1.25F, -1.25F, 1.2F, 1.25F, 1.25F, 3.7F, 236, 230, 222, light);
        // The pupil drifts at most ±0.35 by ±0.3, which keeps it on the 2.5-wide ball face.
        float lookX = (float) Math.sin(t * 0.05F + phase) * 0.35F;
        float lookY = (float) Math.cos(t * 0.04F + phase * 1.3F) * 0.3F;
        // The iris and pupil sit just outside the ball's front face at z 3.7 to avoid z-fighting.
        box(vc, poseStack, lookX - 0.65F, lookY - 0.65F, 3.65F, lookX + 0.65F, lookY + 0.65F, 3.8F, 150, 12, 14, light);
        box(vc, poseStack, lookX - 0.28F, lookY - 0.28F, 3.75F, lookX + 0.28F, lookY + 0.28F, 3.88F, 8, 4, 6, light);
        // Red veins across the ball.
        box(vc, poseStack, -1.3F, -0.08F, 1.5F, -1.2F, 0.08F, 3.3F, 170, 20, 24, light);
        box(vc, poseStack, 1.2F, -0.5F, 1.4F, 1.3F, -0.34F, 3.2F, 170, 20, 24, light);
        box(vc, poseStack, -0.3F, 1.2F, 1.6F, -0.14F, 1.3F, 3.4F, 170, 20, 24, light);
        box(vc, poseStack, 0.2F, -1.3F, 1.5F, 0.36F, -1.2F, 3.1F, 170, 20, 24, light);
        box(vc, poseStack, -1.28F, 0.5F, 2.6F, -1.18F, 1.0F, 2.72F, 170, 20, 24, light);
    }

    /**
     * Mouth with pale fangs and a two-segment tongue that flicks and sways
     * on its own rhythm.
     */
    private static void tongue(VertexConsumer vc, PoseStack poseStack, float t, float phase, int light) {
        // The bulb of the mouth itself.
        box(vc, poseStack, -1.3F, -0.9F, -0.2F, 1.3F, 0.9F, 1.0F, 22, 6, 12, light);
        // Pale fangs around the mouth.
        box(vc, poseStack, -1.0F, 0.35F, 0.8F, -0.6F, 1.5F, 1.5F, 238, 232, 220, light);
        box(vc, poseStack, 0.6F, 0.35F, 0.8F, 1.0F, 1.5F, 1.5F, 238, 232, 220, light);
        box(vc, poseStack, -1.0F, -1.5F, 0.8F, -0.6F, -0.35F, 1.5F, 238, 232, 220, light);
        box(vc, poseStack, 0.6F, -1.5F, 0.8F, 1.0F, -0.35F, 1.5F, 238, 232, 220, light);
        // Tongue base sways out of the mouth; the tip bends from its end.
        poseStack.pushPose();
        // The tongue is rooted at the mouth bulb's front face, z = 1.0.
        poseStack.translate(0.0F, 0.0F, 1.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(25.0F * (float) Math.sin(t * 0.22F + phase)));
        poseStack.mulPose(Axis.YP.rotationDegrees(15.0F * (float) Math.cos(t * 0.17F + phase)));
        box(vc, poseStack, -0.6F, -0.25F, 0.0F, 0.6F, 0.25F, 3.0F, 140, 22, 38, light);
        // The tip segment pivots from the end of the 3-long base, so it bends on top of the base's
        // sway.
        poseStack.translate(0.0F, 0.0F, 3.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(20.0F * (float) Math.sin(t * 0.3F + phase + 1.0F)));
        box(vc, poseStack, -0.45F, -0.2F, 0.0F, 0.45F, 0.2F, 2.6F, 158, 28, 44, light);
        box(vc, poseStack, -0.25F, -0.15F, 2.5F, 0.25F, 0.15F, 3.2F, 176, 34, 52, light);
        poseStack.popPose();
    }

    /** Axis-aligned lit, recoloured box; each face maps the full texture. */
    public static void box(VertexConsumer vc, PoseStack poseStack,
                           float x0, float y0, float z0, float x1, float y1, float z1,
                           int r, int g, int b, int light) {
        // The same pose supplies both the position matrix and the normal transform.
        PoseStack.Pose pose = poseStack.last();
        Matrix4f m = pose.pose();
        PoseStack.Pose n = pose;
        // bottom, top, -z, +z, -x, +x
        quad(vc, m, n, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0, r, g, b, light);
        quad(vc, m, n, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0, r, g, b, light);
        quad(vc, m, n, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1, r, g, b, light);
        quad(vc, m, n, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, r, g, b, light);
        quad(vc, m, n, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, r, g, b, light);
        quad(vc, m, n, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0, r, g, b, light);
    }

    private static void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose n,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float nx, float ny, float nz, int r, int g, int b, int light) {
        vertex(vc, m, n, ax, ay, az, 0, 0, nx, ny, nz, r, g, b, light);
        vertex(vc, m, n, bx, by, bz, 1, 0, nx, ny, nz, r, g, b, light);
        vertex(vc, m, n, cx, cy, cz, 1, 1, nx, ny, nz, r, g, b, light);
        vertex(vc, m, n, dx, dy, dz, 0, 1, nx, ny, nz, r, g, b, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose n,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz,
                               int r, int g, int b, int light) {
        vc.addVertex(m, x, y, z)
                .setColor(r, g, b, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(n, nx, ny, nz);
    }
}
