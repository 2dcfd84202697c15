/*
 * Holds a server's settings as thirteen boolean flags and seven integer values under short coded
 * names, with no behavior of its own.
 */
package com.eldezo.bf3statsfetch.entities.raw;

import com.eldezo.bf3statsfetch.entities.raw.toplevel.DataEntity;

public class ServerSettings implements DataEntity {
    public boolean agjo;
    public boolean osls;
    public boolean v3ca;
    public boolean v3sp;
    public boolean vaba;
    public int vbdm;
    public boolean vffi;
    public boolean vhud;
    public boolean vkca;
    public boolean vmin;
    public boolean vmsp;
    public int vnit;
    public boolean vnta;
    public int vpmd;
    public int vprt;
    public boolean vrhe;
    public int vshe;
    public int vtkc;
    public int vtkk;
    public boolean vvsa;
}
