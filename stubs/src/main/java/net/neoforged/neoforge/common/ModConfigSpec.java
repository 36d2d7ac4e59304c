package net.neoforged.neoforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

/**
 * Stand-in: a config's keys, defaults, ranges and comments. load() reads the TOML file with
 * night-config, puts back the default of any missing, unreadable or out-of-range value, and
 * writes the file when it had to correct it.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * NeoForge's spec has no such method; its config tracker reads the file and passes it to the
     * spec.
     */
    public void load(Path file) throws java.io.IOException {
        Files.createDirectories(file.getParent());
        boolean existed = Files.exists(file);
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        loaded.load();
        boolean corrected = !existed;
        for (ConfigValue<?> value : values) {
            Object raw = loaded.get(value.path);
            // An out-of-range number gets its default here, whereas NeoForge clamps it to the
            // nearer bound of its range.
            if (raw == null || !value.valid.test(raw)) {
                loaded.set(value.path, value.storedDefault());
                corrected = true;
            }
            loaded.setComment(value.path, value.comment);
        }
        config = loaded;
        if (corrected) {
            save();
        }
    }

    public void save() {
        config.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), comment, defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(name), comment + "\n Range: " + min + " ~ " + max, defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(name), comment + "\n Range: " + min + " ~ " + max, defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(pathOf(name), comment + "\n Allowed Values: " + String.join(", ",
                    java.util.Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toList()), defaultValue));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> valid;
        private final Function<Object, T> read;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> valid, Function<Object, T> read) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.valid = valid;
            this.read = read;
        }

        protected Object stored(T value) {
            return value;
        }

        Object storedDefault() {
            return stored(defaultValue);
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return read.apply(spec.config.get(path));
        }

        public void set(T value) {
            spec.config.set(path, stored(value));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean, raw -> (Boolean) raw);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue,
                    raw -> raw instanceof Number number && number.doubleValue() == number.longValue() && number.longValue() >= min && number.longValue() <= max,
                    raw -> ((Number) raw).intValue());
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue,
                    raw -> raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max,
                    raw -> ((Number) raw).doubleValue());
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(List<String> path, String comment, T defaultValue) {
            super(path, comment, defaultValue,
                    raw -> java.util.Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(constant -> constant.name().equalsIgnoreCase(String.valueOf(raw))),
                    raw -> Enum.valueOf(defaultValue.getDeclaringClass(), String.valueOf(raw).toUpperCase(Locale.ROOT)));
        }

        @Override
        protected Object stored(T value) {
            return value.name();
        }
    }
}
