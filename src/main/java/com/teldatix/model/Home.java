package com.teldatix.model;

/** A named faction warp point: where it is, who set it, and the lowest rank that may use it. */
public final class Home {
    private String name;
    private String dimension;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private String setBy;
    private Rank minimumRank = Rank.RECRUIT;

    Home() {}

    public Home(String name, String dimension, double x, double y, double z, float yaw, float pitch,
                String setBy) {
        this.name = name;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.setBy = setBy;
    }

    public String name() { return name; }

    /** The dimension id, for example minecraft:overworld. */
    public String dimension() { return dimension; }

    public double x() { return x; }

    public double y() { return y; }

    public double z() { return z; }

    public float yaw() { return yaw; }

    public float pitch() { return pitch; }

    /**
     * A missing rank reads as RECRUIT, so every member may use the home.
     */
    public Rank minimumRank() { return minimumRank == null ? Rank.RECRUIT : minimumRank; }
}
