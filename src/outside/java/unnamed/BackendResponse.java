/*
 * Immutable pair of a status code and a wait time in milliseconds before the next request.
 * Construction rejects status 0 by throwing NullPointerException, so a stored status is never 0.
 * equals and hashCode compare and mix the status through DialogUtils helpers together with the
 * wait time. toString renders the status by name.
 */
package unnamed;

public final class BackendResponse {
    public final int status;
    public final long nextRequestWaitMillis;

    public BackendResponse(int status, long nextRequestWaitMillis) {
        super();
        // Status 0 is treated as a missing value and reported as a null status.
        if (status != 0) {
            this.status = status;
            this.nextRequestWaitMillis = nextRequestWaitMillis;
        } else {
            NullPointerException nPE = new NullPointerException("Null status");
            throw nPE;
        }
    }

    @Override
    public final boolean equals(Object object) {
        boolean requestWaitMilliseconds;
        if (object == this) {
            requestWaitMilliseconds = true;
        } else if (!(object instanceof BackendResponse)) {
            requestWaitMilliseconds = false;
        } else {
            BackendResponse r1 = (BackendResponse) object;
            if (!DialogUtils.equalValues(this.status, r1.status) ||
                    this.nextRequestWaitMillis != r1.nextRequestWaitMillis) {
                requestWaitMilliseconds = false;
            } else {
                requestWaitMilliseconds = true;
            }
        }
        return requestWaitMilliseconds;
    }

    @Override
    public final int hashCode() {
        long waitMS = this.nextRequestWaitMillis;
        // Folds the wait time's upper and lower 32 bits together, then XORs in the status ordinal
        // mixed with the constant 1000003.
        return (int) (waitMS >>> 32 ^ waitMS) ^ (((DialogUtils.ordinal(this.status)) ^ 1000003) * 1000003);
    }

    @Override
    public final String toString() {
        String str;
        StringBuilder sb = new StringBuilder();
        sb.append("BackendResponse{status=");
        int i = this.status;
        // Codes 2 and 3 print their names, and any code outside 1 to 3 prints null.
        switch (i) {
            case 1:
                str = "";
                break;
            case 2:
                str = "TRANSIENT_ERROR";
                break;
            case 3:
                str = "FATAL_ERROR";
                break;
            default:
                str = "null";
        }
        sb.append(str);
        sb.append(", nextRequestWaitMillis=");
        long requestWaitMilliseconds = this.nextRequestWaitMillis;
        sb.append(requestWaitMilliseconds);
        sb.append("}");
        return sb.toString();
    }
}
