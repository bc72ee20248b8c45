// Stand-in for a Photon runtime value: a running effect's own copy of one setting, changed while it runs.
package com.lowdragmc.photon.client.gameobject;

public class RuntimeValue<T> {
    private T value;

    public RuntimeValue(T value) {
        this.value = value;
    }

    public void set(T value) {
        this.value = value;
    }
}
