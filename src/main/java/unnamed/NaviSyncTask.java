/*
 * Coroutine body that runs one of two server calls, chosen by taskType, using the settings and
 * request helpers held by an ApiClient. Type 0 registers the device, stores the returned
 * identifier and key in the secondary SharedPreferences, and returns getNaviId(). Any other type
 * fetches the link list, stores the active count and the current link, and returns the items as
 * CompanyItem objects. invoke builds a fresh instance through create and runs invokeSuspend with
 * Unit, so each call starts from the same taskType and ApiClient.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NaviSyncTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int taskType;

    public final ApiClient prefsHolder;

    public NaviSyncTask(ApiClient prefsHolder, Continuation completion, int taskType) {
        super(2, completion);
        this.taskType = taskType;
        this.prefsHolder = prefsHolder;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Copies keep type 0 as 0 and map every other value to 1, which still selects the
        // link-fetch branch.
        switch (this.taskType) {
            case 0:
                return new NaviSyncTask(this.prefsHolder, completion, 0);
            default:
                return new NaviSyncTask(this.prefsHolder, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        int mTaskType = this.taskType;
        CoroutineScope scope = (CoroutineScope) coroutineScope;
        Continuation completion = (Continuation) continuation;

        switch (mTaskType) {
            case 0:
                return ((NaviSyncTask) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((NaviSyncTask) this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            switch (this.taskType) {
                case 0: {
                    // 注册设备，返回 naviId
                    SharedPreferences prefs = this.prefsHolder.secondary;
                    String apiUrl = this.prefsHolder.getApiUrl();
                    // Without a server URL no request is made and the stored identifier is
                    // returned unchanged.
                    if (StringsKt.isBlank(apiUrl)) {
                        return this.prefsHolder.getNaviId();
                    }

                    JSONObject JSONObject3 = new JSONObject();
                    Account acct = Account.INSTANCE;
                    Context appCtx = this.prefsHolder.context;
                    // 构造 -> device + driver + plate + app_version
                    JSONObject payload = JSONObject3.put("device", Account.getDeviceId(appCtx))
                            .put("driver", this.prefsHolder.getDriver())
                            .put("plate", this.prefsHolder.getPlate())
                            .put("app_version", "0.26.128");

                    JSONObject response;
                    try {
                        // True once an identifier is already stored; it is passed as the last
                        // argument of requestServer.
                        boolean autoEnroll = !StringsKt.isBlank(this.prefsHolder.getNaviId());
                        String res = this.prefsHolder.requestServer("POST", "navi_register",
                                payload.toString(), autoEnroll);
                        response = new JSONObject(res);
                    } catch (Exception accountManagerException) {
                        return this.prefsHolder.getNaviId();
                    }

                    String naviId = response.optString("navi_id");
                    String naviKey = response.optString("key");
                    // A non-blank key stores both values, even a blank navi_id. Without a key,
                    // only a non-blank navi_id is saved. optString gives an empty string for
                    // missing keys, so a reply of {} writes nothing.
                    if (!StringsKt.isBlank(naviKey)) {
                        prefs.edit().putString("naviId", naviId).apply();
                        prefs.edit().putString("naviKey", naviKey).apply();
                    } else {
                        if (!StringsKt.isBlank(naviId)) {
                            prefs.edit().putString("naviId", naviId).apply();
                        }
                    }

                    return this.prefsHolder.getNaviId();
                }
                default: {
                    // 拉取关联列表，记录 active 数量和当前项
                    Object result;
                    // Both an identifier and a key are required; otherwise no request is made and
                    // an empty list is returned.
                    if (!StringsKt.isBlank(this.prefsHolder.getNaviId())
                            && !StringsKt.isBlank(this.prefsHolder.getNaviKey())) {
                        // Exceptions from here on are not caught locally; they leave through
                        // rethrow at the end.
                        String res = this.prefsHolder.requestServer("GET", "navi_links", null, true);
                        JSONArray optJSONArray = new JSONObject(res).optJSONArray("links");
                        // A reply without links counts as an empty list, which stores naviActive
                        // 0, active link 0 and an empty company.
                        if (optJSONArray == null) {
                            optJSONArray = new JSONArray();
                        }
                        int num = optJSONArray.length();
                        ArrayList<CompanyItem> departmentListTemp = new ArrayList<>();
                        result = departmentListTemp;

                        for (int i = 0; i < num; ++i) {
                            JSONObject item = optJSONArray.getJSONObject(i);
                            long optLong = item.optLong("id");
                            String company = item.optString("company");
                            String status = item.optString("status");
                            String plate = item.optString("plate");
                            String note = item.optString("note");
                            boolean current = item.optBoolean("current", false);
                            departmentListTemp.add(new CompanyItem(optLong, company, status, plate, note, current));
                        }

                        // Counts exact, case-sensitive matches: statuses active, paused, active
                        // give 2.
                        int activeCount = 0;
                        for (CompanyItem companyItem : departmentListTemp) {
                            if (companyItem.status.equals("active")) {
                                activeCount++;
                            }
                        }
                        this.prefsHolder.secondary.edit().putInt("naviActive", activeCount).apply();

                        // The first item flagged current wins, and later ones are ignored.
                        CompanyItem currentItem = null;
                        for (CompanyItem companyItem : departmentListTemp) {
                            if (companyItem.current) {
                                currentItem = companyItem;
                                break;
                            }
                        }
                        this.prefsHolder.setActiveLink(currentItem != null ? currentItem.id : 0L);
                        this.prefsHolder.setActiveLinkCompany(currentItem != null ? currentItem.company : "");
                        return result;
                    }
                    result = CollectionsKt.emptyList();
                    return result;
                }
            }
        } catch (Throwable var30) {
            throw rethrow(var30);
        }
    }

    /**
     * Rethrows any Throwable unwrapped, checked ones such as JSONException included; the generic
     * cast lets the compiler accept it even though invokeSuspend declares no checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
