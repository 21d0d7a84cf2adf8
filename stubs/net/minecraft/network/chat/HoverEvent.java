// Stand-in for the host's net.minecraft.network.chat.HoverEvent: what hovering a chat text shows.
package net.minecraft.network.chat;

public class HoverEvent {
    private final Action action;
    private final Object value;

    public HoverEvent(Action action, Object value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    /** For SHOW_TEXT, the Component shown. */
    public Object getValue() {
        return value;
    }

    public enum Action {
        SHOW_TEXT
    }
}
