// Stand-in for the host's net.minecraft.data.DataGenerator: runs data providers into an output folder.
package net.minecraft.data;

import java.nio.file.Path;

public class DataGenerator {
    private final PackOutput packOutput;

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }
}
