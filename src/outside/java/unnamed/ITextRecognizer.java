/*
 * Binder interface that creates a recognizer handle from a wrapped object, optionally with
 * options.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITextRecognizer extends IInterface {
    RecognizerHandle newTextRecognizer(WrappedObject wrapper) throws RemoteException;

    RecognizerHandle newTextRecognizerWithOptions(WrappedObject wrapper, RecognizerOptions options);
}
