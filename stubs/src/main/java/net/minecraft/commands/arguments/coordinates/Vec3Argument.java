package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Stand-in: x y z, each absolute or relative (~) to the source; whole x and z land on block centres. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public record Coordinates(double[] values, boolean[] relative) {
        public Vec3 resolve(Vec3 origin) {
            double[] base = {origin.x, origin.y, origin.z};
            double[] out = new double[3];
            for (int axis = 0; axis < 3; axis++) {
                out[axis] = relative[axis] ? base[axis] + values[axis] : values[axis];
            }
            return new Vec3(out[0], out[1], out[2]);
        }
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().getPosition());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader);
                }
                reader.skip();
            }
            // Only ~ is read here, whereas the game's argument also takes ^ local coordinates,
            // which this stub does not accept.
            relative[axis] = reader.canRead() && reader.peek() == '~';
            if (relative[axis]) {
                reader.skip();
            }
            boolean hasNumber = reader.canRead() && reader.peek() != ' ';
            int start = reader.getCursor();
            values[axis] = hasNumber ? reader.readDouble() : 0.0;
            boolean whole = hasNumber && !reader.getString().substring(start, reader.getCursor()).contains(".");
            if (!relative[axis] && axis != 1 && whole) {
                values[axis] += 0.5;
            }
        }
        return new Coordinates(values, relative);
    }
}
