/*
 * Plain message holding a command type, name, time and data string. The two-argument constructor
 * leaves time at 0 and data null.
 */
package com.galleza.data;

public class RemoteCommand {
    public String type;
    public String name;
    public long time;
    public String data;

    public RemoteCommand() { }

    public RemoteCommand(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
