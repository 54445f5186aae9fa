/*
 * Maps UI text keys to a three-element array of English, French and German text, filled once by
 * the static block when the class is first initialized and only read afterwards. The lookup
 * indexes that array directly with the language constant, so the constant values and the argument
 * order of the private helper must agree: position 0 is English, 1 French, 2 German. The JVM
 * completes class initialization before any thread can call the lookup, so every caller sees the
 * full table, and the only writer is the helper, which runs solely from that block.
 */
package de.ixdara.questshock;

import java.util.HashMap;
import java.util.Map;

/**
 * Tiny inline three-way string table for the QuestShock UI. English is the
 * default; French and German are the other translations. An unknown key is
 * returned unchanged, and an out-of-range language falls back to English.
 *
 * Usage: {@code Strings.get("renderer", language)}
 */
final class Strings {

    /**
     * These values are used directly as array indexes into each table entry, so they must stay 0,
     * 1 and 2 in the same order the helper stores its arguments. Adding a language means a new
     * constant, a new helper parameter and a new column in every entry; otherwise the new index
     * would fail the bounds check and fall back to English.
     */
    static final int ENGLISH = 0, FRENCH = 1, GERMAN = 2;

    /**
     * Key to translations, where every array is built by the helper with exactly three elements. A
     * key repeated in the static block would silently replace the earlier entry, because
     * HashMap.put overwrites the previous value without complaint.
     */
    private static final Map<String, String[]> TABLE = new HashMap<>();

