// Stand-in for Minecraft's ClickEvent (host, not rebuilt): plain data.
package net.minecraft.network.chat;

public class ClickEvent {
    public Action action;
    public String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    /**
     * Only two actions here; Minecraft also has OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND and
     * CHANGE_PAGE.
     */
    public enum Action {
        OPEN_FILE, COPY_TO_CLIPBOARD
    }
}
