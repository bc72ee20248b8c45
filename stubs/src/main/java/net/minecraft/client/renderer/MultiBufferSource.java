// Stand-in for the host's net.minecraft.client.renderer.MultiBufferSource: hands out a vertex consumer per
// render type. BufferSource keeps one BufferBuilder per type until endBatch, which builds it and passes the
// mesh to its render type (which draws nothing).
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();
        private RenderType lastSharedType;

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return startedBuilders.computeIfAbsent(renderType, t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endLastBatch() {
            if (lastSharedType != null) endBatch(lastSharedType);
            lastSharedType = null;
        }

        public void endBatch() {
            endLastBatch();
            for (RenderType type : java.util.List.copyOf(startedBuilders.keySet())) endBatch(type);
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder == null) return;
            MeshData mesh = builder.build();
            if (mesh != null) renderType.draw(mesh);
        }
    }
}
