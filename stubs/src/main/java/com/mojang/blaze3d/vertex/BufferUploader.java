// Stand-in for the host's com.mojang.blaze3d.vertex.BufferUploader: the stand-in client draws nothing, so a mesh is only closed.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
