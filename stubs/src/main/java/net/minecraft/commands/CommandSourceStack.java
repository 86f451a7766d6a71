// Stand-in for Minecraft's CommandSourceStack (host, not rebuilt): who runs a command, and where its messages go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    public MinecraftServer server;
    public int permissionLevel;
    @Nullable
    public ServerPlayer player;
    public Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, int permissionLevel, @Nullable ServerPlayer player, Consumer<String> output) {
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.player = player;
        this.output = output;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        // The broadcast flag is ignored here; Minecraft can also relay the message to operators
        // when it is set.
        output.accept(message.get().getString());
    }

    public void m_81352_(Component message) {
        output.accept(message.getString());
    }

    @Nullable
    public ServerPlayer m_230896_() {
        return player;
    }
}
