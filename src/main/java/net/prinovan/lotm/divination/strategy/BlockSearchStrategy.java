/*
 * Searches for a block type named by the query key by sweeping a square prism of sample points
 * forward from a fixed anchor along the owner's look direction, layer by layer. As the scan
 * deepens, it streams an outline of the prism to the owner's client. The first step call freezes
 * the direction, basis vectors, anchor, prism width and depth in fields, so one instance serves
 * one task. Each later call resolves the block and the owner again, redraws the outline at most
 * once per game tick, and checks the block the owner is looking at within 8 blocks. It then
 * resumes the sweep where the indices left off. The number of layers that may be scanned grows
 * with elapsed game time, at a rate set by the owner's divination skill.
 */
package net.prinovan.lotm.divination.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.divination.DivinationConfig;
import net.prinovan.lotm.divination.task.DivinationSearchTask;
import net.prinovan.lotm.divination.task.DivinationTaskManager;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.DivinationPathUpdateS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class BlockSearchStrategy implements SearchStrategy {
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);
    /**
     * Distance along the look direction from the anchor to the prism's near face; layer n is
     * sampled at this offset plus n.
     */
    private static final double PRISM_START_OFFSET = 1.0;

    private Vec3 initialLookDir;
    private Vec3 rightDir;
    private Vec3 upDir;
    private Vec3 startAnchor;
    /**
     * Set once ensureInitialization has frozen the scan frame; every later call reuses that frame.
     */
    private boolean capturedLook = false;
    /**
     * Latched when a sample lands in an unloaded chunk; after that no call sweeps further, though
     * the look check still runs.
     */
    private boolean chunkLimitHit = false;

    /**
     * Throttle state for the outline: the tick last drawn, the eased depth, and the layer, depth
     * and tick of the last packet sent.
     */
    private long lastProjectionTick = Long.MIN_VALUE;
    private long searchStartTick = Long.MIN_VALUE;
    private double smoothedDepth = 0.0;
    private double lastProjectionDepth = -1.0;
    private long lastProjectionSendTick = Long.MIN_VALUE;
    private int lastProjectionLayer = -1;

    private double maxDistance;
    private int squareSide;
    /**
     * Equals (squareSide - 1) / 2 and is subtracted from both indices so samples centre on the
     * look axis: side 3 gives offsets -1, 0, 1.
     */
    private double squareOffsetCenter;
    private int maxStepCount;
    /**
     * Sweep cursor: scanStep is the layer, while lateralIndex and verticalIndex walk the square
     * within it through advanceIndices.
     */
    private int scanStep;
    private int lateralIndex;
    private int verticalIndex;
    private int squareArea = 1;
    private static final int PRISM_EDGE_COLOR = 0xFF3333;

    @Override
    public SearchStepResult step(ServerLevel level, DivinationSearchTask task, int stepBudget) {
        if (stepBudget <= 0) {
            return new SearchStepResult(0, null);
        }

        String key = task.query.targetKey();
        net.minecraft.resources.ResourceLocation rl = null;
        net.minecraft.world.level.block.Block target = null;

        // The key is tried as a full resource id, then as a path under the minecraft namespace,
        // then matched case-insensitively against every registered block's path; parse exceptions
        // are swallowed so the next form gets a turn.
        try { rl = net.minecraft.resources.ResourceLocation.parse(key); target = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(rl).orElse(null); } catch (Exception ignore) {}
        if (target == null) {
            try { rl = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", key); target = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(rl).orElse(null); } catch (Exception ignore) {}
        }
        if (target == null) {
            for (net.minecraft.world.level.block.Block b : net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
                net.minecraft.resources.ResourceLocation k = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b);
                if (k != null && k.getPath().equalsIgnoreCase(key)) {
                    target = b;
                    break;
                }
            }
        }
        // An unknown key ends the call with no steps spent.
        if (target == null) {
            return new SearchStepResult(0, null);
        }

        UUID ownerId = task.ownerId;
        // The owner is looked up among online players only.
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            return new SearchStepResult(0, null);
        }

        ensureInitialization(level, owner, task);
        // The outline is drawn before this call scans, so it reflects progress up to the previous
        // call.
        showProjection(level, owner, task);

        int consumed = 0;

        try {
            // A target block that the owner looks at within 8 blocks wins at once for a cost of
            // one step, independent of the sweep; any exception from the pick is ignored.
            net.minecraft.world.phys.HitResult hitResult = owner.pick(8.0, 1.0f, false);
            if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK && hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit) {
                BlockPos hitPos = blockHit.getBlockPos();
                net.minecraft.world.level.block.state.BlockState hitState = level.getBlockState(hitPos);
                if (hitState != null && hitState.getBlock() == target) {
                    return new SearchStepResult(1, hitPos);
                }
            }
        } catch (Throwable ignored) {}

        if (chunkLimitHit) {
            return new SearchStepResult(consumed, null);
        }

        int layerLimit = computeLayerLimit(level, owner);

        // Three bounds apply: the budget, the prism depth, and the time-based layer cap. Layers
        // not yet allowed wait for later calls.
        while (consumed < stepBudget && scanStep <= maxStepCount && scanStep < layerLimit) {
            Vec3 baseCenter = startAnchor.add(initialLookDir.scale(PRISM_START_OFFSET + scanStep));
            double lateralOffset = lateralIndex - squareOffsetCenter;
            double verticalOffset = verticalIndex - squareOffsetCenter;
            Vec3 sampleVec = baseCenter
                    .add(rightDir.scale(lateralOffset))
                    .add(upDir.scale(verticalOffset));

            BlockPos pos = new BlockPos(Mth.floor(sampleVec.x), Mth.floor(sampleVec.y), Mth.floor(sampleVec.z));
            // An unloaded chunk stops this sweep and, through the latch, every later one.
            if (!level.hasChunkAt(pos)) {
                chunkLimitHit = true;
                break;
            }

            // Samples outside build height, or whose projection on the look axis falls outside 0.5
            // to maxDistance + 0.5, are skipped without spending budget.
            if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) {
                advanceIndices();
                continue;
            }

            double forwardDistance = sampleVec.subtract(startAnchor).dot(initialLookDir);
            if (forwardDistance < 0.5 || forwardDistance > maxDistance + 0.5) {
                advanceIndices();
                continue;
            }

            // Only samples that actually read a block state count against the budget.
            consumed++;

            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (state != null && state.getBlock() == target) {
                // The cursor advances before returning, so a later call resumes past the found
                // position.
                advanceIndices();
                return new SearchStepResult(consumed, pos);
            }

            advanceIndices();
        }

        return new SearchStepResult(consumed, null);
    }

    private void ensureInitialization(ServerLevel level, ServerPlayer owner, DivinationSearchTask task) {
        if (capturedLook) {
            return;
        }
        // The look direction falls back from the task's captured vector to the owner's current
        // view, then to +Z. Non-finite or near-zero vectors are rejected at each stage.
        Vec3 look = task.initialLookDir;
        if (look == null || !Double.isFinite(look.lengthSqr()) || look.lengthSqr() < 1.0e-4) {
            look = owner.getViewVector(1.0f);
        }
        if (look == null || !Double.isFinite(look.lengthSqr()) || look.lengthSqr() < 1.0e-4) {
            look = new Vec3(0.0, 0.0, 1.0);
        }

        initialLookDir = look.normalize();

        Vec3 referenceUp = WORLD_UP;
        double alignment = Math.abs(initialLookDir.dot(referenceUp));
        // When looking almost straight up or down (|cos| > 0.975), the cross product with world up
        // would be near zero, so +Z becomes the reference.
        if (alignment > 0.975) {
            referenceUp = new Vec3(0.0, 0.0, 1.0);
        }

        rightDir = initialLookDir.cross(referenceUp);
        if (!Double.isFinite(rightDir.lengthSqr()) || rightDir.lengthSqr() < 1.0e-4) {
            rightDir = initialLookDir.cross(new Vec3(1.0, 0.0, 0.0));
        }
        if (!Double.isFinite(rightDir.lengthSqr()) || rightDir.lengthSqr() < 1.0e-4) {
            rightDir = new Vec3(1.0, 0.0, 0.0);
        }
        rightDir = rightDir.normalize();

        // right × look gives an up vector perpendicular to both, so right, up and look form an
        // orthonormal frame for placing samples.
        upDir = rightDir.cross(initialLookDir);
        if (!Double.isFinite(upDir.lengthSqr()) || upDir.lengthSqr() < 1.0e-4) {
            upDir = WORLD_UP;
        }
        upDir = upDir.normalize();

        Vec3 anchor = task.anchorPos;
        if (anchor == null || !Double.isFinite(anchor.lengthSqr())) {
            anchor = owner.position();
        }
        // The anchor is lifted by half the owner's bounding-box height.
        startAnchor = anchor.add(0.0, owner.getBbHeight() * 0.5, 0.0);

        float divination = BeyonderUtil.getDivination(owner);
        // The prism side is ceil(divination / 2.5) and at least 1, so divination 6 gives 3. A
        // per-player override is clamped into 1 up to that maximum.
        int maxSquare = Math.max(1, Mth.ceil(divination / 2.5f));
        OptionalInt override = DivinationTaskManager.get().getScanBoxOverride(owner.getUUID());
        int chosenSquare = override.isPresent() ? Mth.clamp(override.getAsInt(), 1, maxSquare) : maxSquare;

        squareSide = Math.max(1, chosenSquare);
        squareOffsetCenter = (squareSide - 1) * 0.5;

        // Reach is 10·div^1.25, capped by the query radius and kept at least the start offset.
        // Divination 4 gives about 56.6, so with radius 32, maxDistance is 32 and maxStepCount is
        // 31.
        double skillRadius = 10.0 * Math.pow(Math.max(0.0f, divination), 1.25);
        double cappedDistance = Math.min(task.query.radius(), skillRadius);
        maxDistance = Math.max(PRISM_START_OFFSET, cappedDistance);
        maxStepCount = Math.max(0, (int) Math.floor(maxDistance - PRISM_START_OFFSET));

        // Resets the cursor and the projection state so both the sweep and the outline start from
        // the near face.
        scanStep = 0;
        lateralIndex = 0;
        verticalIndex = 0;
        chunkLimitHit = false;
        squareArea = Math.max(1, squareSide * squareSide);
        searchStartTick = level.getGameTime();
        smoothedDepth = 0.0;
        lastProjectionDepth = -1.0;
        lastProjectionLayer = -1;
        lastProjectionSendTick = Long.MIN_VALUE;

        capturedLook = true;
    }

    private void showProjection(ServerLevel level, ServerPlayer owner, DivinationSearchTask task) {
        if (maxDistance < PRISM_START_OFFSET) {
            return;
        }

        long tickNow = level.getGameTime();
        // At most one outline is drawn per game tick, even when step runs several times in that
        // tick.
        if (tickNow == lastProjectionTick) {
            return;
        }
        lastProjectionTick = tickNow;

        // Half the prism width: side 3 gives 1.5, so the outline encloses the outer samples' full
        // blocks.
        double halfExtent = squareOffsetCenter + 0.5;
        Vec3 rightSpan = rightDir.scale(halfExtent);
        Vec3 upSpan = upDir.scale(halfExtent);

        Vec3 nearCenter = startAnchor.add(initialLookDir.scale(PRISM_START_OFFSET));
        double sampledDepth = currentScanDepth();
        // Each drawn tick, the depth eases 35% of the way toward the scan's actual depth, so the
        // far face slides rather than jumps.
        smoothedDepth = Mth.lerp(0.35, smoothedDepth, sampledDepth);
        double depth = Mth.clamp(smoothedDepth, 0.0, Math.max(0.0, maxDistance - PRISM_START_OFFSET));
        int currentLayer = scanStep;

        // On an unchanged layer, a depth change under 0.1 within 2 ticks of the last send is not
        // resent.
        if (lastProjectionLayer == currentLayer) {
            double delta = Math.abs(depth - lastProjectionDepth);
            if (delta < 0.1 && tickNow - lastProjectionSendTick <= 2) {
                return;
            }
        }

        // The far face sits at the eased depth past the near face, kept between the near face and
        // maxDistance.
        double farDistance = Math.max(PRISM_START_OFFSET, Math.min(maxDistance, PRISM_START_OFFSET + depth));
        Vec3 farCenter = startAnchor.add(initialLookDir.scale(farDistance));

        // Corners follow the same order on both faces, so index i on the near face pairs with
        // index i on the far face for the edge ribbons.
        Vec3[] nearCorners = new Vec3[]{
            nearCenter.add(rightSpan).add(upSpan),
            nearCenter.add(rightSpan).subtract(upSpan),
            nearCenter.subtract(rightSpan).subtract(upSpan),
            nearCenter.subtract(rightSpan).add(upSpan)
        };
        Vec3[] farCorners = new Vec3[]{
            farCenter.add(rightSpan).add(upSpan),
            farCenter.add(rightSpan).subtract(upSpan),
            farCenter.subtract(rightSpan).subtract(upSpan),
            farCenter.subtract(rightSpan).add(upSpan)
        };

        dispatchPrismRibbons(owner, task, nearCorners, farCorners, nearCenter, farCenter);
        lastProjectionDepth = depth;
        lastProjectionLayer = currentLayer;
        lastProjectionSendTick = tickNow;
    }

    private void dispatchPrismRibbons(ServerPlayer owner,
                                      DivinationSearchTask task,
                                      Vec3[] nearCorners,
                                      Vec3[] farCorners,
                                      Vec3 nearCenter,
                                      Vec3 farCenter) {
        // Opacity rises with skill from 0.35 at zero to 0.7 at the maximum level, held within 0.2
        // to 0.8.
        float divination = BeyonderUtil.getDivination(owner);
        float max = Math.max(1.0f, net.prinovan.lotm.divination.DivinationConfig.MAX_DIVINATION_LEVEL);
        float skillFactor = Mth.clamp(divination / max, 0.0f, 1.0f);
        float baseAlpha = Mth.clamp(0.35f + skillFactor * 0.35f, 0.2f, 0.8f);
        float thickness = 0.55f;
        int ttl = 5;

        // Seven ribbons use offsets 0 to 6: the near square, the far square, four edges joining
        // matching corners, and a fainter square midway. Each offset derives its own id, which
        // stays the same across redraws.
        sendPolyline(owner, task, 0, loopCorners(nearCorners), ttl, baseAlpha, skillFactor, thickness);
        sendPolyline(owner, task, 1, loopCorners(farCorners), ttl, baseAlpha, skillFactor, thickness);

        for (int i = 0; i < 4; i++) {
            sendPolyline(owner, task, 2 + i, java.util.Arrays.asList(nearCorners[i], farCorners[i]), ttl, baseAlpha, skillFactor, thickness * 0.85f);
        }

        // The mid square is the near square translated to the midpoint between the two face
        // centres.
        Vec3 midCenter = nearCenter.add(farCenter).scale(0.5);
        Vec3[] midCorners = new Vec3[]{
            midCenter.add(nearCorners[0].subtract(nearCenter)),
            midCenter.add(nearCorners[1].subtract(nearCenter)),
            midCenter.add(nearCorners[2].subtract(nearCenter)),
            midCenter.add(nearCorners[3].subtract(nearCenter))
        };
        sendPolyline(owner, task, 6, loopCorners(midCorners), ttl, baseAlpha * 0.8f, skillFactor, thickness * 0.75f);
    }

    private void sendPolyline(ServerPlayer owner,
                              DivinationSearchTask task,
                              int offset,
                              List<Vec3> points,
                              int ttl,
                              float alpha,
                              float skillFactor,
                              float thickness) {
        // Fewer than two points sends nothing.
        if (points.size() < 2) {
            return;
        }
        UUID id = derivePrismId(task.taskId, offset);

        double normalizedSkill = Mth.clamp(skillFactor, 0.0f, 1.0f);
        double baseRandomness = DivinationConfig.getRandomnessMagnitude(normalizedSkill);
        double baseSway = DivinationConfig.getSwayMagnitude(normalizedSkill);
        // Config randomness and sway are scaled down, floored at 0 and capped at 0.02 and 0.015.
        double randomnessScale = Math.min(0.02, Math.max(0.0, baseRandomness * 0.05));
        double noiseMagnitude = Math.min(0.015, Math.max(0.0, baseSway * 0.03));
        // The seed mixes the ribbon id with the task id, so each ribbon of a task gets its own
        // seed, fixed across redraws.
        long noiseSeed = id.getLeastSignificantBits() ^ task.taskId.getMostSignificantBits();

        DivinationPathUpdateS2C packet = new DivinationPathUpdateS2C(
                id,
                task.taskId,
                PRISM_EDGE_COLOR,
                points,
                ttl,
                alpha,
                skillFactor,
                thickness,
                noiseMagnitude,
                noiseSeed,
                randomnessScale
        );
        LOTMNetworkHandler.sendToPlayer(packet, owner);
    }

    /**
     * Appends the first corner again to close the loop, so four corners become five points.
     */
    private List<Vec3> loopCorners(Vec3[] corners) {
        ArrayList<Vec3> pts = new ArrayList<>(corners.length + 1);
        for (Vec3 corner : corners) {
            pts.add(corner);
        }
        pts.add(corners[0]);
        return pts;
    }

    /**
     * Deterministic: the same task id and offset always give the same UUID, and different offsets
     * change the low bits through a multiplied salt.
     */
    private UUID derivePrismId(UUID base, int offset) {
        long salt = 0x9E3779B97F4A7C15L * (offset + 1);
        long msb = base.getMostSignificantBits() ^ 0xC53DFE2D71A4E5B1L;
        long lsb = base.getLeastSignificantBits() ^ salt;
        return new UUID(msb, lsb);
    }

    /**
     * Odometer order: vertical changes fastest, then lateral, then layer. Side 2 visits (0,0),
     * (0,1), (1,0), (1,1) before moving on to the next layer.
     */
    private void advanceIndices() {
        verticalIndex++;
        if (verticalIndex >= squareSide) {
            verticalIndex = 0;
            lateralIndex++;
            if (lateralIndex >= squareSide) {
                lateralIndex = 0;
                scanStep++;
            }
        }
    }

    /**
     * Allows floor(elapsed seconds · rate) + 1 layers, clamped to 1 up to maxStepCount, with 20
     * game ticks per second. The rate is lerped between the configured min and max layers per
     * second by normalized skill. Full skill, or a non-positive max rate, returns maxStepCount at
     * once. With rate 4 after 30 ticks: 1.5 s · 4 = 6, so the cap is 7.
     */
    private int computeLayerLimit(ServerLevel level, ServerPlayer owner) {
        if (maxStepCount <= 0) {
            return 1;
        }
        if (searchStartTick == Long.MIN_VALUE) {
            searchStartTick = level.getGameTime();
        }

        float divination = BeyonderUtil.getDivination(owner);
        float max = Math.max(1.0f, DivinationConfig.MAX_DIVINATION_LEVEL);
        float normalized = Mth.clamp(divination / max, 0.0f, 1.0f);

        if (normalized >= 0.999f || DivinationConfig.BLOCK_PRISM_MAX_LAYERS_PER_SECOND <= 0.0) {
            return maxStepCount;
        }

        double minRate = Math.max(1.0, DivinationConfig.BLOCK_PRISM_MIN_LAYERS_PER_SECOND);
        double maxRate = Math.max(minRate, DivinationConfig.BLOCK_PRISM_MAX_LAYERS_PER_SECOND);
        double rate = Mth.lerp(normalized, minRate, maxRate);

        long elapsedTicks = Math.max(0L, level.getGameTime() - searchStartTick);
        double elapsedSeconds = elapsedTicks / 20.0;
        double allowedLayers = elapsedSeconds * rate;
        int cap = (int) Math.floor(allowedLayers) + 1;  // +1 for initial layer
        return Mth.clamp(cap, 1, maxStepCount);
    }

    /**
     * Gives a fractional layer count: the finished layers plus the visited fraction of the current
     * square. Side 3 at lateral 1 and vertical 1 after 2 layers gives 2 + 4/9 ≈ 2.44, clamped to
     * the prism depth.
     */
    private double currentScanDepth() {
        if (maxStepCount <= 0) {
            return 0.0;
        }
        double processed = scanStep;
        if (squareArea > 0) {
            double perLayer = squareArea;
            double samplesDone = lateralIndex * squareSide + verticalIndex;
            processed += Mth.clamp(samplesDone / Math.max(1.0, perLayer), 0.0, 1.0);
        }
        double maxDepth = maxDistance - PRISM_START_OFFSET;
        return Mth.clamp(processed, 0.0, Math.max(0.0, maxDepth));
    }
}
