/*
 * Runs a dispatcher's queue of intent commands one at a time in two phases, which hand off through
 * the dispatcher's executor. Both phases share the dispatcher's pendingCommands list, synchronized
 * on itself, and its currentCommand field, which links the command being processed to the one
 * later removed. For a given command, mode 0 must run before mode 1, because mode 1 checks that
 * the head it removes equals currentCommand. Mode 1 either reports completion to the alarm service
 * or calls scheduleNext.
 */
package unnamed;

import android.content.Intent;
import android.os.PowerManager;

import androidx.work.impl.background.systemalarm.SystemAlarmService;

import java.util.ArrayDeque;

/**
* 模式0：取出pendingCommands队首的命令，在持有WakeLock期间交给CommandQueue处理，结束后提交模式1的任务。
* 模式1：当前命令处理结束，将其移出pendingCommands队列；
* 如果CommandQueue、pendingCommands和工作队列都为空，则调用SystemAlarmService.onAllCommandsCompleted()；否则若pendingCommands不为空，继续处理下一条命令。
* @see SystemAlarmService#onAllCommandsCompleted()
*/
public final class CommandRunnable implements Runnable {

    public final CommandDispatcher mCommandDispatcher;

    /**
     * 0 selects the processing phase; any other value runs the completion phase through default.
     */
    public final int mMode;

    public CommandRunnable(CommandDispatcher commandDispatcher, int mode) {
        mMode = mode;
        mCommandDispatcher = commandDispatcher;
    }

    @Override
    public final void run() {
        final CommandDispatcher commandDispatcher;
        switch (mMode) {
            case 0:
                commandDispatcher = mCommandDispatcher;
                synchronized (commandDispatcher.pendingCommands) {
                    // Reads the head without removing it, so the command stays queued until mode 1
                    // removes it.
                    commandDispatcher.currentCommand = (Intent) commandDispatcher.pendingCommands.get(0);
                }
                Intent intent = commandDispatcher.currentCommand;
                // A null head skips both processing and the scheduling of mode 1.
                if (intent != null) {
                    String action = intent.getAction();
                    // A missing start id defaults to 0; action "A" with id 5 gives the wake lock
                    // tag "A (5)".
                    int startId = commandDispatcher.currentCommand.getIntExtra("KEY_START_ID", 0);
                    Logger.getInstance().getClass();
                    PowerManager.WakeLock wakeLock = WakeLocks.newWakeLock(commandDispatcher.context,
                            action + (" (" + startId + ")"));
                    try {
                        Logger.getInstance().getClass();
                        // Holding the lock across process keeps the device awake while the command
                        // runs.
                        wakeLock.acquire();
                        commandDispatcher.commandQueue.process(commandDispatcher.currentCommand, startId, commandDispatcher);// 具体处理交给CommandQueue
                    } catch (Throwable th) {
                        Logger logger = Logger.getInstance();
                        String tag = CommandDispatcher.TAG;
                        logger.error(tag, "Unexpected error in onHandleIntent", th);
                    } finally {
                        Logger.getInstance().getClass();
                        wakeLock.release();
                        ((RunnableExecutor) commandDispatcher.environment.executor).execute(
                                new CommandRunnable(commandDispatcher, 1));
                    }
                }
                return;

            default:
                commandDispatcher = mCommandDispatcher;
                Logger.getInstance().getClass();
                CommandDispatcher.checkState();
                synchronized (commandDispatcher.pendingCommands) {
                    // Only a command recorded by mode 0 is removed, and it must still be the head;
                    // otherwise the list was reordered and an IllegalStateException is thrown.
                    if (commandDispatcher.currentCommand != null) {
                        Logger.getInstance().getClass();
                        if (!((Intent) commandDispatcher.pendingCommands.remove(0)).equals(commandDispatcher.currentCommand)) {
                            throw new IllegalStateException("Dequeue-d command is not the first.");
                        }
                        // Clearing it stops a repeated mode 1 from removing a second command.
                        commandDispatcher.currentCommand = null;
                    }
                    WorkQueueHolder workQueueHolder =
                            (WorkQueueHolder) commandDispatcher.environment.serialQueue;
                    CommandQueue commandQueue = commandDispatcher.commandQueue;
                    boolean commandQueueEmpty;
                    synchronized (commandQueue.lock) {
                        commandQueueEmpty = commandQueue.pendingWork.isEmpty();
                    }
                    boolean allEmpty = false;
                    // The work queue is checked only when the other two are empty, each under its
                    // own lock nested inside the pendingCommands lock.
                    if (commandQueueEmpty && commandDispatcher.pendingCommands.isEmpty()) {
                        synchronized (workQueueHolder.lock) {
                            allEmpty = ((ArrayDeque) workQueueHolder.tasks).isEmpty();
                        }
                    }
                    if (allEmpty) {
                        Logger.getInstance().getClass();
                        // 如果CommandQueue、pendingCommands和工作队列都为空，则通知SystemAlarmService
                        SystemAlarmService service = commandDispatcher.systemAlarmService;
                        // With no service attached, completion goes unreported.
                        if (service != null) {
                            service.onAllCommandsCompleted();
                        }
                    } else if (!commandDispatcher.pendingCommands.isEmpty()) {
                        commandDispatcher.scheduleNext();
                    }
                }
                return;
        }
    }
}
