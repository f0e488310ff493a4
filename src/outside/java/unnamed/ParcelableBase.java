/*
 * Always reports 0 from describeContents, which is final, so subclasses cannot change it.
 */
package unnamed;

public abstract class ParcelableBase implements ParcelableModel {
	@Override
	public final int describeContents() {
		return 0;
	}
}
