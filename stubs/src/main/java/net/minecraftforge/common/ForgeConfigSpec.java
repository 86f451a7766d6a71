// Stand-in for Forge's ForgeConfigSpec (host, not rebuilt): keeps each value's path, default, check and comment; loads TOML with night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    public List<ConfigValue<?>> values;
    public Map<List<String>, String> sectionComments;

    public ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Stand-in host API: reads the file (writing it with defaults and comments when absent); missing or invalid values take their default. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean fresh = !Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            if (!fresh) config.load();
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                // Defaults and comments are written only when the file is new: a missing or
                // invalid entry in an existing file is read as its default but never written back,
                // whereas Forge corrects such entries and saves the file.
                value.set(raw == null ? null : value.reader.apply(raw));
                if (fresh) {
                    config.set(value.path, value.get());
                    if (value.comment != null) config.setComment(value.path, value.comment);
                }
            }
            if (fresh) {
                sectionComments.forEach(config::setComment);
                config.save();
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String section) {
            current.add(section);
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            // Popping with nothing pushed throws IndexOutOfBoundsException here, while Forge
            // throws IllegalArgumentException.
            current.remove(current.size() - 1);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            // The path string stays one key as written, so "a.b" names a single key containing a
            // dot, whereas Forge splits it on dots into nested sections.
            return add(new ConfigValue<>(path(List.of(path)), () -> defaultValue, comment,
                    raw -> defaultValue.getClass().isInstance(raw) ? (T) raw : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(List.of(path)), () -> defaultValue, comment,
                    raw -> raw instanceof Boolean b ? b : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            String text = (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
            return add(new IntValue(path(List.of(path)), () -> defaultValue, text,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(path), defaultSupplier, comment,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? (List<? extends T>) List.copyOf(list) : null));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }

        private List<String> path(List<String> key) {
            List<String> full = new ArrayList<>(current);
            full.addAll(key);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        public List<String> path;
        public Supplier<T> defaultSupplier;
        public String comment;
        public Function<Object, T> reader;
        private volatile T value;

        public ConfigValue(List<String> path, Supplier<T> defaultSupplier, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
            this.reader = reader;
        }

        public T get() {
            T loaded = value;
            return loaded != null ? loaded : defaultSupplier.get();
        }

        @SuppressWarnings("unchecked")
        void set(Object loaded) {
            value = (T) loaded;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        public BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier, String comment, Function<Object, Boolean> reader) {
            super(path, defaultSupplier, comment, reader);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        public IntValue(List<String> path, Supplier<Integer> defaultSupplier, String comment, Function<Object, Integer> reader) {
            super(path, defaultSupplier, comment, reader);
        }
    }
}
