// Stand-in for the host's net.minecraft.commands.arguments.coordinates.WorldCoordinates: x y z, each absolute or
// relative ("~") to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(boolean relativeX, double x, boolean relativeY, double y, boolean relativeZ, double z) implements Coordinates {
    public static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.pos.missing.double", "Expected a coordinate"));

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return new Vec3(relativeX ? at.x + x : x, relativeY ? at.y + y : y, relativeZ ? at.z + z : z);
    }

    /** Three coordinates; with centreCorrect a whole absolute x or z is moved to the block centre (+0.5). */
    public static WorldCoordinates parseDouble(StringReader reader, boolean centreCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw Vec3Argument.ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
            // A '^' local coordinate gets no special check here and fails as an unreadable number,
            // while the host's parser reports that world and local coordinates were mixed.
            rel[i] = reader.peek() == '~';
            if (rel[i]) reader.skip();
            int numberStart = reader.getCursor();
            boolean hasNumber = reader.canRead() && reader.peek() != ' ';
            double value = hasNumber ? reader.readDouble() : 0.0;
            String text = reader.getString().substring(numberStart, reader.getCursor());
            if (!rel[i] && centreCorrect && i != 1 && !text.contains(".")) value += 0.5;
            v[i] = value;
        }
        return new WorldCoordinates(rel[0], v[0], rel[1], v[1], rel[2], v[2]);
    }
}
