package net.prinovan.lotm.item.BeyonderAbilities.Bard;

/**
 * The Lightseeker's solar oath: the same oath, which the SolarOathTickLayer completes as Praise the
 * Sun for a Bard of sequence 2 or stronger, so the user's blows against non-allies are raised and
 * purify (see BardClass.lightseekerHurt).
 */
public class PraiseTheSun extends SolarOath {

    public PraiseTheSun(Properties properties) {
        // Sequence 2, 1000 spirituality and 800 cooldown ticks, which the inherited tooltip shows
        // as 40 seconds.
        super(properties, 2, 1000, 800);
    }

    @Override
    protected String description() {
        return "Praise the sun. Once the praise is complete (faster in sunlight), your blows deal a quarter more damage and purify, and nearby allies gain strength, speed and resistance.";
    }
}
