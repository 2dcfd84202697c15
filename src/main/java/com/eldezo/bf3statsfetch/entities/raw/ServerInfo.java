/*
 * Adds the current map, mode, player counts, network address, settings and offered maps to the
 * basic server fields; holds data only.
 */
package com.eldezo.bf3statsfetch.entities.raw;

public class ServerInfo extends Server {
    public String battlelog;
    public String ip;
    public String map_image;
    public String map_name;
    public ServerMap[] maps;
    public String mode;
    public String mode_name;
    public boolean online;
    public boolean pb;
    public int players;
    public int port;
    public String preset;
    public boolean pw;
    public String region;
    public ServerSettings settings;
    public int slots;
}
