/*
 * Checks Strings.get: the keyboard label in each of the three languages, English for language
 * indexes 3 and -1, and an unknown key returned unchanged.
 */
package de.ixdara.questshock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {
    @Test
    public void answersInEnglishFrenchAndGerman() {
        assertEquals("Keyboard", Strings.get("keyboard", Strings.ENGLISH));
        assertEquals("Clavier", Strings.get("keyboard", Strings.FRENCH));
        assertEquals("Tastatur", Strings.get("keyboard", Strings.GERMAN));
    }

    @Test
    public void fallsBackToEnglishAndReturnsAnUnknownKeyAsItIs() {
        assertEquals("Keyboard", Strings.get("keyboard", 3));
        assertEquals("Keyboard", Strings.get("keyboard", -1));
        assertEquals("no_such_key", Strings.get("no_such_key", Strings.FRENCH));
    }
}
