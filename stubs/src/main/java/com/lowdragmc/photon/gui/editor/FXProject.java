// Stand-in for Photon's com.lowdragmc.photon.gui.editor.FXProject: the effect file format version.
package com.lowdragmc.photon.gui.editor;

public class FXProject {
    public static final int VERSION = 2;

    private FXProject() {
    }
}
