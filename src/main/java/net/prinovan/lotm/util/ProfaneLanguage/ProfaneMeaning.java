package net.prinovan.lotm.util.ProfaneLanguage;

/**
 * The correspondences a remembered declaration can speak to. The Profane Language twists each
 * one its own way (see {@link ProfaneUtterances#describe}).
 */
public enum ProfaneMeaning {
    /** What the speaker claims to be ("I am weak", "I am strong", a shape they wear). */
    IDENTITY,
    /** Being shut in or alone ("I am trapped", "I am alone"). */
    CONFINEMENT,
    /** Doubt and being lost ("I don't know", a blink away). */
    UNCERTAINTY,
    /** Ill will, spoken or struck. */
    MALICE
}
