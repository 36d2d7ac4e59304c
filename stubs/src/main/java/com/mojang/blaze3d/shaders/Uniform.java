package com.mojang.blaze3d.shaders;

/** Stand-in: a shader uniform that keeps the values last set. */
public class Uniform {
    private final String name;
    private float[] values = new float[0];

    public Uniform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void set(float... newValues) {
        values = newValues.clone();
    }

    public void set(int value) {
        values = new float[] {value};
    }

    public float[] values() {
        return values;
    }
}
