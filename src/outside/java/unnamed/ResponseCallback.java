/*
 * Callback pair for an HTTP call: one method for an IOException failure and one for a received
 * response.
 */
package unnamed;

import java.io.IOException;

public interface ResponseCallback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, HttpResponse response);
}