    static {
        // Settings screen
        put("keyboard", "Keyboard", "Clavier", "Tastatur");
        // Each entry supplies its texts in English, French, German order; swapping two arguments
        // here would show, for example, German text when French is selected, with no error raised.
        put("save_configuration", "Save Configuration", "Enregistrer la configuration", "Konfiguration speichern");
        put("load_configuration", "Load Configuration", "Charger la configuration", "Konfiguration laden");
        put("reset_position", "Reset Position", "Réinitialiser la position", "Position zurücksetzen");
        put("main_menu", "Main Menu", "Menu principal", "Hauptmenü");

        // Options / video
        put("video_options", "Video Options", "Options vidéo", "Videooptionen");
        put("dismiss", "Dismiss", "Fermer", "Schließen");
        put("restart_now", "Restart Now", "Redémarrer maintenant", "Jetzt neu starten");
        // Identical text in several languages, as in the English and German here, is still stored
        // once per language so that every index has its own slot.
        put("renderer", "Renderer", "Moteur de rendu", "Renderer");
        put("resolution", "Resolution", "Résolution", "Auflösung");
        put("software", "Software", "Logiciel", "Software");
        put("language", "Language", "Langue", "Sprache");
        put("english", "English", "Anglais", "Englisch");
        put("french", "French", "Français", "Französisch");
        put("german", "German", "Allemand", "Deutsch");
        put("initial_screen", "Initial Screen", "Écran initial", "Startbildschirm");
        put("game_screen", "Game Screen", "Écran de jeu", "Spielbildschirm");
        put("width", "Width", "Largeur", "Breite");
        put("distance", "Distance", "Distance", "Abstand");

        // Keyboard overlay
        put("keyboard_drag_title", "Keyboard  -  drag here to move", "Clavier  -  faites glisser ici pour déplacer", "Tastatur  -  hier ziehen zum Verschieben");
        // Same translations as dismiss, but a separate key, so changing the text of one leaves the
        // other unchanged.
        put("close", "Close", "Fermer", "Schließen");

        // Controller options
        put("controller_options", "Controller Options", "Options de manette", "Controller-Optionen");
        // Controller action keys share the action_ prefix, but the lookup treats keys as opaque
        // strings. The prefix means nothing to this class, and a misspelled key in a caller
        // appears on screen as the raw key text instead of failing.
        put("action_move_forward", "Move Forward", "Avancer", "Vorwärts gehen");
        put("action_move_back", "Move Back", "Reculer", "Rückwärts gehen");
        put("action_strafe_left", "Strafe Left", "Pas latéral gauche", "Seitwärts links");
        put("action_strafe_right", "Strafe Right", "Pas latéral droit", "Seitwärts rechts");
        put("action_turn_left", "Turn Left", "Tourner à gauche", "Nach links drehen");
        put("action_turn_right", "Turn Right", "Tourner à droite", "Nach rechts drehen");
        put("action_jump", "Jump", "Sauter", "Springen");
        put("action_mouse_click", "Click", "Cliquer", "Klicken");
        put("action_mouse_double_click", "Double-Click", "Double-clic", "Doppelklick");
        put("action_stand", "Stand", "Debout", "Stehen");
        put("action_crouch", "Crouch", "Accroupi", "Ducken");
        put("action_prone", "Prone", "Couché", "Liegen");
        put("action_pause", "Pause Game", "Mettre en pause", "Spiel pausieren");
        put("action_full_view", "Fullscreen View", "Vue plein écran", "Vollbildansicht");
        put("action_normal_view", "Normal View", "Vue normale", "Normale Ansicht");
        put("action_map_view", "Automap View", "Vue de la carte", "Automap-Ansicht");
        put("action_save_game", "Save Game", "Sauvegarder", "Spiel speichern");
        put("action_load_game", "Load Game", "Charger", "Spiel laden");
        put("action_select_grenade", "Select Grenade", "Sélectionner une grenade", "Granate auswählen");
        put("action_arm_grenade", "Arm Grenade", "Armer la grenade", "Granate scharfmachen");
        put("action_select_drug", "Select Drug", "Sélectionner une drogue", "Droge auswählen");
        put("action_use_drug", "Use Drug", "Utiliser la drogue", "Droge benutzen");
        put("action_toggle_online_help", "Toggle Online Help", "Basculer l'aide en ligne", "Online-Hilfe umschalten");
        put("action_show_help", "Show Help", "Afficher l'aide", "Hilfe anzeigen");
        put("action_toggle_music", "Toggle Music", "Basculer la musique", "Musik umschalten");
        put("action_quit", "Quit Game", "Quitter le jeu", "Spiel beenden");
        put("action_cycle_weapon_next", "Next Weapon", "Arme suivante", "Nächste Waffe");
        put("action_cycle_weapon_prev", "Previous Weapon", "Arme précédente", "Vorherige Waffe");
        put("action_cycle_detail", "Cycle Detail Level", "Changer le niveau de détail", "Detailgrad wechseln");
        put("action_reload_weapon_primary", "Reload Weapon (Primary)", "Recharger l'arme (principal)", "Waffe nachladen (primär)");
        put("action_reload_weapon_secondary", "Reload Weapon (Secondary)", "Recharger l'arme (secondaire)", "Waffe nachladen (sekundär)");
        put("action_hud_color", "Cycle HUD Color", "Changer la couleur de l'interface", "HUD-Farbe wechseln");
        put("action_clear_fullscreen", "Clear Fullscreen View", "Quitter la vue plein écran", "Vollbildansicht schließen");
        put("action_mfd_left_1", "Left MFD: Weapon", "MFD gauche : arme", "Linkes MFD: Waffe");
        put("action_mfd_left_2", "Left MFD: Item", "MFD gauche : objet", "Linkes MFD: Gegenstand");
        put("action_mfd_left_3", "Left MFD: Map", "MFD gauche : carte", "Linkes MFD: Karte");
        put("action_mfd_left_4", "Left MFD: Target", "MFD gauche : cible", "Linkes MFD: Ziel");
        put("action_mfd_left_5", "Left MFD: Info", "MFD gauche : info", "Linkes MFD: Info");
        put("action_mfd_right_1", "Right MFD: Weapon", "MFD droit : arme", "Rechtes MFD: Waffe");
        put("action_mfd_right_2", "Right MFD: Item", "MFD droit : objet", "Rechtes MFD: Gegenstand");
        put("action_mfd_right_3", "Right MFD: Map", "MFD droit : carte", "Rechtes MFD: Karte");
        put("action_mfd_right_4", "Right MFD: Target", "MFD droit : cible", "Rechtes MFD: Ziel");
        put("action_mfd_right_5", "Right MFD: Info", "MFD droit : info", "Rechtes MFD: Info");
        put("action_fire_weapon", "Fire Weapon", "Tirer", "Waffe abfeuern");
        // The cheat entries follow the same pattern; cheats_note holds a full sentence and is
        // looked up like any single-word label.
        put("cheats", "Cheats", "Triches", "Cheats");
        put("cheats_note", "Cheats need a running game.", "Les triches nécessitent une partie en cours.", "Cheats benötigen ein laufendes Spiel.");
        put("cheat_give_all", "Give All Items & Weapons", "Tout obtenir", "Alles erhalten");
        put("cheat_physics", "Physics", "Physique", "Physik");
        put("cheat_level_up", "Next Level", "Niveau suivant", "Nächstes Level");
        put("cheat_level_down", "Previous Level", "Niveau précédent", "Vorheriges Level");
        put("cheat_unlimited_health", "Unlimited Health", "Santé illimitée", "Unbegrenzt Leben");
        put("cheat_unlimited_energy", "Unlimited Energy", "Énergie illimitée", "Unbegrenzt Energie");
        put("cheat_unlimited_ammo", "Unlimited Ammo", "Munitions illimitées", "Unbegrenzt Munition");
        put("cheat_unlimited_items", "Unlimited Items", "Objets illimités", "Unbegrenzt Items");
        put("action_free_left_thumbstick_view", "Free View (Left Stick)", "Vue libre (stick gauche)", "Freie Ansicht (linker Stick)");
        put("action_free_right_thumbstick_view", "Free View (Right Stick)", "Vue libre (stick droit)", "Freie Ansicht (rechter Stick)");
        put("action_cyber_thrust", "Cyberspace: Thrust", "Cyberespace : poussée", "Cyberspace: Schub");
        put("action_cyber_climb", "Cyberspace: Climb", "Cyberespace : monter", "Cyberspace: Steigen");
        put("action_cyber_dive", "Cyberspace: Dive", "Cyberespace : plonger", "Cyberspace: Sinken");
        put("action_cyber_bank_left", "Cyberspace: Bank Left", "Cyberespace : virage à gauche", "Cyberspace: Links kippen");
        put("action_cyber_bank_right", "Cyberspace: Bank Right", "Cyberespace : virage à droite", "Cyberspace: Rechts kippen");
        put("action_cyber_roll_left", "Cyberspace: Roll Left", "Cyberespace : roulis gauche", "Cyberspace: Links rollen");
        put("action_cyber_roll_right", "Cyberspace: Roll Right", "Cyberespace : roulis droit", "Cyberspace: Rechts rollen");
        put("action_cyber_climb_left", "Cyberspace: Climb Left", "Cyberespace : monter à gauche", "Cyberspace: Links steigen");
        put("action_cyber_climb_right", "Cyberspace: Climb Right", "Cyberespace : monter à droite", "Cyberspace: Rechts steigen");
        put("action_cyber_dive_left", "Cyberspace: Dive Left", "Cyberespace : plonger à gauche", "Cyberspace: Links sinken");
        put("action_cyber_dive_right", "Cyberspace: Dive Right", "Cyberespace : plonger à droite", "Cyberspace: Rechts sinken");
        // Non-ASCII characters in these literals, such as the ellipsis here and the accented
        // letters elsewhere, are written directly in the source. The compiler's source encoding
        // must therefore match the file's encoding, or these texts come out garbled.
        put("capture_prompt", "Press a button…", "Appuyez sur un bouton…", "Taste drücken…");
        put("reset_to_defaults", "Reset to Defaults", "Réinitialiser", "Auf Standard zurücksetzen");
        // Long sentences are stored the same way as short labels; nothing here wraps or shortens
        // text, so fitting it on screen is up to the caller.
        put("generic_profile_note", "This controller only exposes a trigger and a menu button - most actions above have nothing to bind to.", "Cette manette n'expose qu'une gâchette et un bouton menu - la plupart des actions ci-dessus n'ont rien à quoi être assignées.", "Dieser Controller bietet nur einen Trigger und eine Menütaste - die meisten Aktionen oben haben nichts, woran sie gebunden werden können.");

        // Raw key slots (controller options)
        put("raw_left_trigger", "Left Trigger", "Gâchette gauche", "Linker Trigger");
        put("raw_right_trigger", "Right Trigger", "Gâchette droite", "Rechter Trigger");
        put("raw_left_squeeze", "Left Grip", "Préhension gauche", "Linker Griff");
        put("raw_right_squeeze", "Right Grip", "Préhension droite", "Rechter Griff");
        put("raw_left_x", "X Button", "Bouton X", "X-Taste");
        put("raw_left_y", "Y Button", "Bouton Y", "Y-Taste");
        put("raw_right_a", "A Button", "Bouton A", "A-Taste");
        put("raw_right_b", "B Button", "Bouton B", "B-Taste");
        put("raw_left_thumbstick_click", "Left Stick Click", "Clic du stick gauche", "Linker Stick-Klick");
        put("raw_right_thumbstick_click", "Right Stick Click", "Clic du stick droit", "Rechter Stick-Klick");
        put("raw_left_thumbstick_up", "Left Stick Up", "Stick gauche haut", "Linker Stick hoch");
        put("raw_left_thumbstick_down", "Left Stick Down", "Stick gauche bas", "Linker Stick runter");
        put("raw_left_thumbstick_left", "Left Stick Left", "Stick gauche à gauche", "Linker Stick links");
        put("raw_left_thumbstick_right", "Left Stick Right", "Stick gauche à droite", "Linker Stick rechts");
        put("raw_right_thumbstick_up", "Right Stick Up", "Stick droit haut", "Rechter Stick hoch");
        put("raw_right_thumbstick_down", "Right Stick Down", "Stick droit bas", "Rechter Stick runter");
        put("raw_right_thumbstick_left", "Right Stick Left", "Stick droit à gauche", "Rechter Stick links");
        put("raw_right_thumbstick_right", "Right Stick Right", "Stick droit à droite", "Rechter Stick rechts");
        put("raw_trigger", "Either Trigger", "L'une ou l'autre gâchette", "Beliebiger Trigger");
        put("raw_squeeze", "Either Grip", "L'une ou l'autre préhension", "Beliebiger Griff");
        // The label for an empty slot is an ordinary entry. It is distinct from the missing-key
        // case, which returns the key string rather than any text from this table.
        put("raw_none", "(unbound)", "(non assigné)", "(nicht zugewiesen)");
    }

