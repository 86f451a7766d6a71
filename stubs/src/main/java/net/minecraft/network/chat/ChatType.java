// Stand-in for Minecraft's ChatType (host, not rebuilt): plain data with a JSON codec.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;
import java.util.List;

public class ChatType {
    public static final Codec<ChatType> f_237005_ = Codec.json(t -> new Gson().toJsonTree(t));

    public String translationKey = "chat.type.text";
    public List<String> parameters = List.of("sender", "content");
    public String narrationKey = "chat.type.text.narrate";
}
