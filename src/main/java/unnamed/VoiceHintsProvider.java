/*
 * Builds the list of example voice-command hints, each passed through Strings.translate. When
 * LanguageManager.languageCode matches one of the two compared codes, a fifteen-entry list
 * covering destinations, fuel stops, traffic, volume and map commands is returned. Any other code
 * gets a five-entry list, whose last entry says that more commands are available when the app is
 * set to German or English.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public abstract class VoiceHintsProvider {
    public static List getHints() {
        List languages = LanguageManager.languages;
        // Intrinsics.areEqual accepts a null languageCode without throwing, and such a code falls
        // through to the short list.
        if (Intrinsics.areEqual(LanguageManager.languageCode, "") || Intrinsics.areEqual(LanguageManager.languageCode, "")) {
            return CollectionsKt.listOf(new String[]{Strings.translate("„Hallo Navi, …“ – Weckwort und Befehl in einem Satz"), Strings.translate("„Navigiere nach Hamburg, Waltershofer Damm“"), Strings.translate("„Acme KW 2 Halle 42“ (Werksteil)"), Strings.translate("„Nach Hause“ · „Zur Firma“"), Strings.translate("„Nächste Tankstelle“ · „Günstigste Tankstelle Diesel“"), Strings.translate("„Tankstelle als Zwischenstopp“ · „Zwischenstopp entfernen“"), Strings.translate("„Wie lange noch?“ · „Wann bin ich da?“"), Strings.translate(""), Strings.translate("„Staus“ · „Baustellen“ · „Beschränkungen“"), Strings.translate("„Alternative Route“ · „Route meiden“"), Strings.translate("„Stau melden“ · „Unfall melden“ · „Sperrung melden“"), Strings.translate("„Lauter“ · „Leiser“ · „Ansagen aus“ · „Wiederholen“"), Strings.translate("„Nächster Auftrag“ · „Privatfahrt“"), Strings.translate("„Zoom rein“ · „Norden oben“ · „Nachtmodus“"), Strings.translate("„Navigation beenden“ · „Stopp“")});
        }
        return CollectionsKt.listOf(new String[]{Strings.translate("„Hallo Navi, …“ – Weckwort und Befehl in einem Satz"), Strings.translate("Ziel einfach aussprechen, z. B. „Hamburg, Waltershofer Damm“"), Strings.translate("„Acme KW 2 Halle 42“ (Werksteil)"), Strings.translate("„Stopp“ beendet die Navigation"), Strings.translate("Weitere Befehle gibt es, wenn die App auf Deutsch oder Englisch eingestellt ist.")});
    }
}
