/*
 * Node held by a wh0 job, which must be set before a() or toString() runs. a() detaches it: if the
 * job's state is a uf0 with a non-null d(), this node's next link is swapped for an m61 wrapping
 * its successor, and f() runs on that successor; if the state is this node itself, it becomes
 * xh2.g; otherwise nothing changes.
 */
package unnamed

abstract class sh0 : LockFreeLinkedListNode(), ny, uf0 {
    lateinit var job: wh0

    final override fun a() {
        val currentJob = job
        while (true) {
            val state = wh0.J.get(currentJob)
            if (state !is sh0) {
                // the job keeps a node list: unlink this node from it
                if (state is uf0 && state.d() != null) {
                    while (true) {
                        val next = LockFreeLinkedListNode.J.get(this)
                        // An m61 link or a self link means there is nothing left to unlink.
                        if (next is m61) return
                        if (next === this) return
                        val nextNode = next as LockFreeLinkedListNode
                        var removed = LockFreeLinkedListNode.L.get(nextNode) as m61?
                        if (removed == null) {
                            removed = m61(nextNode)
                            LockFreeLinkedListNode.L.set(nextNode, removed)
                        }
                        do {
                            // Retries only while the link still points at next; otherwise the
                            // outer loop reads it again.
                            if (LockFreeLinkedListNode.J.compareAndSet(this, next, removed)) {
                                nextNode.f()
                                return
                            }
                        } while (LockFreeLinkedListNode.J.get(this) === next)
                    }
                }
                return
            }
            if (state !== this) return
            // this node is the job's single state: replace it with the empty state
            do {
                if (wh0.J.compareAndSet(currentJob, state, xh2.g)) return
            } while (wh0.J.get(currentJob) === state)
        }
    }

    final override fun b(): Boolean = true

    final override fun d(): xv0? = null

    abstract fun k(): Boolean

    abstract fun l(cause: Throwable?)

    final override fun toString(): String = "${javaClass.simpleName}@${vu.a(this)}[job@${vu.a(job)}]"
}
