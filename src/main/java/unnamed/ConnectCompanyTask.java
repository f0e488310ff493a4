/*
 * Coroutine body that posts plate, driver, language code, app version and tracking flag to the
 * connect endpoint. It stores the company name from the reply in the session's secondary store and
 * yields it as the result. create copies the three captured fields into a fresh instance for a new
 * continuation, and invoke runs that copy straight through without suspending. Failures from the
 * request or JSON parsing reach the caller as the original throwable, unwrapped.
 */
package unnamed;


import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class ConnectCompanyTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiClient session;
    public final String appVersion;
    public final boolean tracking;

    public ConnectCompanyTask(ApiClient session, String appVersion, boolean tracking, Continuation continuation) {
        super(2, continuation);
        this.session = session;
        this.appVersion = appVersion;
        this.tracking = tracking;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ApiClient apiClient = this.session;
        String str = this.appVersion;
        boolean z = this.tracking;
        return new ConnectCompanyTask(apiClient, str, z, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is only cast; the body never uses it.
        return ((ConnectCompanyTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            // Rethrows if the coroutine was resumed with a failed result; on a normal start obj is
            // Unit.
            ResultKt.throwOnFailure(obj);
            JSONObject jsonObject = new JSONObject().put("plate", this.session.getPlate()).put("driver", this.session.getDriver());
            List list = LanguageManager.languages;
            String str = LanguageManager.languageCode;
            JSONObject put = jsonObject.put("lang", str).put("app_version", this.appVersion).put("tracking", this.tracking);
            // The reply must be a JSON object, or the JSONObject constructor throws JSONException.
            JSONObject response = new JSONObject(this.session.requestApi("POST", "connect", put.toString()));
            // optString gives an empty string rather than null when the key is absent, so an empty
            // name is stored in that case.
            String company = response.optString("company");
            ApiClient apiClient = this.session;
            Intrinsics.checkNotNull(company);
            apiClient.getClass();
            // The stored copy is trimmed, while the value returned below is the string exactly as
            // received.
            apiClient.secondary.edit().putString("company", StringsKt.trim(company).toString()).apply();
            return company;
        } catch (Throwable thrown) {
            // Rethrows the same throwable; sneakyThrow's RuntimeException return type only lets
            // this throw statement compile.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
