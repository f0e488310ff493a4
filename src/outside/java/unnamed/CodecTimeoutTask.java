/*
 * A single Runnable whose taskId selects one of several actions on a shared MediaEncoder. Task 1
 * only reposts itself as task 2 on the encoder's executor, and task 2 acts on the timestamp
 * timeout there. Tasks 3 and 4 branch on the ordinal of the encoder's state. Any id above 4
 * records a stop request.
 */
package unnamed;

public final class CodecTimeoutTask implements Runnable {
    public final MediaEncoder owner;
    public final int taskId;

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                MediaEncoder codec = owner;
                Runnable r = new IndexedCallback(24, codec);
                // Task 0 attaches IndexedCallback(24, codec) to the encoder's pending future, run
                // on the encoder's executor.
                FutureUtils.addCallback(codec.pendingFuture(), r, codec.executor);
                break;
            }
            case 1: {
                MediaEncoder codec = owner;
                codec.executor.execute(new CodecTimeoutTask(codec, 2));
                break;
            }
            case 2: {
                MediaEncoder codec = owner;
                // Does nothing once awaitingTimestamp is false, so a timeout that runs after the
                // wait has ended has no effect.
                if (codec.awaitingTimestamp) {
                    LogUtils.log(codec.tag, "The data didn't reach the expected timestamp before timeout, stop the codec.");
                    codec.timestampTimeout = null;
                    codec.stopCodec();
                    codec.awaitingTimestamp = false;
                }
                break;
            }
            case 3: {
                MediaEncoder codec = owner;
                int state = DialogUtils.ordinalOf(codec.state);
                if (state == 1) {
                    codec.applyPendingRequest();
                } else if (state == 6 || state == 8) {
                    throw new IllegalStateException("Encoder is released");
                }
                break;
            }
            case 4: {
                MediaEncoder codec = owner;
                int state = DialogUtils.ordinalOf(codec.state);
                // Ordinals 0, 1, 2 and 7 release immediately. Ordinals 3 to 5 only set state 7,
                // which a later run of this task then releases at once. Ordinals 6 and 8 are
                // ignored, and any other ordinal throws.
                if (state == 0 || state == 1 || state == 2 || state == 7) {
                    codec.releaseNow();
                } else if (state == 3 || state == 4 || state == 5) {
                    codec.setState(7);
                } else if (state != 6 && state != 8) {
                    throw new IllegalStateException("Unknown state: ".concat(DialogUtils.nameOf(codec.state)));
                }
                break;
            }
            default: {
                MediaEncoder codec = owner;
                codec.stopRequested = true;
                // The codec is stopped here only if input has already ended; otherwise only
                // stopRequested stays set.
                if (codec.inputEnded) {
                    codec.mediaCodec.stop();
                    codec.resetAfterStop();
                }
                break;
            }
        }
    }

    public CodecTimeoutTask(MediaEncoder codec, int taskId) {
        this.taskId = taskId;
        this.owner = codec;
    }
}
