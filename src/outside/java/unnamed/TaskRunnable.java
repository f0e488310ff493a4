/*
 * Runnable whose kind 0 does nothing; any other kind calls owner.execute().
 */
package unnamed;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final TaskOwner owner;

    public TaskRunnable(TaskOwner owner,int kind) {
        this.kind=kind;
        this.owner=owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                // keine Aktion
            }
            default -> owner.execute();
        }
    }
}
