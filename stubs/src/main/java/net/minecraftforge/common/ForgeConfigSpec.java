// Stand-in for Forge 47: ForgeConfigSpec, typed config values backed by a night-config TOML file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    static {
        Config.setInsertionOrderPreserved(true);
    }

    private final List<ConfigValue<?>> values;
    private CommentedConfig config = CommentedConfig.inMemory();

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    public void save() {
        if (config instanceof CommentedFileConfig file) file.save();
    }

    /** Reads the file, keeps valid values, writes defaults for missing or invalid ones; returns true if it wrote any. */
    public boolean hostLoad(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        fileConfig.load();
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            Object current = fileConfig.get(v.path);
            if (current == null || !v.validator.test(current)) {
                fileConfig.set(v.path, v.defaultValue);
                changed = true;
            }
            if (v.comment != null) fileConfig.setComment(v.path, v.comment);
        }
        config = fileConfig;
        if (changed) fileConfig.save();
        return changed;
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, defaultValue.getClass()::isInstance));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, o -> o instanceof Number n && n.intValue() >= min && n.intValue() <= max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), defaultValue, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }

        /**
         * Keeps the whole name as one path element, while Forge's builder splits a dotted name
         * such as "a.b" into nested sections. Here that name stays a single key.
         */
        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return p;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /** The loaded value; before the file is loaded (or if the spec is unbuilt), the default. */
        @Override
        public T get() {
            // Falls back to the default when the spec is not built, while Forge's get fails a null
            // check on the spec.
            Object raw = spec == null ? null : spec.config.get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
