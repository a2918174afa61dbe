// Stand-in for the Bukkit API (1.21.1): whoever sends commands (a class where the real API has an
// interface). It keeps the messages it receives; an operator (and the console) has every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String name;
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public void sendMessage(String message) { messages.add(message); }

    public boolean hasPermission(String permission) { return op; }

    public boolean isOp() { return op; }

    public void setOp(boolean value) { op = value; }
}
