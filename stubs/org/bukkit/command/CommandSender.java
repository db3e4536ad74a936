// Paper API stand-in.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public class CommandSender implements Audience {
    private final String name;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(Component message) {
        // Stored as plain text with tags stripped, where Bukkit shows the formatted message to the
        // user.
        print(render(message));
    }

    protected String render(Component message) {
        MiniMessage miniMessage = MiniMessage.miniMessage();
        return miniMessage.stripTags(miniMessage.serialize(message));
    }

    protected void print(String text) {
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }
}
