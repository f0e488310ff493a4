package unnamed;

/**
 * A timer of one utterance of TextToSpeechManager, for engines that never report it done: kind 0
 * gives the reply callback, kind 1 ends the utterance.
 */
public final class UtteranceTask implements Runnable {
    public final TextToSpeechManager manager;
    public final String id;
    public final int kind;

    public UtteranceTask(TextToSpeechManager manager, String id, int kind) {
        this.manager = manager;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                manager.completeCallback(id);
                return;
            default:
                manager.onUtteranceDone(id);
                return;
        }
    }
}
