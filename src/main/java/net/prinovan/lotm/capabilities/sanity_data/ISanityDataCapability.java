package net.prinovan.lotm.capabilities.sanity_data;

/**
 * An entity's sanity and its stored maximum; SanityUtil adds the bonus and does the clamping.
 */
public interface ISanityDataCapability {
    /**
     * Read the effective range through SanityUtil rather than from these raw values.
     */
    int sanity();

    int maxSanity();

    void setSanity(int sanity);

    void setMaxSanity(int maxSanity);
}
