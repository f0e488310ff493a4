/*
 * Pins down the three steps of NaviCommandParser. extractQuery finds the wake word and returns
 * what follows it. normalizeText lower-cases the text and drops filler phrases and punctuation.
 * extractDestination takes the place after a travel verb. The first test chains the three in that
 * order; the others probe each step, where null means no command or no destination and "" means a
 * wake word with nothing after it. The whole-word helpers are case-sensitive.
 */
package de.garlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.NaviCommandParser;

/** Spoken navigation commands: wake word, filler words and the destination. */
public class NaviCommandParserTest {

    @Test
    public void aSpokenCommandGivesItsDestination() {
        // The wake word, its comma and the final "!" are gone, but "bitte" stays; removing fillers
        // is left to normalizeText.
        String query = NaviCommandParser.extractQuery("okay navi, navigiere mich bitte nach berlin hauptbahnhof!");
        assertEquals("navigiere mich bitte nach berlin hauptbahnhof", query);
        String command = NaviCommandParser.normalizeText(query);
        assertEquals("navigiere mich nach berlin hauptbahnhof", command);
        assertEquals("berlin hauptbahnhof", NaviCommandParser.extractDestination(command));
    }

    @Test
    public void theWakeWordCountsAfterAGreetingOrAtMostTwoFillerWords() {
        // Many words may precede the wake word when a greeting stands right before it. Otherwise
        // at most two filler words may: "äh also" passes, while "äh also ja" and the non-filler
        // "wo ist" give null.
        assertEquals("wie weit noch", NaviCommandParser.extractQuery("so sag mal hallo navi wie weit noch"));
        assertEquals("route", NaviCommandParser.extractQuery("äh also navi route"));
        assertNull(NaviCommandParser.extractQuery("wo ist navi"));
        assertNull(NaviCommandParser.extractQuery("äh also ja navi route"));
        // a later wake word after a greeting still counts when an earlier one does not
        assertEquals("stopp", NaviCommandParser.extractQuery("wo ist navi. hallo navi, stopp"));
    }

    @Test
    public void theWakeWordMustStandAloneInLowerCase() {
        // "navigation" and "navigator" only contain the word. "navy" is accepted as the wake word,
        // while a capitalised "Navi" gives null, so input is expected in lower case.
        assertNull(NaviCommandParser.extractQuery("navigation starten"));
        assertNull(NaviCommandParser.extractQuery("ich fahre mit dem navigator"));
        // The empty string, rather than null: the wake word was found, but only punctuation
        // followed it.
        assertEquals("", NaviCommandParser.extractQuery("hey navi ?!"));
        assertEquals("wetter", NaviCommandParser.extractQuery("navy – wetter ."));
        assertNull(NaviCommandParser.extractQuery("Navi wetter"));
    }

    @Test
    public void fillerPhrasesAndPunctuationAreRemoved() {
        assertEquals("wie spät ist es", NaviCommandParser.normalizeText("Äh, kannst du mir bitte: wie spät ist es?"));
        // the second pass removes a phrase that the first one joined
        assertEquals("zum lager", NaviCommandParser.normalizeText("kannst ok du zum Lager"));
        // "hey navi" is itself removed as filler, which leaves nothing.
        assertEquals("", NaviCommandParser.normalizeText("Hey Navi!"));
    }

    @Test
    public void theDestinationFollowsAVerbAndLosesOneArticle() {
        // After the verb, one preposition and at most one article are dropped: "to the", "zum",
        // "zu der". "die die alte mühle" loses only the first "die".
        assertEquals("airport", NaviCommandParser.extractDestination("drive to the airport"));
        assertEquals("bahnhof", NaviCommandParser.extractDestination("fahr mich zum bahnhof"));
        assertEquals("post", NaviCommandParser.extractDestination("fahre zu der post"));
        assertEquals("die alte mühle", NaviCommandParser.extractDestination("navigiere die die alte mühle"));
        // Null when nothing follows the verb, when the text does not start with a verb, and when
        // the verb is only the front of a longer word.
        assertNull(NaviCommandParser.extractDestination("navigiere nach"));
        assertNull(NaviCommandParser.extractDestination("wie weit noch zum bahnhof"));
        assertNull(NaviCommandParser.extractDestination("navigiereplatz"));
    }

    @Test
    public void wordsMatchOnlyWhole() {
        // True if any of the given words stands alone. "stopp." with its dot does not count, so
        // the input is expected without punctuation, as normalizeText leaves it. startsWithAny
        // looks only at the beginning and respects case.
        assertTrue(NaviCommandParser.containsWholeWord("bitte stopp jetzt", "halt", "stopp"));
        assertFalse(NaviCommandParser.containsWholeWord("bitte stopp.", "stopp"));
        assertFalse(NaviCommandParser.containsWholeWord("stoppuhr", "stopp"));
        assertTrue(NaviCommandParser.startsWithAny("lauter bitte", "leiser", "lauter"));
        assertFalse(NaviCommandParser.startsWithAny("bitte lauter", "leiser", "lauter"));
        assertFalse(NaviCommandParser.startsWithAny("Lauter", "lauter"));
    }
}
