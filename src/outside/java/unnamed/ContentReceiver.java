/*
 * Adapts the platform content listener to a policy: the incoming ContentInfo is wrapped and passed
 * to the policy, and the result is mapped back. Null means everything was consumed. The same
 * wrapper returned unchanged gives back the original payload, and any other result is converted.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.OnReceiveContentListener;
import android.view.View;

import java.util.Objects;

public final class ContentReceiver implements OnReceiveContentListener {
    public final PolicyHolder policy;

    public ContentReceiver(PolicyHolder policy) {
        this.policy = policy;
    }

    @Override
    public final ContentInfo onReceiveContent(View view, ContentInfo payload) {
        ContentPayload input = new ContentPayload(new CustomerRepository(payload));
        ContentPayload result = ((ContentPolicy) policy).apply(view, input);
        if (result == null) {
            return null;
        }
        if (result == input) {
            return payload;
        }
        ContentInfo backup = result.content.toContentInfo();
        Objects.requireNonNull(backup);
        return backup;
    }
}
