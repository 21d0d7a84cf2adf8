// Stand-in for the host's net.minecraft.network.chat.Component: a chat text with a style and child texts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** Plain text of this component followed by that of its siblings. */
    String getString();

    /** A deep copy that can be restyled without touching this one. */
    MutableComponent copy();
}
