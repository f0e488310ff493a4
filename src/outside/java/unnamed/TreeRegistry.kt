package unnamed

object TreeRegistry {
    // Eigener Root-Tree; er darf nicht ins Register gepflanzt werden.
    val rootTree = Tree()

    // Wird angelegt, aber nicht weiter genutzt.
    private val internalTreeOfThread = ThreadLocal<Tree>()

    val trees = ArrayList<Tree>()

    /** Momentaufnahme der gepflanzten Trees. */
    @Volatile var forest: Array<Tree> = emptyArray()

    /** Frisch gepflanzte Trees ins Register einhängen. */
    fun plant(vararg newTrees: Tree) {
        // Kein null und nicht die Root-Instanz
        for (tree in newTrees) {
            if (tree == null) {
                throw IllegalArgumentException("trees contained null")
            }
            if (tree === rootTree) {
                throw IllegalArgumentException("Cannot plant Timber into itself.")
            }
        }

        // Thread-sicher: in die 'trees'-Liste packen
        synchronized(trees) {
            trees.addAll(listOf(*newTrees))
            forest = trees.toTypedArray()
        }
    }
}
