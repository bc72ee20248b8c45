// Stand-in for the host's net.minecraft.commands.arguments.coordinates.Vec3Argument: a position argument
// ("x y z" with "~" relative parts, or "^ ^ ^" local offsets).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)"));
    public static final SimpleCommandExceptionType ERROR_MIXED_TYPE = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.pos.mixed", "Cannot mix world & local coordinates (everything must either use ^ or not)"));

    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') return parseLocal(reader);
        return WorldCoordinates.parseDouble(reader, centerCorrect);
    }

    private static Coordinates parseLocal(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            // If the input runs out where a coordinate should be, this stub gives the mixed-type
            // error; the game reports that a number was expected.
            if (!reader.canRead() || reader.peek() != '^') {
                reader.setCursor(start);
                throw ERROR_MIXED_TYPE.createWithContext(reader);
            }
            reader.skip();
            v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
        }
        return new LocalCoordinates(v[0], v[1], v[2]);
    }
}
