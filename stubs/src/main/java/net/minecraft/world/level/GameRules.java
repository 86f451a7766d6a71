// Stand-in for Minecraft's GameRules (host, not rebuilt): registered rule types and per-server values.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    /**
     * Each call makes a new Key, so a repeated id adds a second entry, whereas Minecraft throws on
     * a duplicate registration.
     */
    public static <T extends Value<T>> Key<T> register(String id, Category category, Type<T> type) {
        Key<T> key = new Key<>(id, category);
        TYPES.put(key, type);
        return key;
    }

    /**
     * Visits rules in registration order and calls only m_6889_; Minecraft sorts them by id and
     * also dispatches to per-type visits.
     */
    @SuppressWarnings("unchecked")
    public static void m_46164_(GameRuleTypeVisitor visitor) {
        TYPES.forEach((key, type) -> visitor.m_6889_((Key) key, (Type) type));
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> TYPES.get(k).m_46352_());
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public interface GameRuleTypeVisitor {
        default <T extends Value<T>> void m_6889_(Key<T> key, Type<T> type) {
        }
    }

    public static final class Key<T extends Value<T>> {
        public final String id;
        public final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String m_46328_() {
            return id;
        }

        public String m_46331_() {
            return "gamerule." + id;
        }

        public Category m_46332_() {
            return category;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        public Supplier<T> factory;

        public Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public T m_46352_() {
            return factory.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String m_5831_();

        @Override
        public String toString() {
            return m_5831_();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        public boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean m_46223_() {
            return value;
        }

        @Override
        public String m_5831_() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        public int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public int m_46288_() {
            return value;
        }

        @Override
        public String m_5831_() {
            return Integer.toString(value);
        }
    }
}
