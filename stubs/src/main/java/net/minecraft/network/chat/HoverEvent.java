// Stand-in for Minecraft's HoverEvent (host, not rebuilt): plain data.
package net.minecraft.network.chat;

public class HoverEvent {
    public Action<?> action;
    public Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static class Action<T> {
        /**
         * Only the text action here; Minecraft also has item and entity hover actions.
         */
        public static final Action<Component> f_130831_ = new Action<>();
    }
}
