/*
 * Base that gives BinderStub a null first argument and DEFAULT_MODE 0.
 */
package unnamed;

public abstract class AbstractSolverWidget extends BinderStub implements Component {
	public static final int DEFAULT_MODE = 0;
	
	protected AbstractSolverWidget() {
		super(null, DEFAULT_MODE);
	}
}
