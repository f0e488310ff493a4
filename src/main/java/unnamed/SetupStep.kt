package unnamed

/** Schritte der Ersteinrichtung in ihrer Reihenfolge (SettingsAction startet mit "start_step"). */
enum class SetupStep { LANG, COMPANY, CONNECT, TRACKING }
