package net.neoforged.api.distmarker;

/** Stand-in: which side a class is for. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
