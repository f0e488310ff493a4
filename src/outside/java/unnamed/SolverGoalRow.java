/*
 * Goal row of an equation solver. It keeps its variables in a growable array and stores
 * per-variable coefficients in each variable's 9-slot h array. h merges another row into this one:
 * it adds the scaled coefficients, drops entries that become zero and removes that row's pivot. d
 * picks the next pivot from the variables that are not excluded. addVariable and removeVariable
 * keep size and each variable's a flag in step.
 */
package unnamed;

import java.util.Arrays;

/** Zielzeile des Gleichungslösers. */
public final class SolverGoalRow extends t8 {
	/**
	 * Only the first size slots are live; removeVariable shifts entries left and leaves stale
	 * references after them.
	 */
	public md1[] variables;
	public md1[] tempVariables;
	public int size;
	public k11 solver;
	
	public SolverGoalRow(ph1 cache) {
		super(cache);
	}
	
	// Erster Kandidat: höchster von null verschiedener Koeffizient negativ;
	// danach gewinnt der von oben her kleinere Koeffizientenvektor.
	@Override
	public md1 d(final boolean[] exclude) {
		// Also writes each examined variable into solver.J, so solver.J ends on the last
		// non-excluded variable.
		int pivotCandidate=-1;
		for (int i=0;i<this.size;i++) {
			md1 variable=this.variables[i];
			if (!exclude[variable.b]) {
				this.solver.J=variable;
				if (pivotCandidate==-1) {
					// Scans from index 8 down: the first non-zero slot decides. A negative value
					// makes the variable the candidate, a positive one skips it, and all zeros
					// also skip it.
					for (int i2=8;i2>=0;i2--) {
						float f=this.solver.J.h[i2];
						if (f>0.0f) {
							break;
						}
						if (f<0.0f) {
							pivotCandidate=i;
							break;
						}
					}
				} else {
					md1 chosen=this.variables[pivotCandidate];
					// Compares from index 8 down and switches at the first differing slot if the
					// new value is smaller. Example: if slot 8 is 0 in both and slot 7 is -2 in
					// the chosen variable and -5 in the new one, the new one wins.
					for (int i3=8;i3>=0;i3--) {
						float f2=chosen.h[i3];
						float f3=this.solver.J.h[i3];
						if (f3==f2) {
							continue;
						} else if (f3<f2) {
							pivotCandidate=i;
						}
						break;
					}
				}
			}
		}
		if (pivotCandidate==-1) {
			return null;
		}
		return this.variables[pivotCandidate];
	}
	
	@Override
	public void h(final t8 arrayRow,final boolean form) {
		md1 pivot=arrayRow.a;
		if (pivot==null) {
			return;
		}
		float[] coeffs=pivot.h;
		s8 variables=arrayRow.d;
		int size=variables.d();
		for (int i=0;i<size;i++) {
			md1 variable=variables.f(i);
			float value=variables.a(i);
			this.solver.J=variable;
			// The a flag is set by addVariable, so it marks variables already in this row; their
			// coefficients are accumulated rather than overwritten.
			if (variable.a) {
				int i3=0;
				boolean allZeros=true;
				while (i3<9) {
					float[] fArr=this.solver.J.h;
					float f=fArr[i3]+(coeffs[i3]*value);
					fArr[i3]=f;
					// Results below 1e-4 in magnitude are snapped to zero; -1 + 2*0.5 gives 0 and
					// counts as zero.
					if (Math.abs(f)<1.0E-4f) {
						this.solver.J.h[i3]=0.0f;
					} else {
						allZeros=false;
					}
					i3++;
				}
				// A variable whose nine coefficients all cancel is handed to solver.K.
				if (allZeros) {
					this.solver.K.j(this.solver.J);
				}
			} else {
				for (int i4=0;i4<9;i4++) {
					float f2=coeffs[i4];
					if (f2!=0.0f) {
						float f3=f2*value;
						if (Math.abs(f3)<1.0E-4f) {
							f3=0.0f;
						}
						this.solver.J.h[i4]=f3;
					} else {
						this.solver.J.h[i4]=0.0f;
					}
				}
				this.addVariable(variable);
			}
			// The constant term is scaled by the same value as the coefficients.
			this.b+=arrayRow.b*value;
		}
		// The merged row's pivot is removed last, after its own coefficients have been folded in.
		this.removeVariable(pivot);
	}
	
	/**
	 * Doubles the arrays when full, appends v at index size, and sets v.a so h later treats v as
	 * present.
	 */
	public void addVariable(md1 v) {
		int i3=this.size+1;
		md1[] variables=this.variables;
		if (i3>variables.length) {
			this.variables=Arrays.copyOf(variables, variables.length*2);
			this.tempVariables=Arrays.copyOf(this.variables, this.variables.length*2);
		}
		md1[] variables2=this.variables;
		int i4=this.size;
		variables2[i4]=v;
		this.size=i4+1;
		if (this.size>1 && variables2[i4].b>v.b) {
			int i5=0;
			int i6;
			while (true) {
				i6=this.size;
				if (i5>=i6) {
					break;
				}
				this.tempVariables[i5]=this.variables[i5];
				i5++;
			}
			Arrays.sort(this.tempVariables, 0, i6, new LengthComparator(20));
			for (int i7=0;i7<this.size;i7++) {
				this.variables[i7]=this.tempVariables[i7];
			}
		}
		v.a=true;
		v.a(this);
	}
	
	/**
	 * Identity search; only the first match is removed. Removing y from [x, y, z] leaves [x, z]
	 * with size 2. A variable that is not present leaves the row unchanged.
	 */
	public void removeVariable(md1 v) {
		for (int i3=0;i3<this.size;i3++) {
			if (this.variables[i3]==v) {
				for (int i4=i3;i4<this.size-1;i4++) {
					md1[] variables=this.variables;
					variables[i4]=variables[i4+1];
				}
				this.size--;
				v.a=false;
				return;
			}
		}
	}
	
	@Override
	public String toString() {
		// Each variable is printed through solver's toString after being put in solver.J, so
		// printing changes solver.J.
		String result=" goal -> ("+this.b+") : ";
		for (int i3=0;i3<this.size;i3++) {
			md1 variable=this.variables[i3];
			this.solver.J=variable;
			result+=this.solver+" ";
		}
		return result;
	}
}