    /**
     * Wraps the three texts in a new array in English, French, German order, matching the constant
     * values. Only the static block calls it, so the table is complete before any lookup can run.
     * There are no null checks: a null text would be stored and later returned as null for that
     * language.
     */
    private static void put(String key, String english, String french, String german) {
        TABLE.put(key, new String[]{english, french, german});
    }

    /**
     * The private constructor prevents instances; the class holds only static data and a static
     * lookup.
     */
    private Strings() {
    }

    /**
     * @param language one of {@link #ENGLISH}, {@link #FRENCH}, {@link #GERMAN}.
     *     Anything else returns the English string; a missing key is returned as is.
     */
    static String get(String key, int language) {
        // A single hash lookup. HashMap accepts a null key and finds no entry for it, so a null
        // key takes the missing-key branch and returns null.
        String[] translations = TABLE.get(key);
        if (translations == null) {
            // Example: get("no_such_key", FRENCH) finds no array and returns "no_such_key"; the
            // language argument is ignored on this path.
            return key;
        }
        // The upper bound comes from the array itself, which holds three elements for every entry
        // built by the helper. Example: language 2 picks index 2, the German text, while 3 or -1
        // falls outside and picks index 0, the English text. An unexpected language value
        // therefore never throws ArrayIndexOutOfBoundsException.
        int index = (language < 0 || language >= translations.length) ? ENGLISH : language;
        // Returns the stored string itself; strings are immutable, so callers cannot change the
        // table through the value they receive.
        return translations[index];
    }
}
