package unnamed;

/** What the voice control listens for: a spoken command, or a yes/no answer to a question. */
public enum VoiceMode {
    COMMAND,
    YES_NO
}
