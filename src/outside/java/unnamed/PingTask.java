/*
 * Timeout task for one stream of an Http2Session: checkTimeout turns an expired timeout into
 * SocketTimeoutException, and sendPing asks the stream to close and, using the session's ping
 * counters, queues a ping task on the session's queue.
 */
package unnamed;

import java.net.SocketTimeoutException;

public final class PingTask extends TimeoutTask {
    public final StreamHandle writer;

    public PingTask(StreamHandle writer) {
        this.writer = writer;
    }

    public final void checkTimeout() throws SocketTimeoutException {
        if (exitTimeout()) {
            throw new SocketTimeoutException("timeout");
        }
    }

    // Closes the stream and schedules a ping unless one is still unanswered.
    @Override
    public final void sendPing() {
        boolean shouldPing;
        StreamHandle stream = this.writer;
        stream.closeLater(9);
        Http2Session session = stream.connection;
        synchronized (session) {
            long received = session.pongsReceived;
            long sent = session.pingsSent;
            // With 3 sent and 3 received a ping goes out, pingsSent becomes 4 and a pong is due
            // within one second; a call before that pong arrives sees 3 < 4 and sends none.
            if (received >= sent) {
                session.pingsSent = sent + 1;
                session.pongDeadlineNanos = System.nanoTime() + 1000000000;
                shouldPing = true;
            } else {
                shouldPing = false;
            }
        }
        if (shouldPing) {
            TaskQueue taskQueue = session.taskQueue;
            StringBuilder sb = new StringBuilder();
            sb.append(session.name);
            sb.append(" ping");
            taskQueue.schedule(new ConnectionTask(sb.toString(), session, 0), 0L);
        }
    }
}
